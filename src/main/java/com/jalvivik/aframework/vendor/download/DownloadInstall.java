package com.jalvivik.aframework.vendor.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.widget.dialog.DownloadApkDialog;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.io.File;

/**
 * Drives the UI side of an APK update. onDownloadPreare creates the target folder and shows a
 * DownloadApkDialog, and onChangeProgress feeds progress to that dialog. onCompleted closes the
 * dialog, then either launches the system installer for apkPath + apkName or shows the error.
 * Cancelling the dialog sets interceptFlag, which onCancel returns. Five seconds after completion,
 * the VersionListener is told on the main thread that the check is over.
 */
public class DownloadInstall implements DownloadCallback {
    private Context mContext;
    private String apkName;
    private String apkVersion;
    private String apkPath;
    /**
     * Only the dialog's cancel listener sets this flag; once true it stays true for this instance.
     */
    private boolean interceptFlag = false;
    private LayoutInflater inflater;
    private DownloadApkDialog downloadApkDialog;
    private boolean isForce = false;
    private ProgressBar progressView;
    private TextView textView;
    private VersionListener listener = null;

    public DownloadInstall(Context mContext, String apkPath, String apkVersion, String apkName, boolean isForce, VersionListener listener) {
        this.mContext = mContext;
        this.apkPath = apkPath;
        this.apkName = apkName;
        this.apkVersion = apkVersion;
        this.isForce = isForce;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public boolean onCancel() {
        return interceptFlag;
    }

    @Override
    public void onChangeProgress(int progress) {
        // The dialog exists only after onDownloadPreare, so any progress reported earlier is
        // dropped.
        if (downloadApkDialog != null) {
            downloadApkDialog.setProgressRate(progress);
        }

    }

    @Override
    public void onCompleted(boolean result, String message) {
        if (downloadApkDialog != null)
            downloadApkDialog.dismiss();
        if (result) {// 下載成功
            installApk();
        } else {
            // The failure message gets an appended notice about exiting in five seconds. The
            // delayed callback below runs after both success and failure.
            ToastUtil.showLong(mContext, message + "\n" + "程序将在5秒后自动退出！");
        }

        // Sleeps 5 × 1000 = 5000 ms on a background thread, then posts onVersionCheckOver(true) to
        // the main looper so the listener runs on the UI thread. An interrupted sleep is
        // swallowed, and the post still happens through finally.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (Exception e) {
                } finally {
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVersionCheckOver(true);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDownloadPreare() {
        // 新增下载目录
        File file = new File(apkPath);
        // mkdir creates only the last folder, so the parent of apkPath must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        downloadApkDialog = new DownloadApkDialog(mContext, isForce);
        // Cancelling sets interceptFlag for onCancel and at once reports onVersionCheckOver(false)
        // to the listener.
        downloadApkDialog.setCancelListener(new DownloadApkDialog.CancelListener() {
            @Override
            public void cancle() {
                interceptFlag = true;
                if (listener != null) {
                    listener.onVersionCheckOver(false);
                }
            }
        });
        downloadApkDialog.show();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // apkPath and apkName are joined without a separator, so apkPath must end with one. If the
        // file is missing, nothing happens.
        File file = new File(apkPath + apkName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0并且集成fileProvider后，拒绝apk文件路径的相互传递
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);

    }
}
