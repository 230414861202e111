/*
 * Stand-in for xUtils 2's HttpUtils (not served): only the members this app calls. download()
 * really fetches the URL over HTTP into the target file on a background thread, sending the
 * configured store's cookies, and reports to the callback on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.apache.http.client.CookieStore;

public class HttpUtils {

    private CookieStore cookieStore;

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /** autoResume and autoRename are accepted as in xUtils; this stand-in always fetches whole. */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, cookieStore, callback);
        handler.start();
        return handler;
    }
}
