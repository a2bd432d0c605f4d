/*
 * Persists the login entity as a JSON string under one key in the private SharedPreferences file
 * named config, and reads it back by parsing that string, so getLoginCache returns null when
 * nothing has been stored. The other two helpers open or write any named preferences file in
 * private mode.
 */
package com.jalvivik.aframework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;

public class CacheUtil {
    private static String CONFIG = "config";

    public static void setLoginCache(LoginEntity loginEntity) {
        SharedPreferences share = BaseApplication.getAppContext().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("loginEntityStr", JSON.toJSONString(loginEntity));
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so an
        // immediate getLoginCache already sees the new value.
        edit.apply();
    }

    public static LoginEntity getLoginCache() {
        LoginEntity result = null;
        SharedPreferences share = BaseApplication.getAppContext().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        String loginEntityStr = share.getString("loginEntityStr", "");
        if (!StringUtil.IsEmptyOrNullString(loginEntityStr)) {
            result = JSON.parseObject(loginEntityStr, LoginEntity.class);
        }
        return result;
    }

    public static SharedPreferences getSysShare(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void saveSysMap(Context context, String fileName, String key, String value) {
        SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
