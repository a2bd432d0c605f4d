/*
 * Process-wide loading indicator that keeps one ProgressDialog tied to the activity
 * MyActivityManager reports as current. Every show method first calls createDialLog, which builds
 * a new dialog when that activity differs from the one the existing dialog was made for. This puts
 * the indicator over whichever screen is in front. hideLoading, isShowing and setCancelable act on
 * the dialog as last built and do not check the current activity.
 */
package com.jalvivik.aframework.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvivik.aframework.base.MyActivityManager;

/**
 * 单例进度条
 */
public class LoadingDialog {

    private static LoadingDialog instance = null;
    private ProgressDialog dialog;
    private Activity nowActivity = null;

    private LoadingDialog() {
        createDialLog();
    }

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    private void createDialLog() {
        // A ProgressDialog is bound to the activity it was made with, so a change of front
        // activity needs a new one; the old instance is simply replaced in the field.
        if (nowActivity == null || !nowActivity.equals(MyActivityManager.getInstance().currentActivity())) {
            nowActivity = MyActivityManager.getInstance().currentActivity();
            dialog = new ProgressDialog(nowActivity);
        }
    }

    public void showLoading(String message) {
        createDialLog();
        // A dialog that is already showing keeps its message and cancelable setting;
        // showLoadingOrChangeMessage is the variant that updates the text of a visible dialog.
        if (!dialog.isShowing()) {
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showLoading(String message, boolean isCancelable) {
        createDialLog();
        if (!dialog.isShowing()) {
            dialog.setMessage(message);
            dialog.setCancelable(isCancelable);
            dialog.show();
        }
    }

    public void showLoadingOrChangeMessage(String message) {
        createDialLog();
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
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
