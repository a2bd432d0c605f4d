/*
 * Runs one shared AMap location tracker: a Handler timer asks the client for a single fix every
 * curInterval milliseconds, and each result goes out to the registered LocationChangeListener
 * objects. startLocation sets the client up in one-shot mode and posts the first tick, and each
 * tick calls locationOnce and re-posts itself through locationLoop, so the rate is set here and
 * not by AMap. onLocationChanged keeps the last fix and address, caches the coordinates and fires
 * onCityChange when the adcode changes, while a separate orientation listener pushes heading
 * changes. Once an address is known, ticks switch to fixes without address until
 * locationOnceWithAddress clears it. onStateChange slows the timer to 30 s in the background and
 * restores it in the foreground.
 */
package com.jalvivik.aframework.vendor.amap;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.amap.util.LocationCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton that drives periodic single-shot AMap fixes through a Handler and pushes location,
 * heading and city changes to registered listeners. forceStart stops the running client and
 * orientation listener before it creates new ones.
 */
public class CFLocation implements AMapLocationListener, BaseApplication.StateChangeListener {
    private static final String TAG = CFLocation.class.getSimpleName();

    private static CFLocation ourInstance = null;

    //应用内侦听listener
    private volatile ArrayList<LocationChangeListener> mListeners = new ArrayList<>();

    //定位频率(毫秒)
    private int curInterval = 5 * 1000;

    //上次定位频率(毫秒)
    private int beforeInterval = 5 * 1000;

    //旋转角度
    private int curRotateAngle = 0;

    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient = null;

    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    //是否启动
    private volatile boolean isStart = false;

    //是否正在执行
    private volatile boolean _excuting = false;

    //最后一次定位点
    private AMapLocation _lastLocation = null;

    //最后一次地址对象
    private Address _lastAddress = null;

    //定时调度区域
    private Runnable mRunnale = null;
    private Handler mhandler = null;

    //方向侦听区域
    private CFOrientationListener mCFOrientationListener;

    /**
     * Creates the instance on the first call and returns that same object afterwards; onDestory
     * does not clear it, so later callers get the torn-down object back, and start or forceStart
     * must bring it up again.
     */
    public static CFLocation getInstance() {
        if (ourInstance == null) {
            ourInstance = new CFLocation();
        }

        return ourInstance;
    }

    /**
     * 添加侦听
     *
     * @param listener LocationChangeListener
     */
    public void addListener(LocationChangeListener listener) {
        // The contains check keeps each listener registered only once, so it is notified once per
        // event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 删除侦听
     *
     * @param listener LocationChangeListener
     */
    public void removeListener(LocationChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 删除所有侦听
     */
    public void removeAllListener() {
        mListeners.clear();
    }

    /**
     * 启动
     */
    public void start() {
        // The guard makes repeated calls do nothing; only onDestory sets isStart back to false.
        if (!isStart) {
            this.isStart = true;
            startLocation();
            startOrientationListener();
        }
    }

    /**
     * 强制启动
     */
    public void forceStart() {
        // Unlike start, this skips the isStart guard and builds a fresh client and orientation
        // listener every call, after stopping the running ones.
        if (isStart) {
            // The pending tick is removed before the client is stopped because startLocation
            // replaces both the Handler and the Runnable, and a tick still queued on the old
            // Handler could no longer be removed afterwards.
            stopLocationLoop();
            mlocationClient.stopLocation();
            mCFOrientationListener.stop();
        }
        this.isStart = true;
        startLocation();
        startOrientationListener();
    }

    //异步获取定位结果
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is the success case; any other code is only logged and leaves the last
            // location, the address and the listeners untouched.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                Log.w(TAG, "定位成功," + aMapLocation.toString());

                // Stored before the listeners run, so getLastKnownLocation called inside a
                // callback already returns this fix.
                _lastLocation = aMapLocation;

                //缓存定位点
                LocationCacheUtil.setLocationCache(BaseApplication.getAppContext(), aMapLocation.getLatitude(), aMapLocation.getLongitude());

                LatLng point = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (mListeners.size() > 0) {
                    for (LocationChangeListener listener : mListeners) {
                        // The angle passed here is the last heading from the orientation listener;
                        // it stays 0 until the first sensor reading arrives.
                        listener.onLocationChange(point, curRotateAngle);
                    }
                }
                //取出真实定位城市
                if (!StringUtil.isBlank(aMapLocation.getAdCode())) {
                    if (_lastAddress == null) {
                        _lastAddress = new Address();
                    }
                    // The old adcode is read before it is overwritten because the comparison below
                    // needs it; for example old "110105" and new "110105" fires nothing, while a
                    // freshly created Address has a null code and so always fires.
                    String lastAdCode = _lastAddress.getAdCode();
                    _lastAddress.setAdCode(aMapLocation.getAdCode());
                    _lastAddress.setCity(aMapLocation.getCity());
                    _lastAddress.setCityCode(aMapLocation.getCityCode());
                    _lastAddress.setDistrict(aMapLocation.getDistrict());
                    _lastAddress.setProvince(aMapLocation.getProvince());
                    _lastAddress.setSpeed(aMapLocation.getSpeed());
                    _lastAddress.setAccuracy(aMapLocation.getAccuracy());

                    //城市发生变化
                    if ((lastAdCode == null || !lastAdCode.equals(aMapLocation.getAdCode())) && mListeners.size() > 0) {
                        for (LocationChangeListener listener : mListeners) {
                            listener.onCityChange(_lastAddress);
                        }
                    }
                }
            } else {
                Log.w(TAG, "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                Log.w(TAG, "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getLocationDetail());
            }
        } else {
            Log.w(TAG, "定位失败");
        }
    }

    //启动方向侦听
    private void startOrientationListener() {
        // Each call builds a new orientation listener; forceStart stops the previous one first,
        // and start runs this only once.
        mCFOrientationListener = new CFOrientationListener(BaseApplication.getAppContext());
        mCFOrientationListener.setOnOrientationListener(new CFOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // Converts the sensor value into the rotation passed to listeners, for example x =
                // 90 gives 270 and x = 0 gives 360.
                curRotateAngle = 360 - (int) x;
                if (mListeners.size() > 0) {
                    for (LocationChangeListener mListener : mListeners) {
                        mListener.onRotateAngleChange(curRotateAngle);
                    }
                }
            }
        });
        mCFOrientationListener.start();
    }

    //开启GPS定位
    private void startLocation() {
        //初始化定位
        mlocationClient = new AMapLocationClient(BaseApplication.getAppContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位缓冲
        mLocationOption.setLocationCacheEnable(false);
        //设定获取地址信息
        mLocationOption.setNeedAddress(true);
        //设置退出时是否结束进程
        mLocationOption.setKillProcess(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

        // Each tick requests one fix and then re-posts itself, which gives the repeating schedule;
        // _excuting skips a tick that starts while another is still inside run.
        mRunnale = new Runnable() {
            @Override
            public void run() {
                if (!_excuting) {
                    _excuting = true;
                    locationOnce();
                    locationLoop();
                    _excuting = false;
                }
            }
        };

        // new Handler() binds to the Looper of the thread that calls start, so that thread needs
        // one; every tick, and with it locationOnce and the re-post, runs on that thread.
        mhandler = new Handler();
        //先定位一次: once the handler exists, as with an address known from before onDestory it
        // restarts the loop without address.
        locationOnce();
        // The first fix is requested at once, and the next one comes after curInterval.
        locationLoop();
    }

    //定时获取定位结果
    private void locationLoop() {
        // Removing before posting keeps at most one pending tick, so each call restarts the
        // countdown instead of stacking extra ticks.
        mhandler.removeCallbacks(mRunnale);
        mhandler.postDelayed(mRunnale, curInterval);
    }

    //停止获取定位结果
    private void stopLocationLoop() {
        mhandler.removeCallbacks(mRunnale);
    }


    //强制定位一次
    public void forceLocation() {
        // When running, this asks for one extra fix without touching the timer; otherwise start
        // requests the first fix itself.
        if (isStart) {
            mlocationClient.startLocation();
        } else {
            start();
        }
    }

    //获取定位一次
    private void locationOnce() {
        // Nothing happens until start has run, so a tick that fires after onDestory does no work.
        if (isStart) {
            //判断是否获取地址
            if (_lastAddress == null) {
                //开启定位
                mlocationClient.startLocation();
            } else {
                //切换为不带地址定位
                if (mLocationOption.isNeedAddress()) {
                    // The option is changed with the timer and client stopped, then the timer is
                    // re-posted so the next tick counts from now; this switch happens once, the
                    // first time an address is already known.
                    stopLocationLoop();
                    mlocationClient.stopLocation();
                    mLocationOption.setNeedAddress(false);
                    mlocationClient.setLocationOption(mLocationOption);
                    locationLoop();
                }
                //强制刷新
                mlocationClient.startLocation();
            }
        }
    }

    //获取定位一次（带地址）
    public void locationOnceWithAddress() {
        // Only acts while started; when the option already asks for addresses it just requests one
        // more fix.
        if (isStart) {
            //判断是否获取地址
            if (!mLocationOption.isNeedAddress()) {
                //修改定位选项
                stopLocationLoop();
                mlocationClient.stopLocation();
                mLocationOption.setNeedAddress(true);
                mlocationClient.setLocationOption(mLocationOption);
                //复位lastAddress，改由定位状态改变触发
                _lastAddress = null;
                locationLoop();
            }

            //开启定位(可能造成最后一次location为不带地址)
            mlocationClient.startLocation();
        }
    }

    //改变定位模式
    public void changeSenseMode(SenseMode senseMode) {
        // beforeInterval is saved even when the new mode has the same value, because onStateChange
        // reads it to decide what to restore.
        beforeInterval = curInterval;

        // Each of the six modes maps to its interval in milliseconds; while started, the change is
        // applied at once by re-posting the timer and requesting a fix.
        switch (senseMode) {
            case MODE_2S:
                curInterval = 2000;
                break;
            case MODE_5S:
                curInterval = 5000;
                break;
            case MODE_10S:
                curInterval = 10000;
                break;
            case MODE_30S:
                curInterval = 30000;
                break;
            case MODE_60S:
                curInterval = 60000;
                break;
            case MODE_120S:
                curInterval = 120000;
                break;
        }

        //有效状态下改频生效
        if (isStart) {
            //重新获取定位调度
            locationLoop();

            //强制刷新定位
            locationOnce();
        }
    }

    //改变定位时间间隔
    public void changeInterval(int interval) {
        // Values below 2000 are ignored, leaving both intervals unchanged; 2000 is the same floor
        // as MODE_2S.
        if (interval >= 2000) {
            beforeInterval = curInterval;
            curInterval = interval;

            if (isStart) {
                //重新获取定位调度
                locationLoop();

                //强制刷新定位
                locationOnce();
            }
        }
    }

    //获取当前定位频率
    public int getCurInterval() {
        return this.curInterval;
    }

    //获取上次定位频率
    public int getBeforeInterval() {
        return this.beforeInterval;
    }

    //获取当前旋转角度
    public int getLastKnownRotateAngle() {
        return this.curRotateAngle;
    }

    //获取最后一次位置
    public AMapLocation getLastKnownLocation() {
        return this._lastLocation;
    }

    //获取上次位置（如没有获取到返回缓存位置）
    public LatLng getLastKnownLatLng() {
        // Before the first fix of this run this returns the cached coordinates instead of null.
        return _lastLocation == null ? LocationCacheUtil.getLocationCache(BaseApplication.getAppContext()) : new LatLng(_lastLocation.getLatitude(), _lastLocation.getLongitude());
    }

    //获取上次地址
    public Address getLastAddress() {
        return this._lastAddress;
    }

    //生命周期管理
    public void onDestory() {
        // Only listeners, sensor, client and timer are released; _lastLocation, _lastAddress and
        // both intervals survive, so a later start reuses them.
        mListeners.clear();

        // The null checks let onDestory run before start, or twice in a row.
        if (mCFOrientationListener != null) {
            mCFOrientationListener.stop();
        }
        mCFOrientationListener = null;

        //销毁定位客户端，同时销毁本地定位服务。
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

        if (mhandler != null) {
            mhandler.removeCallbacks(mRunnale);
        }
        mhandler = null;

        isStart = false;
    }

    /**
     * 定位改变侦听
     */
    public interface LocationChangeListener {
        //位置改变侦听
        void onLocationChange(LatLng latLng, int rotate);

        //旋转角度变化侦听
        void onRotateAngleChange(int rotate);

        //城市变化侦听
        void onCityChange(Address address);
    }

    /**
     * 定位频率（单位为毫秒）
     */
    public enum SenseMode {
        MODE_2S, MODE_5S, MODE_10S, MODE_30S, MODE_60S, MODE_120S;
    }

    /*********
     * 进入后台,
     * 设置定位模式为30秒，退回前台恢复，如前次设置小于5秒，恢复前次设置，
     * 否则恢复为5秒
     *
     * @param isBackground true-切换到后台模式
     */
    @Override
    public void onStateChange(boolean isBackground) {
        if (isBackground) {
            //切换到后台模式
            changeSenseMode(CFLocation.SenseMode.MODE_30S);
        } else {
            // Restores a fast interval set before going to the background and otherwise uses 5 s;
            // for example 2000 before the background stays 2000 in the foreground, while 10000
            // comes back as 5000.
            if (beforeInterval < 5000) {
                changeInterval(beforeInterval);
            } else {
                changeSenseMode(CFLocation.SenseMode.MODE_5S);
            }
        }
    }

    /**
     * 启动状态监控
     */
    public void startStateMonitor() {
        // onStateChange only receives background and foreground switches after this registration.
        BaseApplication.instance().addListener(this);
    }

    //保存日志
    private String saveLocationToFile(AMapLocation amapLocation) {
        // Builds one record with the time, error code, detail and, when the adcode is not null,
        // the adcode and coordinates, then appends it to location.log.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        StringBuffer sb = new StringBuffer();
        String txtName = null;

        // 获取当前时间
        String time = formatter.format(new Date());

        if (amapLocation != null) {
            sb.append("时间：" + time).append("\n");
            sb.append("错误码：" + amapLocation.getErrorCode() + "----" + amapLocation.getErrorInfo()).append("\n");
            sb.append("详情：" + amapLocation.getLocationDetail()).append("\n");
            if (amapLocation.getAdCode() != null) {
                sb.append("位置信息：" + amapLocation.getAdCode() + " " + amapLocation.getLongitude() + "," + amapLocation.getLatitude())
                        .append("\n\n\n");
            }
        }
        try {
            txtName = "location.log";

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String pathName = "/sdcard/crash/";
                String fileName = pathName + txtName;

                File path = new File(pathName);
                if (!path.exists()) {
                    path.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(fileName, true);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            // The file name is returned even when storage is not mounted and nothing was written;
            // null comes back only when writing throws.
            return txtName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }
}
