/*
 * String names for client platforms, plus a check for whether a platform string names a phone.
 */
package com.jalvivik.aframework.vendor.msg;

import com.jalvivik.aframework.util.StringUtil;

public class PlatFormType {
    public final static String PC="PC";// PC
    public final static String Android="Android";// Android
    public final static String IOS="ios";// iOS
    public final static String WinPhone="Windows Phone";// Windows Phone
    public final static String All="#ALL";// 所有平台

    /**
     * The comparison ignores case, so "IOS", "android" or "windows phone" give true, while PC,
     * #ALL and anything StringUtil.IsEmptyOrNullString rejects give false.
     */
    static public boolean isPhonePlatForm(String platForm) {
        if (StringUtil.IsEmptyOrNullString(platForm))
            return false;
        if (platForm.toLowerCase().equals(IOS.toLowerCase())
                || platForm.toLowerCase().equals(Android.toLowerCase())
                || platForm.toLowerCase().equals(WinPhone.toLowerCase()))
            return true;
        return false;
    }
}
