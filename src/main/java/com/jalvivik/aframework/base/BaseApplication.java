/*
 * Application subclass that sets up process-wide services at startup and holds shared state that
 * other code reaches through the static instance. onCreate stores the instance and registers
 * lifecycle callbacks that track activities and count the started ones. It then installs a cookie
 * manager, sets up toast and image-pipeline config, the crash handler and dev mode, and reads the
 * initial network state. The class also keeps a tag-keyed map of fragment parameter listeners
 * guarded by a read-write lock, and a list of foreground/background listeners fired when the
 * started-activity count crosses zero. It also keeps a lazily filled set of client info headers
 * that are merged into outgoing requests.
 */
package com.jalvivik.aframework.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.config.ConfigUtils;
import com.jalvivik.aframework.util.AppUtil;
import com.jalvivik.aframework.util.ChanelUtil;
import com.jalvivik.aframework.util.DeviceUtil;
import com.jalvivik.aframework.vendor.fresco.Phoenix;
import com.jalvivik.aframework.vendor.fresco.config.PhoenixConfig;
import com.jalvivik.aframework.vendor.network.ClientType;
import com.jalvivik.aframework.vendor.network.cookie.PersistentCookieStore;
import com.jalvivik.aframework.util.NetUtils;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;
import com.jalvivik.aframework.xbase.XDroidConf;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BaseApplication extends Application {

    /**
     * Set in onCreate, so instance() returns null before then, and getAppContext must not be
     * called before onCreate.
     */
    private static BaseApplication instance;
    private CookieManager manager;
    private Map<String, String> infoHeaders = new HashMap<>();
    public static int mNetWorkState;
    /**
     * Number of activities that are started but not yet stopped. Going from 0 to 1 signals
     * foreground, and going from 1 to 0 signals background.
     */
    public int count = 0;

    // 按fragment id保存接收参数的监听
    private HashMap<String, TransferParamListener> hashMapListener = new HashMap<>();
    /**
     * Guards hashMapListener: registration takes the write lock and dispatch takes the read lock,
     * so several threads can dispatch at once while registration waits.
     */
    final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private volatile ArrayList<StateChangeListener> mStateChangeListener = new ArrayList<>();

    public interface TransferParamListener {
        void onTransferParam(FragmentParam param);
    }

    public static BaseApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only a start that finds count at zero reports background=false. For example,
                // opening A and then B fires once, on A.
                if (count == 0 && mStateChangeListener.size() > 0) {
                    for (StateChangeListener listener : mStateChangeListener) {
                        listener.onStateChange(false);
                    }
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                count--;
                // With A and B started, stopping B leaves count at 1 and fires nothing; stopping A
                // brings it to 0 and reports background=true.
                if (count == 0 && mStateChangeListener.size() > 0) {
                    for (StateChangeListener listener : mStateChangeListener) {
                        listener.onStateChange(true);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MyActivityManager.getInstance().removeActivity(activity);
            }

        });
        // The cookie handler is installed first, so it is the default before the later init steps
        // run.
        initCookie();
        initConfig();
        initData();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate executes.
        MultiDex.install(this);
    }

    private void initConfig() {

        ToastyUtil.initConfigToasty();

        Phoenix.init(this, PhoenixConfig.get(this).getImagePipelineConfig());

        // If the properties file fails to load, neither the crash handler nor dev mode is set.
        // Otherwise dev mode is off only when developMode is exactly "rel", and any other value
        // turns it on.
        Properties prop = ConfigUtils.loadConfig(getAppContext(), "config/baseConfig.properties");
        if (prop != null) {
            String developMode = prop.getProperty("developMode");
            CrashHandler.getInstance().init();
            if (developMode.equals("rel")) {
                XDroidConf.devMode(false);
            } else {
                XDroidConf.devMode(true);
            }
        }
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    private void initCookie() {
        // Initialize session management
        manager = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ALL);
        // Makes this manager the process-wide cookie handler for java.net HTTP connections, and
        // ACCEPT_ALL stores cookies from any host.
        CookieHandler.setDefault(manager);
    }

    private void initData() {
        mNetWorkState = NetUtils.getNetworkState(getApplicationContext());
    }

    /**
     * Clears every stored cookie; does nothing if initCookie has not run.
     */
    public void removeAllCookie() {
        if (manager != null) {
            manager.getCookieStore().removeAll();
        }
    }

    public final void checkSessionCookie(Map<String, String> responseHeaders, String url) {
        if (responseHeaders.containsKey("Set-Cookie")) {

        }
    }

    /**
     * The info headers are computed on the first call and then reused. Each call copies them into
     * requestHeaders, overwriting any keys with the same names.
     */
    public final void addSessionCookieAndUserHeaders(Map<String, String> requestHeaders, String url) {
        if (infoHeaders.isEmpty()) {
            infoHeaders.put("version", AppUtil.getVersion(instance.getApplicationContext()));
            infoHeaders.put("packageName", instance.getApplicationContext().getPackageName());
            infoHeaders.put("deviceId", DeviceUtil.getDeviceId(instance.getApplicationContext()));
            infoHeaders.put("clientType", ClientType.ANDROID);
            infoHeaders.put("chanel", ChanelUtil.getChannel(instance.getApplicationContext()));
        }
        requestHeaders.putAll(infoHeaders);
    }

    public void setTransferParamListener(String tag, TransferParamListener listener) {
        rwl.writeLock().lock();
        try {
            hashMapListener.put(tag, listener);
        } finally {
            rwl.writeLock().unlock();
        }
    }

    public void removeTransferParamListener(String tag) {
        rwl.writeLock().lock();
        try {
            hashMapListener.remove(tag);
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * Delivers the parameter to the listener registered under fragmentTag, and ignores unknown
     * tags. The listener runs while the read lock is held, and ReentrantReadWriteLock cannot
     * upgrade a read lock to a write lock. So a listener that calls
     * set/removeTransferParamListener on the same thread blocks.
     */
    public void transferParam(String fragmentTag, FragmentParam param) {
        rwl.readLock().lock();
        try {
            if (hashMapListener.containsKey(fragmentTag)) {
                hashMapListener.get(fragmentTag).onTransferParam(param);
            }
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * Calls every registered listener under the read lock, and the same-thread registration rule
     * from transferParam applies here too.
     */
    public void transferParamToAll(FragmentParam param) {
        rwl.readLock().lock();
        try {
            Iterator<Map.Entry<String, TransferParamListener>> iterator = hashMapListener.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TransferParamListener> entry = iterator.next();
                entry.getValue().onTransferParam(param);
            }
        } finally {
            rwl.readLock().unlock();
        }
    }

    /**
     * 提供公共方法，用于定义全局 credence 过期后所需的处理方法。
     *
     */
    public void reLogin(String why) {
    }

    public interface StateChangeListener {
        void onStateChange(boolean background);
    }


    /**
     * Duplicates, as judged by equals, are skipped, so a listener is notified once per transition.
     */
    public void addListener(StateChangeListener listener) {
        if (!mStateChangeListener.contains(listener)) {
            mStateChangeListener.add(listener);
        }
    }

    public void removeListener(StateChangeListener listener) {
        mStateChangeListener.remove(listener);
    }

    public void removeAllListener() {
        mStateChangeListener.clear();
    }

    /**
     * Returns the live map, which stays empty until addSessionCookieAndUserHeaders first runs.
     */
    public Map<String, String> getInfoHeaders() {
        return infoHeaders;
    }


}
