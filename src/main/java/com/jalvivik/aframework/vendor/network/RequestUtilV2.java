/*
 * Wraps RequestOnceV2 with an app-wide enable switch, error toasts, a heartbeat and automatic
 * re-login. request sends only after start(), or when enableAnyway is set. Each reply that is not
 * a network failure pushes the next heartbeat five minutes out, so the heartbeat fires only after
 * five quiet minutes. A reply of ERROR_NEED_LOGIN, from a request or from the heartbeat, calls
 * loginFast. loginFast replays the cached login to the login URL plus "Fast". If that fails, the
 * heartbeat stops and the app is sent back to login. All state is held in static fields shared by
 * every caller.
 */
package com.jalvivik.aframework.vendor.network;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.BaseUrlMapping;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.widget.alert.AlertView;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求接口
 */
public class RequestUtilV2 {
    /**
     * Created with no looper argument, so heartbeatRunnable runs on the looper of the thread that
     * first loads this class.
     */
    private static Handler handler = new Handler();
    /**
     * Gate for request(). It is false until start() is called, and requestConfirm checks it too.
     */
    private static boolean enable = false;

    /**
     * Removing before posting keeps at most one pending heartbeat, so frequent replies keep moving
     * it to 300000 ms after the latest reply instead of stacking runs.
     */
    private static void keepAlive() {
        // 心跳，5分钟
        handler.removeCallbacks(heartbeatRunnable);
        handler.postDelayed(heartbeatRunnable, 1000 * 60 * 5);
    }

    /**
     * Cancels the pending heartbeat and blocks later request() calls unless they pass
     * enableAnyway.
     */
    public static void stop() {
        handler.removeCallbacks(heartbeatRunnable);
        enable = false;
    }

    /**
     * Only opens the gate; no heartbeat is scheduled until a reply reaches keepAlive.
     */
    public static void start() {
        enable = true;
    }

    /**
     * Posts to the heartbeat URL with no parameters, going straight to RequestOnceV2 and so
     * skipping the enable switch and the toasts.
     */
    private static Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            new RequestOnceV2(BaseApplication.getAppContext(), BaseUrlMapping.URL_HEARTBEAT(), new RequestOnceV2.ResponseListener() {

                @Override
                public void onResponse(ResponseEntity result) {
                    // Success arms the next heartbeat. Any failure other than the two cases below
                    // leaves the heartbeat unscheduled until another reply calls keepAlive.
                    if (ResponseEntity.isSuccess(result)) {
                        keepAlive();
                    } else {
                        switch (result.getBizCode()) {
                            case ResponseEntity.ERROR_NEED_LOGIN:
                                // With a null listener, the re-login result is only shown as a
                                // toast and is not handed on.
                                loginFast(null);
                                break;
                            case ResponseEntity.ERROR_NETWORK_ERROR:
                                // 网络异常，30秒后重试心跳
                                RequestUtilV2.handler.removeCallbacks(heartbeatRunnable);
                                RequestUtilV2.handler.postDelayed(heartbeatRunnable, 30000);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }).request(null);
        }
    };

    /**
     * 请求接口
     *
     * @param url          接口路径
     * @param params       参数
     * @param toastError   启用错误提示
     * @param enableAnyway 未启用时也执行
     * @param listener     回调
     */
    public static void request(String url, Map<String, String> params, final boolean toastError, boolean enableAnyway, final RequestOnceV2.ResponseListener listener) {
        // With both flags false the call is dropped without a sound, and the listener is never
        // called.
        if (enable || enableAnyway) {
            RequestOnceV2 requestOnce = new RequestOnceV2(BaseApplication.getAppContext(), url, new RequestOnceV2.ResponseListener() {

                @Override
                public void onResponse(ResponseEntity result) {
                    // isError covers every code except NORMAL_SUCCESS, so any failure with a
                    // non-blank message is shown, including the rewritten network text.
                    if (toastError && ResponseEntity.isError(result) && !StringUtil.isBlank(result.getMsg())) {
                        ToastUtil.show(BaseApplication.getAppContext(), result.getMsg());
                    }

                    // Any reply except a network failure counts as a live session, so the
                    // heartbeat is pushed five minutes out.
                    if (result.getBizCode() != ResponseEntity.ERROR_NETWORK_ERROR) {
                        keepAlive();
                    }

                    // The caller's listener goes to loginFast, so after reconnecting it receives
                    // the login result, not a retry of this request.
                    if (result.getBizCode() == ResponseEntity.ERROR_NEED_LOGIN) {
                        // 需要登录：
                        loginFast(listener);
                    } else if (result.getBizCode() != ResponseEntity.ERROR_REPEAT_REQUEST) { // 重复请求
                        // Reached for every code except ERROR_NEED_LOGIN and ERROR_REPEAT_REQUEST;
                        // a repeated-request reply gets no callback at all.
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }
                }
            });
            requestOnce.request(params);
        }
    }

    private static void loginFast(final RequestOnceV2.ResponseListener listener) {
        // With no cached login there is nothing to replay, so the heartbeat is cancelled and the
        // app goes to a full re-login.
        LoginEntity loginEntity = CacheUtil.getLoginCache();
        if (loginEntity == null) {
            handler.removeCallbacks(heartbeatRunnable);
            ToastUtil.show(BaseApplication.getAppContext(), "登录已过期");
            BaseApplication.instance().reLogin("");
        } else {
            // Shown before the request and hidden in its callback, which RequestOnceV2 calls for
            // both replies and errors.
            LoadingMini.getInstance().showLoadingOrChangeMessage("检测到已掉线，正在重连...");

            // 使用当前的租户信息
            loginEntity.setTenantId(BaseSettings.getInstance().getTenantId());
            // The fast-login endpoint is the cached login URL with "Fast" added; for example, a
            // URL ending in /login becomes /loginFast.
            RequestOnceV2 requestOnce = new RequestOnceV2(BaseApplication.getAppContext(), loginEntity.getLoginUrl() + "Fast", new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity result) {
                    // The server's message, or the rewritten network text, is shown for every
                    // outcome before the branches below.
                    ToastUtil.showLong(BaseApplication.getAppContext(), result.getMsg());
                    LoadingMini.getInstance().hideLoading();
                    if (result.getBizCode() != ResponseEntity.ERROR_NETWORK_ERROR) {
                        // 继续心跳
                        keepAlive();
                    }

                    // The login counts as failed when the reply asks for login again or its
                    // message starts with the network-error prefix. Any other reply, success or
                    // another business error, goes to the caller's listener.
                    if (result.getBizCode() != ResponseEntity.ERROR_NEED_LOGIN
                        // 不是网络请求出错
                        && (result.getMsg() == null || !result.getMsg().startsWith("网络请求出错："))) {
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    } else {
                        // 登录失败，暂停心跳
                        RequestUtilV2.handler.removeCallbacks(heartbeatRunnable);
                        BaseApplication.instance().reLogin("");
                    }
                }
            });
            Map<String, String> map = new HashMap<>();
            // The whole LoginEntity, with the tenant id just set, is sent as one JSON string
            // parameter.
            map.put("loginEntity", JSON.toJSONString(loginEntity));
            requestOnce.request(map);
        }
    }

    /**
     * These shorthand overloads all leave enableAnyway false. toastError defaults to true when a
     * listener is given and to false when there is none.
     */
    public static void request(String url, Map<String, String> params, RequestOnceV2.ResponseListener listener) {
        request(url, params, true, false, listener);
    }

    public static void request(String url, boolean toastError, RequestOnceV2.ResponseListener listener) {
        request(url, null, toastError, false, listener);
    }

    public static void request(String url, RequestOnceV2.ResponseListener listener) {
        request(url, null, true, false, listener);
    }

    public static void request(String url, Map<String, String> params) {
        request(url, params, false, false, null);
    }

    public static void request(String url) {
        request(url, null, false, false, null);
    }

    /**
     * Shows an alert on the current activity and sends the request only when the confirm button is
     * pressed.
     */
    public static void requestConfirm(String title, String message, String cancelBtn, String confirmBtn, final String loadingText, final String url, final Map<String, String> params, final RequestOnceV2.ResponseListener listener) {
        AlertView alertView = new AlertView(title, message, cancelBtn, new String[]{confirmBtn}, null, MyActivityManager.getInstance().currentActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the single confirm button. The loading set here is hidden only by
                // the listener or by loginFast, so nothing is shown or sent while requests are
                // disabled, as request() would drop it.
                if (0 == position && enable) {
                    LoadingMini.getInstance().showLoading(loadingText);
                    RequestUtilV2.request(url, params, listener);
                }
            }
        });
        alertView.show();
    }
}
