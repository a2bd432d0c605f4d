/*
 * Shows a waiting page while the app is offline, with one button that retries the cached
 * auto-login and one that quits the app. reConnect uses isConnecting to stop attempts from
 * overlapping, and AutoLogin runs login followed by tenant selection. Only full success, or having
 * no auto-login to try, leads to redirectToMain, which opens MainActivity and closes this page.
 * Back is swallowed, so the two buttons are the only way out.
 */
package com.bellevik.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.res_framework.model.Driver;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.config.BaseUrlMapping;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;
import com.jalvivik.aframework.vendor.network.login.LoginUtil;
import com.jalvivik.aframework.widget.dialog.LoadingDialog;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 等待页面，可重新连接或退出应用
 */
@ContentView(R.layout.hold)
public class HoldActivity extends Activity {

    /**
     * Set while a reconnect is under way, so taps meanwhile only show the indicator again; a
     * failed login clears it, so that the next tap tries again.
     */
    private boolean isConnecting = false;

    /**
     * Stops location, logs out, then kills the process with System.exit(0), so the app does not
     * fall back to another screen.
     */
    private void exit() {
        // 关闭定位
        CFLocation.getInstance().onDestory();

        LoginUtil.logout(UrlMapping.LOGOUT());//调用注销接口
        finish();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, keeping the user on this page until they reconnect or
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before inject, which sets the layout from @ContentView, because window
        // features cannot be requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The offline status marks this waiting page as the current app state.
        AppStatusManager.getInstance().setAppStatus(AppStatusConstant.STATUS_OFFLINE);

        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.getInstance().hideLoading();
        super.onDestroy();
    }

    @Event(R.id.tvBtnConnect)
    private void reConnect(View view) {
        // The indicator is shown on every tap, but a new login starts only when none is running.
        LoadingMini.getInstance().showLoading("正在重连...", false);
        if (!isConnecting) {
            isConnecting = true;
            AutoLogin();
        }
    }

    @Event(R.id.tvBtnExit)
    private void exitConnect(View view) {
        exit();
    }

    private void AutoLogin() {
        LoginEntity loginEntity = CacheUtil.getLoginCache();
        // With no cached auto-login there is nothing to retry, so the page goes straight to
        // MainActivity.
        if (loginEntity == null || !loginEntity.isAutoLogin()) {
            redirectToMain();
        } else {
            loginEntity.setLoginUrl(BaseUrlMapping.URL_LOGIN());
            loginEntity.setSelectTenantUrl(BaseUrlMapping.selectTenantUrl());

            LoginUtil.login(MyApplication.getAppContext(), new LoginUtil.LoginListener() {
                @Override
                public void onLoginResult(LoginResponse loginResponse) {
                    if (loginResponse.isSuccess()) {
                        LoginUtil.selectTenant(getBaseContext(), new LoginUtil.LoginListener() {
                            @Override
                            public void onLoginResult(LoginResponse loginResponse) {
                                if (loginResponse.isSuccess()) {
                                    Settings.getInstance().setDriver(loginResponse.pareUserInfoToObject(Driver.class));
                                    ((MyApplication) MyApplication.instance()).reLoginConfigValue();
                                    redirectToMain();
                                } else {
                                    Settings.getInstance().setDriver(null);
                                    ToastyUtil.showError(loginResponse.getTip());
                                    // Clearing the flag and hiding the indicator lets the next tap
                                    // try again. The branch below does the same when the first
                                    // login step fails, but shows no toast.
                                    isConnecting = false;
                                    LoadingMini.getInstance().hideLoading();
                                }
                            }
                        }, loginEntity);
                    } else {
                        isConnecting = false;
                        LoadingMini.getInstance().hideLoading();
                    }
                }
            }, loginEntity, true);
        }
    }

    private void redirectToMain() {
        LoadingDialog.getInstance().hideLoading();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Finishing after startActivity removes this page, so going back from MainActivity does
        // not return here.
        finish();
    }
}
