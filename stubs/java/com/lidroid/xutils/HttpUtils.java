// Stands in for xUtils 2's HttpUtils (com.lidroid.xutils): GET and download over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Each request runs on its own thread and may be made from any thread; the callback's onStart,
 * then onSuccess or onFailure run on the main thread. An answer other than 2xx is a failure.
 */
public class HttpUtils {

    /** GETs url; the result is the body as text (in the answer's charset, else UTF-8). */
    public void get(final String url, RequestCallBack<String> callBack) {
        run(callBack, () -> {
            HttpURLConnection c = open(url);
            try {
                return new String(read(c.getInputStream()), charset(c.getContentType()));
            } finally {
                c.disconnect();
            }
        });
    }

    /** Writes the body of url to target (making its folders); the result is that file. */
    public void download(final String url, final String target, RequestCallBack<File> callBack) {
        // The whole body is always written to target plus ".part" and then renamed onto target.
        // The call returns nothing, whereas xUtils 2's download returns an HttpHandler through
        // which the caller can cancel the request.
        run(callBack, () -> {
            File file = new File(target);
            File part = new File(target + ".part");
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            HttpURLConnection c = open(url);
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            } finally {
                c.disconnect();
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot write " + target);
            }
            return file;
        });
    }

    private interface Request<T> {
        T call() throws IOException, HttpException;
    }

    private static <T> void run(final RequestCallBack<T> callBack, final Request<T> request) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        // Each request gets its own new thread here, with no limit on how many run at once,
        // whereas xUtils 2 queues requests on a shared thread pool.
        new Thread(() -> {
            try {
                final T result = request.call();
                main.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
            } catch (IOException | HttpException | RuntimeException e) {
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(() -> callBack.onFailure(error, String.valueOf(e.getMessage())));
            }
        }, "HttpUtils").start();
    }

    private static HttpURLConnection open(String url) throws IOException, HttpException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        int code = c.getResponseCode();
        if (code / 100 != 2) {
            c.disconnect();
            throw new HttpException("HTTP " + code + " for " + url);
        }
        return c;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
