/*
 * Implements java.net.CookieStore with an in-memory LinkedHashMap mirrored to one JSON string in
 * SharedPreferences. The constructor loads that string and skips entries already expired. add,
 * remove and removeAll, and the expiry purge run by get and getCookies, rewrite the whole array.
 * Expiry is stored as an absolute time in milliseconds so it survives a restart, and max-age is
 * rebuilt from it on load. Every public method is synchronized on the store, so concurrent
 * connections take turns on the map.
 */
package com.jalvivik.aframework.vendor.network.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.base.BaseApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 持久化的 Cookie 存储：cookie 保存在 SharedPreferences 中，应用重启后会话仍然有效。
 * Session cookies (no max-age) are kept too; they go only through remove or removeAll (logout).
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_KEY = "cookies";

    private final SharedPreferences cookiePrefs;
    /**
     * Keyed by name, domain and path, the fields HttpCookie.equals compares, so a new cookie
     * replaces the old one of the same key.
     */
    private final Map<String, StoredCookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore() {
        // Needs the application context to exist before construction; load fills the map at once,
        // so the store is usable as soon as it is built.
        cookiePrefs = BaseApplication.getAppContext().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        load();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = keyOf(cookie);
        // Removing before putting moves a replaced cookie to the end of insertion order, because a
        // plain put on an existing key would keep its old position.
        cookies.remove(key);
        // A max-age of 0 means the server deletes the cookie.
        if (cookie.getMaxAge() != 0) {
            // Example: max-age 3600 at time T gives an expiry of T + 3,600,000 ms; any negative
            // max-age becomes -1, which never expires.
            long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            cookies.put(key, new StoredCookie(uri, cookie, expiry));
        }
        // Saves even when nothing was stored, for example a max-age of 0 for a key that was not
        // present.
        save();
    }

    /**
     * Cookies whose domain matches the URI's host; CookieManager then filters them by path.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        // The purge runs first, so an expired cookie is never returned; it may also rewrite the
        // preferences.
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        for (StoredCookie stored : cookies.values()) {
            if (domainMatches(stored.cookie.getDomain(), uri.getHost())) {
                // The list holds the stored HttpCookie objects themselves, so changing one changes
                // what this store holds.
                result.add(stored.cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        for (StoredCookie stored : cookies.values()) {
            result.add(stored.cookie);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        // Unlike get and getCookies, this does not purge expired cookies first. Duplicate URIs are
        // dropped by URI equality.
        List<URI> result = new ArrayList<>();
        for (StoredCookie stored : cookies.values()) {
            if (!result.contains(stored.uri)) {
                result.add(stored.uri);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Matched by name, domain and path only; the uri argument plays no part.
        boolean removed = cookies.remove(keyOf(cookie)) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        // True only if something was stored; the empty state is saved either way.
        boolean changed = !cookies.isEmpty();
        cookies.clear();
        save();
        return changed;
    }

    /**
     * CookieManager gives a cookie without a domain the host, with ".local" added when the host
     * has no dot (e.g. localhost).
     */
    private static boolean domainMatches(String domain, String host) {
        return domain.equalsIgnoreCase(host) || domain.equalsIgnoreCase(host + ".local")
                || HttpCookie.domainMatches(domain, host);
    }

    private static String keyOf(HttpCookie cookie) {
        // Example: name "sid", domain "Example.com", path "/" gives "sid;example.com;/". The
        // domain is lower-cased so that case variants collide; name and path stay case-sensitive.
        return cookie.getName() + ";" + cookie.getDomain().toLowerCase() + ";" + cookie.getPath();
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        Iterator<StoredCookie> iterator = cookies.values().iterator();
        while (iterator.hasNext()) {
            StoredCookie stored = iterator.next();
            // An expiry of -1 never expires, and an expiry equal to now already counts as expired.
            if (stored.expiry >= 0 && stored.expiry <= now) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (StoredCookie stored : cookies.values()) {
            HttpCookie cookie = stored.cookie;
            JSONObject item = new JSONObject();
            item.put("uri", stored.uri.toString());
            item.put("name", cookie.getName());
            item.put("value", cookie.getValue());
            item.put("domain", cookie.getDomain());
            item.put("path", cookie.getPath());
            item.put("secure", cookie.getSecure());
            item.put("httpOnly", cookie.isHttpOnly());
            item.put("version", cookie.getVersion());
            item.put("expiry", stored.expiry);
            array.add(item);
        }
        // apply() writes asynchronously, and each call serializes the whole map again.
        cookiePrefs.edit().putString(COOKIE_KEY, array.toJSONString()).apply();
    }

    private void load() {
        String saved = cookiePrefs.getString(COOKIE_KEY, null);
        // With nothing saved, the store starts empty.
        if (saved == null) {
            return;
        }
        long now = System.currentTimeMillis();
        JSONArray array = JSONArray.parseArray(saved);
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            long expiry = item.getLongValue("expiry");
            if (expiry >= 0 && expiry <= now) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(item.getString("name"), item.getString("value"));
            cookie.setDomain(item.getString("domain"));
            cookie.setPath(item.getString("path"));
            cookie.setSecure(item.getBooleanValue("secure"));
            cookie.setHttpOnly(item.getBooleanValue("httpOnly"));
            cookie.setVersion(item.getIntValue("version"));
            // The max-age left, so the restored cookie expires when the original would have.
            cookie.setMaxAge(expiry < 0 ? -1 : (expiry - now) / 1000);
            // Keyed the same way as add, so duplicate entries in the saved JSON collapse to the
            // last one.
            cookies.put(keyOf(cookie), new StoredCookie(URI.create(item.getString("uri")), cookie, expiry));
        }
    }

    /**
     * Pairs a cookie with the URI it was set for and its absolute expiry; the fields are final
     * once built.
     */
    private static class StoredCookie {
        final URI uri;
        final HttpCookie cookie;
        /**
         * Time in milliseconds when the cookie expires, or -1 for a session cookie.
         */
        final long expiry;

        StoredCookie(URI uri, HttpCookie cookie, long expiry) {
            this.uri = uri;
            this.cookie = cookie;
            this.expiry = expiry;
        }
    }
}
