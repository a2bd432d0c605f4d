package com.jalvivik.aframework.vendor.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列
 */
public class VolleySingleton {
    private static VolleySingleton volleySingleton;

    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (volleySingleton == null) {
            volleySingleton = new VolleySingleton(context);
        }
        return volleySingleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * Cancels every waiting request, stops the queue and drops it; the next getVolleySingleton
     * builds a new one.
     */
    public static synchronized void destroy(Context context) {
        if (volleySingleton != null) {
            // A filter that accepts every request cancels them all; Volley delivers no response
            // for a cancelled request.
            volleySingleton.mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            // stop ends the queue's dispatcher threads. Dropping the instance lets the next
            // getVolleySingleton build a new one; the context parameter is not read.
            volleySingleton.mRequestQueue.stop();
            volleySingleton = null;
        }
    }
}
