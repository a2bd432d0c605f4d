package com.jalvivik.aframework.vendor.network;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalvivik.aframework.base.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Json Post 请求
 */
public class FastJsonPostRequest<T> extends Request<T> {

    /**
     * Target type for fastjson parsing of the whole response body.
     */
    private final Class<T> mClazz;

    private Response.Listener<T> mListener = null;
    private Map<String, String> mMap;
    private Map<String, String> mHeaders = new HashMap<>();

    /**
     * @param url           接口地址
     * @param clazz         要解析成的类
     * @param listener      正确响应回调
     * @param errorListener 错误响应回调
     * @param map           传递的参数
     */
    public FastJsonPostRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                               Response.ErrorListener errorListener, Map<String, String> map) {
        // Always POST; errorListener goes to Volley, which calls it through deliverError below.
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        mMap = map;
        // A null map becomes an empty one, so getParams never returns null to Volley.
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        this.mClazz = clazz;

        // Session cookie and user headers are captured once, at construction; later changes to the
        // session do not reach this request.
        BaseApplication.instance().addSessionCookieAndUserHeaders(mHeaders, this.getUrl());
        // 10 second timeout; the retry count of -1 makes Volley's retry check fail on the first
        // timeout, so no retry is sent.
        this.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on the Volley worker thread before parsing, so session cookies from every response
        // are checked, even if parsing fails.
        BaseApplication.instance().checkSessionCookie(response.headers, this.getUrl());

        try {
            // Charset comes from the Content-Type header, UTF-8 (JSON's own) when it names none; an
            // unknown charset name lands in the catch below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A fastjson parse failure lands in the catch below too. A body of "null" gives a null
            // result.
            return Response.success(JSON.parseObject(jsonString, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // A reply that could not be read says so. Otherwise no networkResponse means the server
        // never replied (no connection or timeout); the original error text is replaced and only
        // logged.
        if (error instanceof ParseError) {
            super.deliverError(new VolleyError("数据解析出错"));
        } else if (error.networkResponse == null) {
            super.deliverError(new VolleyError("请开启网络！"));
        } else {
            // The caller sees only the HTTP status code, e.g. "错误码：500".
            super.deliverError(new VolleyError("无法连接到服务器，错误码：" + error.networkResponse.statusCode));
        }
        Log.d("FastJsonPostRequest", error.toString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The base class returns an empty immutable map; putAll on it would throw, so a fresh
        // HashMap replaces it.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        // Stored headers override any header of the same name from the base class.
        headers.putAll(mHeaders);
        return headers;
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }
}
