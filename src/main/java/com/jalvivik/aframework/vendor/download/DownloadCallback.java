package com.jalvivik.aframework.vendor.download;

/**
 * Hooks for one download: preparation, a cancellation query, progress and the final result.
 */
public interface DownloadCallback {
    void onDownloadPreare();
    boolean onCancel();
    void onChangeProgress(int progress);
    void  onCompleted(boolean result,String message);

}
