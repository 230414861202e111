/*
 * Stand-in for xUtils 2's ResponseInfo (not served): carries the download's result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
