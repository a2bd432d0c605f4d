/*
 * Sends one POST to a fixed URL through the shared Volley queue and turns every outcome into a
 * ResponseEntity for a single listener. A parsed reply is passed on as it is, a parse that yields
 * null becomes an ERROR_NULL_RESPONSE entity, and any Volley error becomes an ERROR_NETWORK_ERROR
 * entity carrying the error's message. With a null listener, results are dropped.
 */
package com.jalvivik.aframework.vendor.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 执行一次网络请求
 */
public class RequestOnceV2 {
    private Context context;
    private String url;
    private ResponseListener listener;

    public RequestOnceV2(Context context, String url, ResponseListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    /**
     * @param params 请求参数
     */
    public void request(Map<String, String> params) {
        // The body is parsed into ResponseEntity, and a JSON body of null arrives here as a null
        // result.
        FastJsonPostRequest<ResponseEntity> request = new FastJsonPostRequest<>(url, ResponseEntity.class, new Response.Listener<ResponseEntity>() {
                    @Override
                    public void onResponse(ResponseEntity result) {
                        if (listener != null) {
                            if (result == null) {
                                listener.onResponse(ResponseEntity.entity(ResponseEntity.ERROR_NULL_RESPONSE, "返回值为空"));
                            } else {
                                listener.onResponse(result);
                            }
                        }
                    }
                }, new Response.ErrorListener() { // 请求错误
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null) {
                            // The message is the text set by FastJsonPostRequest.deliverError,
                            // such as the no-network text, because that method replaces the error
                            // before this listener sees it.
                            listener.onResponse(ResponseEntity.entity(ResponseEntity.ERROR_NETWORK_ERROR, volleyError.getMessage()));
                        }
                    }
                }, params
        );
        // The tag lets every framework request be cancelled together through the queue's cancelAll
        // by tag.
        request.setTag("framework");
        // The constructor has already put session headers into the same map, so this header is
        // merged with them in getHeaders.
        request.addHeader("requestVersion", "V2");
        VolleySingleton.getVolleySingleton(context).addToRequestQueue(request);
    }

    public interface ResponseListener {
        void onResponse(ResponseEntity result);
    }
}
