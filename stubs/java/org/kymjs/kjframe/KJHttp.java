// Stands in for KJFrame's KJHttp (org.kymjs.kjframe): GET over HttpURLConnection with an in-memory cache.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * get may be called from any thread: the request runs on its own thread, the callback on the main
 * thread. A successful GET is kept and answers the same URL again until cleanCache().
 */
public class KJHttp {

    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    public void cleanCache() {
        CACHE.clear();
    }

    public void get(final String url, final HttpCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body = CACHE.get(url);
            int code = -1;
            String error = null;
            if (body == null) {
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(15000);
                    code = c.getResponseCode();
                    if (code / 100 == 2) {
                        body = read(c.getInputStream());
                        CACHE.put(url, body);
                    } else {
                        error = "HTTP " + code + " for " + url;
                    }
                } catch (IOException | RuntimeException e) {
                    code = -1;
                    error = String.valueOf(e);
                } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                }
            }
            final String result = body;
            final int errorNo = code;
            final String msg = error;
            main.post(() -> {
                if (result != null) {
                    callBack.onSuccess(result);
                } else {
                    callBack.onFailure(errorNo, msg);
                }
                callBack.onFinish();
            });
        }, "KJHttp").start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
