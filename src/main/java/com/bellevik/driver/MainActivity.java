/*
 * Hosts the driver's main screen: it swaps the container between the login and main pages, keeps
 * the screen awake while visible, and routes push messages from the WebSocket singleton to the
 * task centers, voice playback, toasts and the task-execute fragments. onCreate registers this
 * activity with the WebSocket manager, sets the CJC task center's pending-confirmation listener,
 * binds the guard service and installs a network callback, and onDestroy undoes each of these.
 * Socket messages are dispatched on the UI thread by message type and serviceType. While orders
 * await confirmation, a list dialog plus looping speech and shake reminders stay up until the
 * driver confirms them all and the server accepts. Connectivity is mirrored into a
 * shared-preference boolean under Constants.NET_WORK_STATE.
 */
package com.bellevik.driver;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.cqpc.CqpcTaskExecuteFragment;
import com.bellevik.driver.module.cqpc.view.TravelOrderWeekRemind;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.service.MusicService;
import com.bellevik.driver.service.WardService;
import com.bellevik.driver.utils.Constants;
import com.bellevik.driver.utils.SpeakConstants;
import com.bellevik.driver.view.TravelListTaskDialog;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.model.msg.MessageType;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.activity.BaseActivity;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.DeviceUtil;
import com.jalvivik.aframework.util.NetUtils;
import com.jalvivik.aframework.util.SPUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.util.media.RemandUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.msg.WebSocketClientManager;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * desc:主页
 */
public class MainActivity extends BaseActivity implements WebSocketClientManager.OnMessageListener,
        WebSocketClientManager.OnReLoginListenner {
    /**
     * Also used as the wake lock tag and as the log tag for every message here.
     */
    static final String TAG = "MainActivity";
    private ContentResolver mContentResolver;
    MusicService musicService;
    /**
     * Created and acquired in onResume and released in onPause, so the bright-screen lock is held
     * only while the activity is in the foreground.
     */
    PowerManager.WakeLock wakeLock;
    //位置权限请求码
    final int REQUEST_CODE_ACCESS_LOCATION_PERMISSION = 123;
    /**
     * Coarse and fine location are requested with different request codes so their results can be
     * told apart.
     */
    final int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = 456;
    /**
     * Created lazily the first time the pending-confirmation list is non-empty, then reused and
     * refreshed with each later list.
     */
    TravelListTaskDialog taskDialog = null;
    /**
     * Stays null below Lollipop or when no ConnectivityManager is returned, which is why onDestroy
     * checks it before unregistering.
     */
    ConnectivityManager.NetworkCallback networkCallback = null;

    @Override
    public void beforeExitDo() {
        super.beforeExitDo();
    }

    /**
     * activity 暂停时调用
     */
    @Override
    protected void onPause() {
        // The null check covers a pause before any onResume has created the lock.
        super.onPause();
        if (null != wakeLock) {
            wakeLock.release();
        }
    }

    /**
     * Activity 可见时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made on every resume; SCREEN_BRIGHT keeps the display on at full
        // brightness and ON_AFTER_RELEASE lets it stay lit a little longer after the release in
        // onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        // Unbinding the guard service goes through unBind, which skips the call when no connection
        // was ever made.
        unBind();
        CFLocation.getInstance().onDestory();
        WebSocketClientManager.getInstance().removeListener(this);
        // Clearing the static re-login and confirm-order listeners stops the singletons from
        // holding this destroyed activity and calling it; its network callback goes with it.
        WebSocketClientManager.getInstance().reLoginListenner = null;
        TaskCenterCJC.getInstance().setNeedConfirmOrdersListener(null);
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        // Closes the socket connection; super.onDestroy runs last, after every listener and
        // callback has been cleared.
        WebSocketClientManager.getInstance().loginOut();
        super.onDestroy();
    }

    /**
     * 初始化数据项
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "--------------------------onCreate");
        //设置状态栏颜色
        this.setStatusBarTintResource(R.color.res_primary);
        //开放广告页需要跳页
        if (!StringUtil.isBlank(getIntent().getStringExtra("adTarget"))) {
            Intent intent = new Intent(this, HybridActivity.class);
            intent.putExtra("url", getIntent().getStringExtra("adTarget"));
            startActivity(intent);
        }

        //解除屏幕解锁模式
        mContentResolver = getContentResolver();
        setLockPatternEnabled(false);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //获取粗略位置信息权限
        if (!DeviceUtil.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this
                    , new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_LOCATION_PERMISSION);
        }
        //获取精准位置信息权限
        if (!DeviceUtil.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this
                    , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION);
        }

        // 绑定监护服务
        bindService();
        //向服务层注册
        WebSocketClientManager.getInstance().addListener(this);
        // Makes this activity the target of onRelogin; onDestroy sets the field back to null.
        WebSocketClientManager.getInstance().reLoginListenner = this;
        //启动定位更新
        CFLocation.getInstance().startStateMonitor();

        // Empty list: the dialog is dismissed and reminders stopped only if it is showing.
        // Non-empty list: the dialog is created or refreshed, shown, and startTaskTips runs again
        // on every change.
        TaskCenterCJC.getInstance().setNeedConfirmOrdersListener(
                new TaskCenterCJC.NeedConfirmOrdersListener() {
                    /**
                     * 当订单列表改变之后，需要提示司机确认派单的订单列表改变事件
                     */
                    @Override
                    public void onOrdersChanged() {
                        if (TaskCenterCJC.getInstance().getNeedConfirmOrders().isEmpty()) {
                            if (taskDialog != null && taskDialog.isShowing()) {
                                taskDialog.dismiss();
                                stopTaskTips();
                            }
                        } else {
                            if (taskDialog == null) {
                                taskDialog = new TravelListTaskDialog(MainActivity.this, TaskCenterCJC.getInstance().getNeedConfirmOrders(), TravelListTaskDialog.TASK_TRAVELORDER_LIST_DIALOG);
                                taskDialog.setAffirmAllTravelOrderListener(new TravelListTaskDialog.OnAffirmAllTravelOrderListener() {
                                    @Override
                                    public void doAffirmAllTravelOrder(String travelDispatchIds, String travelOrderIds) {
                                        affirmAllTravelOrder(travelDispatchIds, travelOrderIds);
                                    }
                                });
                                taskDialog.show();
                            } else {
                                taskDialog.notifyTravelList(TaskCenterCJC.getInstance().getNeedConfirmOrders());
                                taskDialog.show();
                            }
                            startTaskTips();
                        }
                    }
                });

        // Starts as false so the flag reads offline until the network callback reports a
        // connection.
        SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, false);

        // NetworkRequest and NetworkCallback need API 21, so older devices never update the flag
        // after the false written above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // The callback is assigned inside the call so that the same instance can be
                // unregistered in onDestroy.
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(final Network network) {
                        super.onAvailable(network);
                        Log.e(TAG, "onAvailable");
                        SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, true);
                    }

                    @Override
                    public void onLost(final Network network) {
                        super.onLost(network);
                        Log.e(TAG, "onLost");
                        SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, false);
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onLinkPropertiesChanged(final Network network, final LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        Log.e(TAG, "onLinkPropertiesChanged");
                        Log.e(TAG, "" + NetUtils.getNetworkState(getBaseContext()));
                        // The flag is true only for Wi-Fi, 4G or 3G; any other link type, such as
                        // 2G, writes false.
                        if (NetUtils.isWifiConnected(getBaseContext()) || NetUtils.is4GConnected(getBaseContext()) || NetUtils.is3GConnected(getBaseContext())) {
                            SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, true);
                        } else {
                            SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, false);
                        }

                        // Only a 4G link triggers a reload of unfinished CJC tasks, and the
                        // listener ignores its result.
                        if (NetUtils.is4GConnected(getBaseContext())) {
                            //网络改变时重新拉取一次未完成订单
                            TaskCenterCJC.getInstance().refreshUnfinishedTask(new TaskCenterCJC.OPTaskListener() {
                                @Override
                                public void onReturn(final boolean success, final String err) {

                                }
                            });
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        Log.e(TAG, "onCapabilitiesChanged");
                    }

                    @Override
                    public void onLosing(final Network network, final int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        Log.e(TAG, "onLosing");
                        // A network that is about to drop is already marked offline, before onLost
                        // arrives.
                        SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, false);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Log.e(TAG, "onUnavailable");
                        SPUtil.put(getBaseContext(), Constants.NET_WORK_STATE, false);
                    }

                });
            }
        }
        //判断页面是否需要跳转
        initFragment();

    }

    /**
     * 用于设置“使用图案解锁”开关
     */
    public void setLockPatternEnabled(boolean enabled) {
        // With false, putInt stores 0 for the "lock_pattern_autolock" system setting; true would
        // store 1.
        setBoolean("lock_pattern_autolock", enabled);
    }

    /**
     * 设置设置项的开关
     */
    private void setBoolean(String systemSettingKey, boolean enabled) {
        Settings.System.putInt(
                mContentResolver,
                systemSettingKey,
                enabled ? 1 : 0);
    }

    /*****************************
     * 接收消息，并处理
     */
    @Override
    public void onMessageRecived(final int type, final JSONObject jsonObject) {
        // serviceType and jsonObject are read on the calling thread and captured for the Runnable
        // posted to the UI thread.
        final Integer serviceType = jsonObject.getInteger("serviceType");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    // Passenger positions are delivered to both task-execute fragments through
                    // transferParam, keyed by each fragment's class name.
                    case MessageType.PASSENGER_LOCATION:
                        //需要进行穿透的地方
                        FragmentParam re = new FragmentParam(MessageType.PASSENGER_LOCATION, jsonObject);
                        MyApplication.instance().transferParam(CJCTaskExecuteFragment.class.getName(), re);
                        MyApplication.instance().transferParam(CqpcTaskExecuteFragment.class.getName(), re);
                        break;

                    case MessageType.TRAVEL_PUBLISH: {
                        String orderId = jsonObject.getString("orderId");
                        if (!StringUtil.isBlank(orderId)) {
                            if (serviceType == ServiceTypes.ServiceType.CJC.getValue()) {
                            }
                            //显示订单提醒
                            if (serviceType == ServiceTypes.ServiceType.CQPC.getValue()) {
                                TravelOrderWeekRemind.getInstance().show(orderId);
                            }
                        }
                        break;
                    }

                    case MessageType.TRAVEL_CANCEL:
                        // The server's msg text is spoken when present, otherwise a fixed
                        // cancellation sentence.
                        String msg10010 = jsonObject.getString("msg");
                        if (StringUtil.isBlank(msg10010)) {
                            msg10010 = "乘客取消了一个订单";
                        }
                        //播报
                        BaiduTtsSpeakUtil.getInstance().speak(msg10010);
                        //移除订单
                        if (serviceType == ServiceTypes.ServiceType.CJC.getValue() || serviceType == ServiceTypes.ServiceType.CJHY.getValue()) {
                            TaskCenterCJC.getInstance().removeTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }
                        if (serviceType == ServiceTypes.ServiceType.CQPC.getValue()) {
                            TaskCenterCQPC.getInstance().removeTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }
                        break;

                    case MessageType.TRAVEL_REQUEST_FOR_CHANGE_REJECTED:
                        if(serviceType==ServiceTypes.ServiceType.CJC.getValue()||serviceType==ServiceTypes.ServiceType.CJHY.getValue()){
                            // Only CJC and CJHY handle a rejected change request, passing the
                            // dispatch id and its new dispatchState to the task center.
                            TaskCenterCJC.getInstance().rejectForChange(jsonObject.getString("drivingRecordId"),jsonObject.getString("dispatchId"),jsonObject.getInteger("dispatchState"));
                        }

                        break;

                    case MessageType.TRAVEL_DISPATCHED:
                        BaiduTtsSpeakUtil.getInstance().speak(SpeakConstants.NEW_ORDER);
                        // The toast appears only when the message actually has a msg key.
                        if (jsonObject.containsKey("msg")) {
                            ToastUtil.show(jsonObject.getString("msg"));
                        }

                        if (serviceType == ServiceTypes.ServiceType.CJC.getValue() || serviceType == ServiceTypes.ServiceType.CJHY.getValue()) {
                            // New dispatches are added to the task center matching serviceType,
                            // using the same drivingRecordId and orderId pair that removal uses.
                            TaskCenterCJC.getInstance().addTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }
                        if (serviceType == ServiceTypes.ServiceType.CQPC.getValue()) {
                            TaskCenterCQPC.getInstance().addTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }

                        break;

                    case MessageType.TRAVEL_DISPATCH_BACK:
                        if (jsonObject.containsKey("msg")) {
                            ToastUtil.show(getApplicationContext(), jsonObject.getString("msg"));
                        }

                        // A dispatcher recall is always spoken, then the order is removed exactly
                        // as for a passenger cancellation.
                        BaiduTtsSpeakUtil.getInstance().speak("调度撤回了一个订单");

                        if (serviceType == ServiceTypes.ServiceType.CJC.getValue() || serviceType == ServiceTypes.ServiceType.CJHY.getValue()) {
                            TaskCenterCJC.getInstance().removeTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }
                        if (serviceType == ServiceTypes.ServiceType.CQPC.getValue()) {
                            TaskCenterCQPC.getInstance().removeTask(jsonObject.getString("drivingRecordId"), jsonObject.getString("orderId"));
                        }
                        break;

                    case MessageType.TRAVEL_GET_ON_CAR:
                        //需要进行穿透的地方
                        FragmentParam fp1 = new FragmentParam(MessageType.TRAVEL_GET_ON_CAR, jsonObject);
                        MyApplication.instance().transferParam(CJCTaskExecuteFragment.class.getName(), fp1);
                        MyApplication.instance().transferParam(CqpcTaskExecuteFragment.class.getName(), fp1);

                        break;

                    case MessageType.TRAVEL_PAY_SUCCESS:
                        String orderId = jsonObject.getString("orderId");
                        // serviceType is read again here as an int, shadowing nothing but
                        // duplicating the captured value.
                        int serviceType1 = jsonObject.getInteger("serviceType");
                        String payState = jsonObject.getString("payState");
                        String endTel = jsonObject.getString("endTel");

                        // Only TRADE_FINISHED or TRADE_SUCCESS are acted on; any other payState
                        // falls through to break and does nothing.
                        if (payState.equals("TRADE_FINISHED") || payState.equals("TRADE_SUCCESS")) {
                            if (StringUtil.isBlank(endTel)) {
                                BaiduTtsSpeakUtil.getInstance().speak("您有一个乘客已经付款!");
                            } else {
                                // With endTel "1234", the spoken text is 乘客尾号"1234"已经付款!.
                                BaiduTtsSpeakUtil.getInstance().speak("乘客尾号\"" + endTel + "\"已经付款!");
                            }

                            //找到对应订单时只更新支付状态，不再转发
                            if (serviceType1 == ServiceTypes.ServiceType.CJC.getValue() || serviceType1 == ServiceTypes.ServiceType.CJHY.getValue()) {
                                for (TravelOrder travelOrder : TaskCenterCJC.getInstance().getUnfinishedTravelOrders()) {
                                    if (travelOrder.getId().equals(orderId)) {
                                        travelOrder.setPayState(payState);
                                        // The return leaves run() entirely, so a matched order
                                        // only gets its pay state updated and is not forwarded to
                                        // the fragments.
                                        return;
                                    }
                                }
                            }

                            if (serviceType1 == ServiceTypes.ServiceType.CQPC.getValue()) {
                                for (TravelOrder travelOrder : TaskCenterCQPC.getInstance().getUnfinishedTravelOrders()) {
                                    if (travelOrder.getId().equals(orderId)) {
                                        travelOrder.setPayState(payState);
                                        return;
                                    }
                                }
                            }

                            // Reached only when no unfinished order matched orderId. Example: a
                            // CJC payment for an id missing from getUnfinishedTravelOrders sends
                            // TRAVEL_PAY_SUCCESS to both fragments.
                            FragmentParam fp2 = new FragmentParam(MessageType.TRAVEL_PAY_SUCCESS, jsonObject);
                            MyApplication.instance().transferParam(CqpcTaskExecuteFragment.class.getName(), fp2);
                            MyApplication.instance().transferParam(CJCTaskExecuteFragment.class.getName(), fp2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onRelogin() {
        // Called by the WebSocket manager when it asks for a new login; the hop to the UI thread
        // precedes reLogin with cause "otherPhoneLogin", which clears auto-login and shows a
        // toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.instance().reLogin("otherPhoneLogin");
            }
        });
    }


    /**
     * 拦截Back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the activity
            // and its socket listeners stay alive; returning true consumes the key.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /******************绑定监护服务******************/
    //////////////////////////////////////////////////////////////////////////////////

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // isBound records a live binding so that unBind only calls unbindService after a
            // connection has happened, since unbinding an unbound connection throws.
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Volatile because the binding callback and unBind may read and write it at different times.
     */
    private volatile boolean isBound = false;

    private void bindService() {
        Intent intent = new Intent(this, WardService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private void unBind() {
        if (isBound) {
            Log.i(TAG, "BindService-->unBind()");
            unbindService(conn);
            // Reset so that a second unBind call does nothing.
            isBound = false;
        }
    }

    private boolean getIsRecover() {
        return getIntent().getBooleanExtra("isRecover", false);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /******************绑定Music播报服务******************/
    //////////////////////////////////////////////////////////////////////////////////
    private ServiceConnection musicSc = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MusicService.MyBinder myBinder = (MusicService.MyBinder) iBinder;
            musicService = myBinder.getService();
            musicService.playMusic();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };

    private void bindMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        bindService(intent, musicSc, Context.BIND_AUTO_CREATE);
    }

    private void unBindMusicService() {
        musicService.stopMusic();
        unbindService(musicSc);
    }

    private void startTaskTips() {
        // Shaking and looping speech continue until stopTaskTips is called.
        RemandUtil.getInstance().shakeStart(getApplicationContext());
        BaiduTtsSpeakUtil.getInstance().loopSpeak("你有新的订单，请注意查看！");
    }

    private void stopTaskTips() {
        RemandUtil.getInstance().shakeStop();
        // Stops both the shake and the looping speech that startTaskTips began.
        BaiduTtsSpeakUtil.getInstance().stop();
    }

    private void affirmAllTravelOrder(final String travelDispatchIds, final String travelOrderIds) {
        LoadingMini.getInstance().showLoading("正在提交数据...");
        Map<String, String> params = new HashMap<String, String>();
        // Only the dispatch ids are sent; travelOrderIds are kept to clear the local pending list
        // once the server accepts.
        params.put("dispatchIds", travelDispatchIds);
        RequestUtilV2.request(UrlMapping.CJC_dispatch_confirmDispatches(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity response) {
                LoadingMini.getInstance().hideLoading();
                if (response.isSuccess()) {
                    // On success, the dialog is closed, the reminders stopped, and the confirmed
                    // orders removed from the pending list.
                    taskDialog.dismiss();
                    stopTaskTips();
                    TaskCenterCJC.getInstance().clearNeedConfirmOrders(travelOrderIds);
                } else {
                    // A data-changed error shows a toast; any other failure only hides the loading
                    // view, leaving the dialog and reminders running.
                    if (response.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED) {
                        ToastUtil.show(MainActivity.this, "部分订单已被改派或取消");
                    }
                }
            }
        });
    }

    /**
     * 从后台重到前台时需要用此方法验证页面的切换
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras rather than
        // the first launch's.
        setIntent(intent);
        //登录拦截验证
        initFragment();
    }

    @Override
    protected void protectApp() {
        // Restarts the app through the splash screen and closes this activity.
        startActivity(new Intent(this, ActSplashScreen.class));
        finish();
    }

    /**
     * 判断是否跳转至登录页面
     */
    private void initFragment() {
        // No login response shows the login page and restores the socket if a re-login was
        // pending; otherwise the main page is shown unless the app status is online.
        if (BaseSettings.getInstance().getLoginResponse() == null) {//登录信息为空跳转至登录
            replaceContainerFrame(new LoginFragment());
            //设置重连参数
            ((MyApplication) MyApplication.instance()).reLoginConfigValue();
        } else {
            if (AppStatusManager.getInstance().getAppStatus() != AppStatusConstant.STATUS_ONLINE) {
                replaceContainerFrame(new MainFragment());
            }
        }
    }
}
