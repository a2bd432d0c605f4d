/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no registry serves. Written from the app's callers; the
 * protocol is described on BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

/**
 * Receives the answer to a call: a handler's answer to the page, or the page's answer to BridgeWebView.callHandler.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
