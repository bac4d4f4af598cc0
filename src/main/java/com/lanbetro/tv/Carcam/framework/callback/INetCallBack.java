package com.lanbetro.tv.Carcam.framework.callback;

import org.apache.http.HttpResponse;

/** Answer of a server request thread; mode tells which request it was. */
public interface INetCallBack {
    /** A 2xx answer; its body is the response's entity. */
    void onSuccess(HttpResponse response, int mode);

    /** Any other answer, or null when the server could not be reached. */
    void onFail(HttpResponse response, int mode);
}
