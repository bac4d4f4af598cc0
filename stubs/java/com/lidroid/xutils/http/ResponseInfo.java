// Stands in for xUtils 2's ResponseInfo (com.lidroid.xutils): the result of a successful request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The body as text for a GET, the written file for a download. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
