/*
 * Streams one URL into one file on AsyncTask's background thread and reports to a DownloadCallback
 * on the main thread: onDownloadPreare before the work, onChangeProgress for each new percent, and
 * onCompleted with the outcome. The message field is written in the background and read by
 * onPostExecute, which AsyncTask runs only after doInBackground returns. The callback's onCancel
 * is polled from the background thread.
 */
package com.jalvivik.aframework.vendor.download;

import android.os.AsyncTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件（新版本的安装包），并报告进度
 * <p>
 * execute(url, targetFile). Progress is reported in percent when the server sends the length. A
 * download the callback cancels ends without onCompleted; its half-written file is deleted.
 */
public class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private DownloadCallback callback;
    /**
     * The saved file's path on success, otherwise the reason the download failed.
     */
    private String message;

    public DownloadAsyncTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onDownloadPreare();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL and params[1] the target path; with fewer than two values this
        // throws before any request is made.
        File file = new File(params[1]);
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                message = "下载失败，错误码：" + connection.getResponseCode();
                return false;
            }
            // -1 when the server sends no length, which turns percentage reporting off for the
            // whole download.
            int total = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = input.read(buffer)) != -1) {
                // Polled once per read of up to 4096 bytes; the chunk just read is not written, so
                // a cancel takes effect within one read.
                if (callback.onCancel()) {
                    // onCancelled runs instead of onPostExecute, so the callback hears nothing more.
                    cancel(false);
                    break;
                }
                output.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long so that done * 100 cannot overflow: at 30,000,000 of
                    // 40,000,000 bytes it gives 3,000,000,000 / 40,000,000 = 75, whereas int
                    // arithmetic would wrap past about 21 MB.
                    int percent = (int) (done * 100 / total);
                    // Publishing only when the value changes caps updates at 101 (0 through 100),
                    // however many chunks arrive.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            if (isCancelled()) {
                return false;
            }
            message = file.getAbsolutePath();
            return true;
        } catch (IOException e) {
            message = "下载失败：" + e.getMessage();
            return false;
        } finally {
            closeSilently(input);
            closeSilently(output);
            if (connection != null) {
                connection.disconnect();
            }
            // Runs after both streams are closed, so the file is no longer held open when it is
            // deleted.
            if (isCancelled()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onChangeProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onCompleted(result, message);
    }

    private static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
