/*
 * Holds the web view and JavaScript callback name a bridge extension reports back to; subclasses
 * override executeTask, which does nothing here.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex;

import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;

public class BaseEx {

    public AmcWebView webView = null;
    public String callBackFun = null;

    public BaseEx(AmcWebView webView, String callBackFun){
        assert webView != null && callBackFun != null;

        this.webView = webView;
        this.callBackFun = callBackFun;
    }

    public void executeTask(JSONObject jsonObject){

    }
}
