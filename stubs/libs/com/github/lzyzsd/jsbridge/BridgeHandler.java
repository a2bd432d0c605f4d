/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no registry serves. Written from the app's callers; the
 * protocol is described on BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

/**
 * A native handler that a page calls by name. It gets the page's data and answers through the function, which is
 * never null.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
