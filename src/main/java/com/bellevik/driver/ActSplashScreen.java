/*
 * Shows the start screen, checks the app version, loads system settings and a start-page ad, tries
 * a cached auto-login, then opens MainActivity. A required update ends the process. Otherwise the
 * settings request leads to AutoLogin, and both it and the request's failure path start the
 * Runnable. The Runnable polls once per intervalTime until the user skips or the countdown reaches
 * delayTime. An ad tap cancels the poll and opens MainActivity with the ad target. If the app
 * status is already online, onCreate opens MainActivity at once and none of this runs.
 */
package com.bellevik.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.constants.UrlMapping;
import com.jalvivik.aframework.util.SPUtil;
import com.bellevik.driver.utils.SPConstants;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.res_framework.model.Driver;
import com.bellevik.res_framework.widget.view.WelcomeAdView;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.activity.AmcBaseActivity;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.BaseUrlMapping;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;
import com.jalvivik.aframework.vendor.network.login.LoginUtil;
import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.vendor.version.VersionManager;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.util.HashMap;
import java.util.Map;

public class ActSplashScreen extends AmcBaseActivity {

    static final String TAG = "ActSplashScreen";

    WelcomeAdView adView;

    /***
     * 当前页面是否已经跳过
     */
    private boolean isSkip = false;

    /***
     * 延时时间
     */
    private long delayTime = 6000;

    /***
     * 等待时间
     */
    private long waitTime = 1000;

    /***
     * 循环间隔时间
     */
    private long intervalTime = 1000;

    /***
     * 语音播报参数说明<br/>
     * 应用id,应用key,应用密钥
     */
    public static final String BAIDU_SPEECH = "YOUR_APP_ID,YOUR_API_KEY,YOUR_SECRET_KEY";

    /**
     * Ends the whole app, not just this screen. It stops location, calls the logout endpoint and
     * finishes the activity, then System.exit(0) kills the process.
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
        // On this screen, Back quits the app through exit() rather than only closing the screen.
        // Returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "--------------------------onCreate" + AppStatusManager.getInstance().getAppStatus());

        // A force-killed status is the only one that sets the normal status and force-starts
        // location, so this runs once per process.
        if (AppStatusManager.getInstance().getAppStatus() == AppStatusConstant.STATUS_FORCE_KILLED) {
            AppStatusManager.getInstance().setAppStatus(AppStatusConstant.STATUS_NORMAL);
            CFLocation.getInstance().forceStart();
        }
        // Stores the remind-driver flag as true on every creation. This runs before the online
        // check, so the flag is set even when the splash is skipped.
        SPUtil.put(this,SPConstants.IS_REMIND_DRIVER,true);

        // With the online status the splash is skipped and MainActivity opens at once. The early
        // return also skips the version check, login and TTS init.
        if (AppStatusManager.getInstance().getAppStatus() == AppStatusConstant.STATUS_ONLINE) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // 全屏化
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.actsplashscreen);

        adView = (WelcomeAdView) findViewById(R.id.adView);
        // A skip tap only sets isSkip. The jump happens at the next Runnable tick, and only once
        // preLogin or AutoLogin has started the poll.
        adView.setOnSkipClickListener(new WelcomeAdView.OnWelcomeAdInterface() {
            @Override
            public void onSkipClick() {
                isSkip = true;
            }

            @Override
            public void onAdClick(String target) {
                redirectToMainByAd(target);
            }
        });

        // 检查版本
        VersionManager.checkVersion(this, "driver", new VersionListener() {
            @Override
            public void onVersionCheckOver(boolean isMustUpdate) {
                if (isMustUpdate) {
                    exit();
                } else {
                    preLogin();
                }
            }
        });

        // 初始化语音播报
        String[] speechParams = BAIDU_SPEECH.split(",");
        // The TTS engine is set up only when BAIDU_SPEECH splits into exactly three
        // comma-separated parts, passed as app id, key and secret in that order.
        if (speechParams.length == 3) {
            BaiduTtsSpeakUtil.getInstance().initBaduTTS(this, speechParams[0], speechParams[1], speechParams[2]);
        }
    }

    /***
     * 查询系统配置后自动登录，再定时检查是否展示主界面<br/>
     * 如超过{@link #delayTime}，自动展示主界面
     */
    private void preLogin() {
        Map<String, String> params = new HashMap<>();
        // All three keys read below are asked for in a single request.
        params.put("keys", "startPageAd,webAppModuleName,accountRegisterUrl");
        RequestUtilV2.request(UrlMapping.findSystemPropertyByKeys(), params, false, true, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {
                    JSONObject optionObj = (JSONObject) entity.getData();
                    String adOption = optionObj.getString("startPageAd");
                    if (!StringUtil.isBlank(adOption)) {
                        JSONArray jsonArray = JSON.parseArray(adOption);
                        // Only the first entry whose position is index is shown; later entries are
                        // ignored. The ad target is read from the key spelled traget.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if(object.get("position").equals("index")) {
                                adView.setAd(object.getString("adImgUrl"), object.getString("traget"));
                                break;
                            }
                        }
                    }
                    //查询系统配置 webAppModuleName-Web模块名称
                    BaseSettings.getInstance().addModule(optionObj.getString("webAppModuleName"));
                    //查询系统配置 司机APP注册地址
                    Settings.getInstance().setRegisterUrl(optionObj.getString("accountRegisterUrl"));
                    // Login starts only after the web module and register URL are stored, so both
                    // are in place before MainActivity opens.
                    AutoLogin();
                } else {
                    // A failed settings request still starts the countdown, so the app reaches
                    // MainActivity without an ad. Only a network error shows a warning.
                    if (entity.getBizCode() == ResponseEntity.ERROR_NETWORK_ERROR) {
                        ToastyUtil.showWarning(entity.getMsg());
                    }
                    handler.postDelayed(runnable, intervalTime);
                }
            }
        });
    }

    private void AutoLogin() {
        LoginEntity loginEntity = CacheUtil.getLoginCache();
        // Without a cached entry that allows auto-login, the countdown starts straight away.
        if (loginEntity == null || !loginEntity.isAutoLogin()) {
            handler.postDelayed(runnable, intervalTime);
        } else {
            loginEntity.setLoginUrl(BaseUrlMapping.URL_LOGIN());
            loginEntity.setSelectTenantUrl(BaseUrlMapping.selectTenantUrl());

            LoginUtil.login(MyApplication.getAppContext(), new LoginUtil.LoginListener() {
                @Override
                public void onLoginResult(LoginResponse loginResponse) {
                    if (loginResponse.isSuccess()) {
                        // Tenant selection runs asynchronously. The countdown below is posted
                        // without waiting for it, so MainActivity can open before the driver is
                        // set.
                        LoginUtil.selectTenant(getBaseContext(), new LoginUtil.LoginListener() {
                            @Override
                            public void onLoginResult(LoginResponse loginResponse) {
                                if (loginResponse.isSuccess()) {
                                    Settings.getInstance().setDriver(loginResponse.pareUserInfoToObject(Driver.class));
                                } else {
                                    Settings.getInstance().setDriver(null);
                                    ToastyUtil.showError(loginResponse.getTip());
                                }
                            }
                        }, loginEntity);
                    }
                    // Posted whether login succeeded or not, so a failed auto-login still leads to
                    // MainActivity after the countdown.
                    handler.postDelayed(runnable, intervalTime);
                }
            }, loginEntity, true);
        }
    }

    /**
     * Created along with the activity on the main thread, so the Runnable and its startActivity
     * call run on the UI looper.
     */
    Handler handler = new Handler();

    /**
     * Reposts itself only while redirectToMain returns false. An exception is printed and ends the
     * loop, because the repost inside the try is skipped.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 跳转主界面
                boolean isStop = redirectToMain();

                if (!isStop) {
                    handler.postDelayed(this, intervalTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    private boolean redirectToMain() {
        // Countdown example: waitTime starts at 1000 and each miss adds 1000, so ticks see 1000,
        // 2000, 3000, 4000 and 5000. The sixth tick sees 6000, equal to delayTime, and opens
        // MainActivity about six seconds after the poll starts. The test needs exact equality, so
        // delayTime must be waitTime plus a whole number of intervalTime steps.
        if (isSkip || (waitTime - delayTime) == 0) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            waitTime += intervalTime;
        }

        return false;
    }

    private void redirectToMainByAd(String adTarget) {
        // Removes any pending tick first, so the countdown cannot start a second MainActivity
        // after this one.
        handler.removeCallbacks(runnable);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The ad target reaches MainActivity under the extra key adTarget.
        intent.putExtra("adTarget", adTarget);

        startActivity(intent);
        finish();
    }
}
