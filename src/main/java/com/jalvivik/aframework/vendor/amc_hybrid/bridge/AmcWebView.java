/*
 * Bridged web view that sets itself up in every constructor: file and content access, DOM storage
 * and databases, a disk cache under the app's files directory, and a custom user agent suffix. Web
 * debugging is turned on only for debuggable builds. It also makes the back key walk through web
 * history and consumes long clicks.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvivik.aframework.vendor.amc_hybrid.model.HybridConfigure;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class AmcWebView extends BridgeWebView {
    Context mContext;

    public AmcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();
    }

    public AmcWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initWebView();
    }

    public AmcWebView(Context context) {
        super(context);
        mContext = context;
        initWebView();
    }

    public void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is off when that flag is
            // not set; the static call exists from KitKat on.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        WebSettings mWebSettings = getSettings();

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On each key press, history is cleared when there is nothing to go back to. A
                // back press with history goes back and is consumed, and any other key passes
                // through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!canGoBack()) clearHistory();
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
                        // 返回键退回
                        goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        //自定义UserAgent
        getSettings().setUserAgentString(
                getSettings().getUserAgentString() + HybridConfigure.getConfig());

        // Consuming every long click keeps the default long-press handling from running.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        getSettings().setDomStorageEnabled(true);// 开启本地DOM存储
        getSettings().setDatabaseEnabled(true);
        // The database and the app cache share one path, the webcache folder in the app's files
        // directory.
        String cacheDirPath = mContext.getFilesDir().getAbsolutePath() + "/webcache";

        getSettings().setDatabasePath(cacheDirPath);
        getSettings().setAppCachePath(cacheDirPath);
        getSettings().setAppCacheEnabled(true);
    }
}
