/*
 * Stand-in for xUtils 2's PreferencesCookieStore (not served): an HttpClient CookieStore that
 * keeps its cookies in SharedPreferences, one entry per cookie name.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class PreferencesCookieStore implements CookieStore {

    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    @Override
    public void addCookie(Cookie cookie) {
        prefs.edit().putString(cookie.getName(), cookie.getValue() + "\n" + cookie.getDomain()
                + "\n" + cookie.getPath()).apply();
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String[] parts = entry.getValue().toString().split("\n", -1);
            BasicClientCookie cookie = new BasicClientCookie(entry.getKey(), parts[0]);
            cookie.setDomain("null".equals(parts[1]) ? null : parts[1]);
            cookie.setPath("null".equals(parts[2]) ? null : parts[2]);
            cookies.add(cookie);
        }
        return cookies;
    }

    /**
     * Removes nothing and returns false; the HttpClient CookieStore contract has it drop each
     * cookie expired by the date and return whether any was dropped.
     */
    @Override
    public boolean clearExpired(Date date) {
        return false;
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
