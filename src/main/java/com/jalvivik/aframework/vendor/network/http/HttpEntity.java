/*
 * Abstract request body that subclasses describe by content length, content type and an
 * InputStream of content; createContentType joins a MIME type and a charset into one header value.
 */
package com.jalvivik.aframework.vendor.network.http;

import java.io.InputStream;

/**
 * 请求体：内容、长度和类型
 */
public abstract class HttpEntity {
    public static final String DEFAULT_CHARSET = "UTF-8";

    public abstract long getContentLength();

    public abstract String getContentType();

    public abstract InputStream getContent();

    /**
     * For example "multipart/form-data; charset=UTF-8".
     */
    protected String createContentType(String mimeType, String charset) {
        return mimeType + "; charset=" + charset;
    }
}
