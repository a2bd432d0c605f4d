package com.jalvivik.aframework.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies of the session store that BaseApplication installs as the default CookieHandler.
 */
public class CookieHelper {

    /**
     * The "Cookie" header value for the url, e.g. "a=1; b=2"; null when there are none.
     */
    public static String getCookie(Context context, String url) {
        try {
            // CookieHandler.getDefault() is null until a handler is installed. URI.create throws
            // IllegalArgumentException for a malformed url. No request headers are needed for the
            // lookup.
            Map<String, List<String>> headers = CookieHandler.getDefault().get(URI.create(url),
                    new HashMap<String, List<String>>());
            List<String> cookies = headers.get("Cookie");
            // "; " is the separator the Cookie header uses between name=value pairs.
            return cookies == null || cookies.isEmpty() ? null : TextUtils.join("; ", cookies);
        } catch (IOException e) {
            return null;
        }
    }
}
