/*
 * Builds an identification string from the app version, package name, device id, client type and
 * channel. All are read through BaseApplication and the util classes and joined with slashes
 * behind a leading space and the AmcWebKit prefix.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.model;

import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.AppUtil;
import com.jalvivik.aframework.util.ChanelUtil;
import com.jalvivik.aframework.util.DeviceUtil;
import com.jalvivik.aframework.vendor.network.ClientType;

public class HybridConfigure {

    private static final String V100 = "AmcWebKit/1.0.0";

    /**
     * 返回拼接的UA信息
     *  AmcWebKit/版本号/包名/deviceId/ANDROID/渠道
     * @return UA信息
     */
    public static String getConfig() {
        String version = AppUtil.getVersion(BaseApplication.instance().getApplicationContext());
        String packageName = BaseApplication.instance().getPackageName();
        String deviceId = DeviceUtil.getDeviceId(BaseApplication.instance());
        String clientType = ClientType.ANDROID;
        String chanel = ChanelUtil.getChannel(BaseApplication.instance().getApplicationContext());

        // For version 1.2.0 the result looks like "
        // AmcWebKit/1.2.0/<package>/<deviceId>/<ClientType.ANDROID>/<channel>". The leading space
        // is part of the returned value, and StringBuilder appends any null part as the text
        // "null".
        StringBuilder stringBuilder = new StringBuilder(" ").append("AmcWebKit");
        stringBuilder.append("/").append(version);
        stringBuilder.append("/").append(packageName);
        stringBuilder.append("/").append(deviceId);
        stringBuilder.append("/").append(clientType);
        stringBuilder.append("/").append(chanel);

        return stringBuilder.toString();
    }
}
