/*
 * Keeps one LoadingMiniDialog for the activity MyActivityManager reports as current, so callers
 * can show, update or hide it from anywhere. Each show method first calls createDialLog, which
 * builds a new dialog when the front activity has changed. This makes the indicator land on the
 * visible screen. The remaining methods act on the dialog as last built.
 */
package com.jalvivik.aframework.widget.dialog;

import android.app.Activity;

import com.jalvivik.aframework.base.MyActivityManager;

/**
 * 单例小型进度条
 */
public class LoadingMini {

    private static LoadingMini instance = null;
    private LoadingMiniDialog dialog;
    private Activity nowActivity = null;

    private LoadingMini() {
        createDialLog();
    }

    public static LoadingMini getInstance() {
        if (instance == null) {
            synchronized (LoadingMini.class) {
                if (instance == null) {
                    instance = new LoadingMini();
                }
            }
        }
        return instance;
    }

    private void createDialLog() {
        // The same activity, compared with equals, keeps the existing dialog and whatever state it
        // has.
        if (nowActivity == null || !nowActivity.equals(MyActivityManager.getInstance().currentActivity())) {
            nowActivity = MyActivityManager.getInstance().currentActivity();
            dialog = new LoadingMiniDialog(nowActivity);
        }
    }

    public void showLoading(String message) {
        createDialLog();
        if (!dialog.isShowing()) {
            // show comes before setMessage and setCancelable here. The message view exists only
            // once onCreate has run on first show, and onCreate resets the dismiss flag to false,
            // so settings made before the first show would not take effect.
            dialog.show();
            dialog.setMessage(message);
            dialog.setCancelable(false);
        }
    }

    public void showLoading(String message, boolean isCancelable) {
        createDialLog();
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.setMessage(message);
            dialog.setCancelable(isCancelable);
        }
    }

    public void showLoadingOrChangeMessage(String message) {
        createDialLog();
        dialog.setMessage(message);
        if(!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showLoadingOrChangeMessage(String message, boolean isCancelable) {
        createDialLog();
        dialog.setMessage(message);
        dialog.setCancelable(isCancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog on the activity it was made for, also after another one came to the
     * front; one whose activity is destroyed went with it.
     */
    public void hideLoading() {
        if (!nowActivity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
    }

}
