/*
 * Entry point for an app update. showNoticeDialog makes sure storage read and write permissions
 * are held, requesting them through RxPermissions if needed, and then showDialog presents the new
 * version. Accepting starts a DownloadAsyncTask that saves the APK in the external storage
 * "update" folder, with a DownloadInstall as its callback. Declining reports to the
 * VersionListener. A refused permission leads to an alert whose button exits the app.
 */
package com.jalvivik.aframework.vendor.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.vendor.version.Version;
import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.widget.alert.AlertView;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.VersionUploadDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class DownloadManager {

    /**
     * 显示新版本信息
     */
    public static void showNoticeDialog(final Context context, final Version version, final String apkName,
                                        final VersionListener listener) {

        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Permissions are checked and requested against the activity MyActivityManager reports as
        // current, not the passed context, so an activity must be in the foreground.
        if (EasyPermissions.hasPermissions(MyActivityManager.getInstance().currentActivity(), permissions)) {
            showDialog(context, version, apkName, listener);
        } else {
            RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());
            // RxPermissions emits one Boolean, which is true only if every requested permission
            // was granted.
            rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        showDialog(context, version, apkName, listener);
                    } else {
                        // The alert's only button quits through MyActivityManager.AppExit; the
                        // listener is not called on this path.
                        new AlertView("权限提醒", "你拒绝了软件更新需要的权限,请到系统开启软件权限授权！", null,
                                new String[]{"确定"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                MyActivityManager.getInstance().AppExit(context);
                            }
                        }).show();
                    }
                }
            });
        }
    }

    /**
     * 跳转到权限设置界面
     */
    private static void turnSettingIntent(Context context) {
        // Opens the system app-details page for this package. API 9 (GINGERBREAD) and above use
        // the settings action; API 8 and below use the InstalledAppDetails component with the
        // package extra. Together the two branches cover every API level.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());

        }
        context.startActivity(localIntent);
    }

    private static void showDialog(final Context context, final Version version, final String apkName,
                                   final VersionListener listener) {
        String versionStr = version.getVersion();
        String uploadDescribe = version.getMessage();
        // The isForce flag goes both to this dialog and, when a download starts, to
        // DownloadInstall.
        VersionUploadDialog dialog = new VersionUploadDialog(context, versionStr, uploadDescribe, version.isForce());
        dialog.setUploadListener(new VersionUploadDialog.UploadListener() {

            @Override
            public void upload(boolean isUpload) {
                // Declining reports onVersionCheckOver(version.isForce()): true for a forced
                // update, false for an optional one.
                if (!isUpload) {
                    if (listener != null) {
                        if (version.isForce()) {
                            listener.onVersionCheckOver(true);
                        } else {
                            listener.onVersionCheckOver(false);
                        }
                    }
                } else {
                    File file = Environment.getExternalStorageDirectory();
                    // With external storage at /storage/emulated/0 this gives
                    // /storage/emulated/0/update/, including the trailing separator
                    // DownloadInstall needs when it appends apkName.
                    String apkPath = file.getAbsolutePath() + File.separator + "update" + File.separator;
                    DownloadCallback downCallback = new DownloadInstall(context, apkPath, version.getMessage(), apkName,
                            version.isForce(), listener);
                    DownloadAsyncTask request = new DownloadAsyncTask(downCallback);
                    // The task receives two arguments: the download URL and the destination file
                    // path apkPath + apkName.
                    request.execute(version.getUrl(), apkPath + apkName);
                }
            }
        });
        dialog.show();
    }

}
