/*
 * Sets the app up at launch and handles being logged out. onCreate starts the map SDK, Fresco,
 * location updates, the WebSocket connection to the configured message server, and xUtils. reLogin
 * runs under a lock and does nothing once the login response is already null; otherwise it clears
 * that response, opens MainActivity or HoldActivity, logs out and closes the socket, and sets
 * isRelogin. MainActivity later calls reLoginConfigValue from its login branch, which consumes
 * that flag and reconnects the socket if needed.
 */
package com.bellevik.driver;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.amap.api.maps.MapsInitializer;
import com.bellevik.driver.constants.UrlMapping;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.msg.WebSocketClientManager;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;
import com.jalvivik.aframework.vendor.network.login.LoginUtil;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.xutils.x;

public class MyApplication extends BaseApplication {
    static final String TAG = "MyApplication";

    /**
     * Set by reLogin and cleared by reLoginConfigValue, so the socket is restored at most once per
     * logout.
     */
    public static boolean isRelogin = false;
    public static boolean isStart = false;

    /**
     * 初始化数据项
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "--------------------------onCreate");
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Fresco.initialize(this);
        //获取位置
        CFLocation.getInstance().start();
        WebSocketClientManager.getInstance().connect(BaseSettings.getInstance().getMsgServerUrl());
        //加载XUTILS
        x.Ext.init(this);
    }

    /**
     * 重新登录后恢复消息连接
     */
    public void reLoginConfigValue() {
        if (isRelogin) {
            //信息初始化
            isRelogin = false;
            //设置重连参数条件
            if (!WebSocketClientManager.getInstance().isCanReconnect()) {
                WebSocketClientManager.getInstance().connect(BaseSettings.getInstance().getMsgServerUrl());
            }
        }
    }


    @Override
    public void reLogin(String cause) {
        //防止并发
        synchronized (this) {
            // A null login response means a logout already happened, so repeated or concurrent
            // calls after the first return here.
            if (null == BaseSettings.getInstance().getLoginResponse()) {
                return;
            }
            isRelogin = true;
            CFLocation.getInstance().removeAllListener();
            // For these two causes, auto-login is turned off in the cached login entity before the
            // response is cleared, so MainActivity shows the login page instead of signing
            // straight back in.
            if (cause.equals("loginOut") || cause.equals("otherPhoneLogin")) {
                LoginResponse loginResponse = BaseSettings.getInstance().getLoginResponse();
                LoginEntity loginEntity = loginResponse.getLoginEntity();
                loginEntity.setAutoLogin(false);
                CacheUtil.setLoginCache(loginEntity);
                BaseSettings.getInstance().setLoginResponse(null);
                Intent intent = new Intent(getAppContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                BaseSettings.getInstance().setLoginResponse(null);
                Intent intent = new Intent(getAppContext(), HoldActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            // The server logout and socket shutdown run after the screen change for every cause
            // that passes the null check.
            LoginUtil.logout(UrlMapping.LOGOUT());
            //关闭socket连接
            WebSocketClientManager.getInstance().loginOut();

            if (cause.equals("otherPhoneLogin")) {
                ToastUtil.show("您已在其他设备上进行了登录");
            }
        }
    }

}
