/*
 * Requests version info from the check-version URL and parses it into a Version. A relative
 * download URL is made absolute with the configured base URL, and the update is forced when the
 * running version is below the server's minimum. The result goes to
 * DownloadManager.showNoticeDialog, which also receives the listener. The two check methods differ
 * only on a failed response: one reports false to the listener, the other shows a toast and does
 * not call the listener. showVersion skips both the request and the minimum-version check.
 */
package com.jalvivik.aframework.vendor.version;

import android.content.Context;

import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.BaseUrlMapping;
import com.jalvivik.aframework.vendor.download.DownloadManager;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.toast.ToastUtil;

public class VersionManager {

    /**
     * The request is asynchronous. Here the listener is called only for a failed response; on
     * success it is handed on to the dialog.
     */
    public static void checkVersion(final Context context, final String apkName, final VersionListener listener) {
        RequestUtilV2.request(BaseUrlMapping.URL_CHECK_VERSION(), null, false, true, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity result) {
                if (result.isSuccess()) {
                    Version version = result.pareToObject(Version.class);

                    // Only a URL with neither prefix gets the base URL put in front. For example,
                    // "files/app.apk" becomes the base URL followed by "files/app.apk".
                    if (!version.getUrl().startsWith("http://") && !version.getUrl().startsWith("https://")) {
                        version.setUrl(BaseSettings.getInstance().getBaseUrl() + version.getUrl());
                    }

                    // The check can only make the update stricter. A server-forced update stays
                    // forced, and an optional one becomes forced when the "version" info header is
                    // below the minimum or either string fails to parse.
                    if (!version.isForce() && !isValidVersion(BaseApplication.instance().getInfoHeaders().get("version"), version.getMinimumVersion())) {
                        version.setForce(true);
                    }
                    DownloadManager.showNoticeDialog(context, version, apkName, listener);
                } else {
                    if (listener != null) {
                        listener.onVersionCheckOver(false);
                    }
                }
            }
        });
    }

    /**
     * Same flow as checkVersion, but a failed response shows a toast saying the app is already up
     * to date, and the listener is never told.
     */
    public static void checkVersionShowToast(final Context context, final String apkName, final VersionListener listener) {
        RequestUtilV2.request(BaseUrlMapping.URL_CHECK_VERSION(), null, false, true, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity result) {
                if(result.isSuccess()) {
                    Version version = result.pareToObject(Version.class);

                    if(!version.getUrl().startsWith("http://") && !version.getUrl().startsWith("https://")) {
                        version.setUrl(BaseSettings.getInstance().getBaseUrl() + version.getUrl());
                    }

                    if(!version.isForce() && !isValidVersion(BaseApplication.instance().getInfoHeaders().get("version"), version.getMinimumVersion())) {
                        version.setForce(true);
                    }
                    DownloadManager.showNoticeDialog(context, version, apkName, listener);
                } else {
                    ToastUtil.show(context,"已经是最新版本！");
                }
            }
        });
    }

    /**
     * Uses a Version that the caller already has. Its force flag is kept as given, because no
     * minimum-version check runs here.
     */
    public static void showVersion(Context context, String apkName, Version version, VersionListener listener)
    {
        if (!version.getUrl().startsWith("http://") && !version.getUrl().startsWith("https://")) {
            version.setUrl(BaseSettings.getInstance().getBaseUrl() + version.getUrl());
        }
        DownloadManager.showNoticeDialog(context, version, apkName, listener);
    }

    /**
     * 判断当前版本是否不低于最低版本,版本号格式不正确时返回false
     * @param curVersion
     * @param minVersion
     */
    public static boolean isValidVersion(String curVersion, String minVersion)
    {
        // Starts true, so versions that are equal in all three parts pass.
        boolean ret = true;

        try {
            String[] curVersionArgs = curVersion.split("\\.");
            String[] minVersionArgs = minVersion.split("\\.");
            int i = 0;

            if (curVersionArgs.length == 3 && minVersionArgs.length == 3)
            {
                // Each pass runs the same three-level comparison, and every deciding branch
                // breaks, so equal versions just repeat it and stay true. Example: "1.4.0" against
                // "1.3.9" breaks on 4 > 3 and returns true; "1.2.3" against "1.2.10" sees 3 < 10
                // and returns false.
                for ( i = 0; i < 3; i++)
                {
                    if (Integer.valueOf(curVersionArgs[0]) > Integer.valueOf(minVersionArgs[0]))
                        break;
                    else if (Integer.valueOf(curVersionArgs[0]) < Integer.valueOf(minVersionArgs[0]))
                    {
                        ret = false;
                        break;
                    }
                    else if (Integer.valueOf(curVersionArgs[1]) > Integer.valueOf(minVersionArgs[1]))
                        break;
                    else if (Integer.valueOf(curVersionArgs[1]) < Integer.valueOf(minVersionArgs[1]))
                    {
                        ret = false;
                        break;
                    }
                    else if (Integer.valueOf(curVersionArgs[2]) > Integer.valueOf(minVersionArgs[2]))
                        break;
                    else if (Integer.valueOf(curVersionArgs[2]) < Integer.valueOf(minVersionArgs[2]))
                    {
                        ret = false;
                        break;
                    }
                }
            }
            else
                ret = false;
        }
        catch (Exception e)
        {
            // Non-numeric parts (NumberFormatException) or a null argument (NullPointerException
            // from split) also give false.
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
