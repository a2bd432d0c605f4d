/*
 * Shows a web page in a fragment. onCreateView inflates the layout and attaches an
 * AmcWebViewClient and an AmcWebChromeClient, with this fragment as the state listener of both.
 * initHybrid then loads the "url" argument. An AmcAction bound to the same web view receives each
 * parameter delivered through onTransferParam, wrapped as JSON. currentPageState keeps a coarse
 * page status that some of the callbacks update.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.action.AmcAction;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebChromeClient;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebViewClient;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.IWebViewState;

public class HybridFragment extends BaseFragment implements IWebViewState {

    View rootView;
    AmcWebView mAmcWebView;
    String url;
    /**
     * Status values for currentPageState: it starts at START, becomes FAILD when no URL is given,
     * and becomes LOADING on any progress report.
     */
    private static final int PAGE_STATE_START = 0;
    private static final int PAGE_STATE_LOADING = 1;
    private static final int PAGE_STATE_COMPLETE = 2;
    private static final int PAGE_STATE_FAILD = 3;
    private AmcAction mAmcAction;
    private int currentPageState = PAGE_STATE_START;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not applied; the
        // MATCH_PARENT params set below take their place.
        rootView = inflater.inflate(R.layout.fragment_hybrid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        mAmcWebView = (AmcWebView) rootView.findViewById(R.id.webview);
        AmcWebViewClient amcWebViewClient = new AmcWebViewClient(mAmcWebView, getBaseActivity());
        // Both clients report to this fragment, so the IWebViewState overrides below receive their
        // events.
        amcWebViewClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebViewClient(amcWebViewClient);

        AmcWebChromeClient amcWebChromeClient = new AmcWebChromeClient(getBaseActivity());
        amcWebChromeClient.setOnWebViewStateListener(this);
        mAmcWebView.setWebChromeClient(amcWebChromeClient);

        setTransferParamListener();
        initHybrid();

        return rootView;
    }

    private void initHybrid() {
        // getArguments() must be non-null. A missing or blank "url" leaves the view unloaded and
        // marks the state FAILD.
        url = getArguments().getString("url");
        // mAmcAction is created before the URL check, so onTransferParam can still forward
        // messages when no page was loaded.
        mAmcAction = new AmcAction(getBaseActivity(), mAmcWebView);
        if (StringUtil.isBlank(url)) {
            currentPageState = PAGE_STATE_FAILD;
        } else {
            mAmcWebView.loadUrl(url);
        }
    }

    public void refresh() {
        // Before onCreateView has assigned the web view, refresh does nothing.
        if (mAmcWebView != null) {
            mAmcWebView.reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPageStart(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Any progress value, including 100, sets LOADING.
        currentPageState = PAGE_STATE_LOADING;
    }

    @Override
    public void onPageError(WebView view, int errorCode) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onSetTitleBar(int titleBarState, String titleBarColor, String menus) {
    }

    @Override
    public void onTransferParam(FragmentParam param) {
        super.onTransferParam(param);
        // Builds {"type": type as text, "msg": param as JSON}; for example, type 3 becomes "3".
        // The string goes to mAmcAction under the action name AMC_MESSAGE, so onCreateView must
        // have run first.
        JSONObject obj = new JSONObject();
        obj.put("type", param.getType() + "");
        obj.put("msg", param.toJSONString());
        mAmcAction.doWebAction("AMC_MESSAGE", obj.toJSONString());
    }
}
