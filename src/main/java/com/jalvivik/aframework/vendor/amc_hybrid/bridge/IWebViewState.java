/*
 * Callbacks through which the web clients and AmcAction report page lifecycle, progress, title and
 * title bar requests to the hosting screen.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.bridge;

import android.webkit.WebView;

public interface IWebViewState {
    void onPageStart(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onPageError(WebView view, int errorCode);

    void onReceivedTitle(WebView view,String title);

    void onSetTitleBar(int titleBarState, String titleBarColor, String menuItemJsonString);
}
