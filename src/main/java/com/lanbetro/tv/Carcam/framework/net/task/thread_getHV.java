package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Asks the server for the newest camera firmware (firmware/latest); answers with mode 2. */
public class thread_getHV extends Thread {

    private final INetCallBack callBack;

    public thread_getHV(INetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        get(ApiUtils.serverUrl() + "firmware/latest", 2, callBack);
    }

    /**
     * GETs url and hands the answer to callBack with mode: onSuccess for 2xx, else onFail (with a
     * null response when the server could not be reached). The body is the response's entity,
     * its charset UTF-8 unless the answer names one.
     */
    static void get(String url, int mode, INetCallBack callBack) {
        BasicHttpResponse response = null;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            ContentType type;
            try {
                type = ContentType.parse(c.getContentType());
            } catch (RuntimeException e) {
                type = ContentType.APPLICATION_OCTET_STREAM;
            }
            response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, c.getResponseMessage());
            response.setEntity(new ByteArrayEntity(body.toByteArray(),
                    type.getCharset() == null ? type.withCharset(StandardCharsets.UTF_8) : type));
        } catch (IOException | RuntimeException e) {
            response = null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        if (response != null && response.getStatusLine().getStatusCode() / 100 == 2) {
            callBack.onSuccess(response, mode);
        } else {
            callBack.onFail(response, mode);
        }
    }
}
