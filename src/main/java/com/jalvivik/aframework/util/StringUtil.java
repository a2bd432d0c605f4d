/*
 * Static string helpers: emptiness and blankness tests, and appending URL-encoded query
 * parameters; the private constructor keeps the class from being instantiated.
 */
package com.jalvivik.aframework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * null 或 "" 时为true
     */
    public static boolean IsEmptyOrNullString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、"" 或只有空白字符时为true
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        // Character.isWhitespace decides blankness, so tabs and newlines count as blank; an empty
        // string skips the loop and returns true.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 给url追加参数，值按UTF-8编码，例如 ("http://a/b", {id=1}) 得到 "http://a/b?id=1"
     */
    public static String urlAddParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=');
            try {
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported.
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return builder.toString();
    }
}
