// Stands in for KJFrame's HttpCallBack (org.kymjs.kjframe): the answer of a KJHttp request, on the main thread.
package org.kymjs.kjframe.http;

/** Callers override what they need; the base methods do nothing, as the library's do. */
public abstract class HttpCallBack {

    /** The body of a 2xx answer. */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when the host could not be reached or read. */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** Called after onSuccess or onFailure. */
    public void onFinish() {
    }
}
