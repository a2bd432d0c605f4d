/*
 * Interface for screens to show or hide loading and report errors, with or without a code.
 */
package com.jalvivik.aframework.xbase;

/**
 * @Description: 基类接口
 */

public interface XView {
    void showLoading(String msg);

    void hideLoading();

    void showNetError(int code, String err);

    void showError(int code,String err);

    void showError(String info);

}
