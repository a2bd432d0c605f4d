/*
 * Forwards a WebView's page start, page finish and load-error events to one optional IWebViewState
 * listener; each override runs the WebViewClient base behaviour first and then the listener if one
 * is set.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvivik.aframework.base.activity.BaseActivity;

/**
 * 把页面开始、结束和出错转给 IWebViewState，与 AmcWebChromeClient 对应
 */
public class AmcWebViewClient extends WebViewClient {

    /**
     * Null until setOnWebViewStateListener is called; events that arrive before that reach the
     * base class only.
     */
    private IWebViewState iWebViewState;

    /**
     * 页面消息由 AmcWebView 自己的 JS 接口分发，这里只转页面状态，不需要保留 webView 和 activity
     */
    public AmcWebViewClient(AmcWebView webView, BaseActivity activity) {
    }

    public void setOnWebViewStateListener(IWebViewState webViewStateListener) {
        iWebViewState = webViewStateListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (iWebViewState != null) {
            iWebViewState.onPageStart(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (iWebViewState != null) {
            iWebViewState.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (iWebViewState != null) {
            // Only the error code reaches the listener; description and failingUrl go no further
            // than the base class.
            iWebViewState.onPageError(view, errorCode);
        }
    }
}
