/*
 * A mutable holder for one AJAX request from the page, with no logic of its own.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex.http;

/**
 * H5 的 AMC_AJAX_V2 请求：{"url":"", "loadingText": "", "data":{"": ""}}，data 为参数的 JSON
 */
public class AjaxEntity {

    private String url;
    private String loadingText;
    /**
     * Kept as unparsed text, so whoever sends the request must parse it; null until set.
     */
    private String data;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
