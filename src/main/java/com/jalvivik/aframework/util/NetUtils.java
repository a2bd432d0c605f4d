/*
 * Sorts the active network connection into one of the NETWORK_ codes and offers yes/no checks
 * built on that code. getNetworkState asks the ConnectivityManager for the active network, then
 * splits mobile connections by radio subtype into 2G, 3G or 4G groups. The is...Connected helpers
 * each call it afresh, so every answer reflects the connection at the moment of the call.
 */
package com.jalvivik.aframework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    /**
     * 其他类型的移动网络
     */
    public static final int NETWORK_MOBILE = 5;

    /**
     * One of the NETWORK_ codes for the active connection.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as no network, the same as a
        // connection that exists but is not yet connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Connections that are neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, get the
        // generic NETWORK_MOBILE code, not NETWORK_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            // 5G (NR) counts with 4G: both are fast enough for everything 4G is checked for.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            // Subtypes not listed above, including an unknown subtype, fall back to
            // NETWORK_MOBILE, so the 3G and 4G checks return false for them.
            default:
                return NETWORK_MOBILE;
        }
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkState(context) == NETWORK_WIFI;
    }

    public static boolean is3GConnected(Context context) {
        return getNetworkState(context) == NETWORK_3G;
    }

    public static boolean is4GConnected(Context context) {
        return getNetworkState(context) == NETWORK_4G;
    }
}
