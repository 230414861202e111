/*
 * Stand-in for xUtils 2's HttpHandler (not served): runs one download on its own thread and posts
 * each callback to the main thread; a body shorter than its Content-Length is a failure. cancel()
 * returns at once; the download thread stops at its next read and no further callback is delivered.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class HttpHandler<T> {

    private final String url;
    private final File target;
    private final CookieStore cookieStore;
    private final RequestCallBack<File> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public HttpHandler(String url, String target, CookieStore cookieStore,
            RequestCallBack<File> callback) {
        this.url = url;
        this.target = new File(target);
        this.cookieStore = cookieStore;
        this.callback = callback;
    }

    public void start() {
        post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                fetch();
            }
        }).start();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }

    private void fetch() {
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            String cookies = cookieHeader(u);
            if (cookies.length() > 0) {
                c.setRequestProperty("Cookie", cookies);
            }
            final int status = c.getResponseCode();
            if (status >= 300) {
                final String message = status + " " + c.getResponseMessage();
                c.disconnect();
                post(new Runnable() {
                    public void run() {
                        callback.onFailure(new HttpException(message), message);
                    }
                });
                return;
            }
            final long total = c.getContentLengthLong();
            target.getParentFile().mkdirs();
            long current = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    final long done = current;
                    post(new Runnable() {
                        public void run() {
                            callback.onLoading(total, done, false);
                        }
                    });
                }
            }
            if (total >= 0 && current < total) {
                throw new IOException("connection closed after " + current + " of " + total + " bytes");
            }
            post(new Runnable() {
                public void run() {
                    callback.onSuccess(new ResponseInfo<File>(target));
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                public void run() {
                    callback.onFailure(new HttpException(e), e.getMessage());
                }
            });
        }
    }

    /** The store's cookies whose domain and path match the URL. */
    private String cookieHeader(URL u) {
        StringBuilder header = new StringBuilder();
        if (cookieStore == null) {
            return "";
        }
        String host = u.getHost();
        String path = u.getPath().isEmpty() ? "/" : u.getPath();
        // Cookies here are chosen by domain and path alone, with expiry and the secure flag
        // ignored; in xUtils the request goes through HttpClient, which leaves out expired cookies
        // and sends secure ones only over HTTPS.
        for (Cookie cookie : cookieStore.getCookies()) {
            String domain = cookie.getDomain();
            boolean domainMatch = domain == null || host.equalsIgnoreCase(domain)
                    || host.toLowerCase().endsWith("." + domain.toLowerCase());
            boolean pathMatch = cookie.getPath() == null || path.startsWith(cookie.getPath());
            if (domainMatch && pathMatch) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return header.toString();
    }

    private void post(final Runnable r) {
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }
}
