/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge), which no registry serves. Written from the
 * app's callers (AmcWebView, AmcAction, HybridActivity, UploadImgEx) with its own small protocol:
 *
 * Page to native: the view adds the JavaScript interface object "JsBridge"; the page calls
 *     JsBridge.send(messageJson)
 * with a JSON text of one of two kinds:
 *     {"handlerName": "AMC_SHOW_TOAST", "data": "...", "callbackId": "page_1"}
 *         calls the handler registered under handlerName with data (a string; an object or number is passed as its
 *         JSON text). callbackId is optional: without it the handler's answer is dropped. An unknown handlerName is
 *         dropped too.
 *     {"responseId": "native_1", "responseData": "..."}
 *         answers a native callHandler call that carried callbackId "native_1".
 *
 * Native to page: the view evaluates the JavaScript
 *     window.onJsBridgeMessage(message);
 * where message is a JSON object literal of one of two kinds:
 *     {"responseId": "page_1", "responseData": "..."}
 *         a handler's answer to the page's call with callbackId "page_1".
 *     {"handlerName": "AMC_MENU_CLICK", "data": "...", "callbackId": "native_1"}
 *         a native callHandler call; callbackId is there only when the native side waits for an answer. A null data
 *         is left out.
 *
 * The page defines window.onJsBridgeMessage. Handlers and answers run on the main thread.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that keeps native handlers by name and passes messages between them and the page.
 */
public class BridgeWebView extends WebView {

    /**
     * Name of the JavaScript interface object the page sends its messages to.
     */
    public static final String JS_INTERFACE_NAME = "JsBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lastCallbackId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    /**
     * Registers the handler the page reaches under this name; a later registration replaces an earlier one.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the page's handler with data; the page's answer reaches callBack, if one is given.
     */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String message = "{\"handlerName\":" + JSONObject.quote(handlerName);
                if (data != null) {
                    message += ",\"data\":" + JSONObject.quote(data);
                }
                if (callBack != null) {
                    String callbackId = "native_" + (++lastCallbackId);
                    callbacks.put(callbackId, callBack);
                    message += ",\"callbackId\":" + JSONObject.quote(callbackId);
                }
                dispatchToPage(message + "}");
            }
        });
    }

    /**
     * Handles one message from the page, on the main thread.
     */
    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w("BridgeWebView", "message dropped, not JSON: " + json);
            return;
        }
        String responseId = string(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(string(message, "responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(string(message, "handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = string(message, "callbackId");
        handler.handler(string(message, "data"), new CallBackFunction() {
            @Override
            public void onCallBack(final String data) {
                if (callbackId != null) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            dispatchToPage("{\"responseId\":" + JSONObject.quote(callbackId)
                                    + ",\"responseData\":" + (data == null ? "null" : JSONObject.quote(data)) + "}");
                        }
                    });
                }
            }
        });
    }

    private void dispatchToPage(String message) {
        String script = "window.onJsBridgeMessage(" + message + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static String string(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }

    /**
     * The object the page sees as window.JsBridge. The WebView calls it on its own thread, so each message is handed
     * to the main thread.
     */
    public class JsInterface {

        @JavascriptInterface
        public void send(final String message) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }
    }
}
