package com.jalvivik.aframework.base.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.vendor.amc_hybrid.ex.BaseEx;
import com.jalvivik.aframework.vendor.amc_hybrid.ex.JsBridgeMixer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app screens. Its content view is one fragment container (R.id.base_container), which
 * {@link #replaceContainerFrame(Fragment)} fills and BaseFragment.getContainerResourcesId() names.
 * It receives {@link FragmentParam} messages from EventBus while it exists, and calls
 * {@link #protectApp()} when the system recreates it in a process that was killed.
 */
public class BaseActivity extends AmcBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Registered in onCreate and unregistered in onDestroy, so FragmentParam events reach this
        // screen for its whole lifetime. EventBus needs at least one @Subscribe method on the
        // class to register it, which onReceiveMessageEvent provides.
        EventBus.getDefault().register(this);
        // The status is still the initial -1 only when this screen comes back in a new process
        // without the splash screen having run.
        if (AppStatusManager.getInstance().getAppStatus() == AppStatusConstant.STATUS_FORCE_KILLED) {
            protectApp();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 进程被杀后恢复时调用：默认从启动页重新开始
     */
    protected void protectApp() {
        // The launch intent starts the app over from its launcher screen. finish() drops this
        // screen, which the system restored without the process state it relied on.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }

    /**
     * 用fragment替换整个容器，之前跳转入栈的页面一并清除
     */
    public void replaceContainerFrame(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping after onSaveInstanceState throws IllegalStateException, so the clear is skipped
        // then. A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once.
        if (fragmentManager.getBackStackEntryCount() > 0 && !fragmentManager.isStateSaved()) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Allowing state loss lets the replace go through after the state is saved. The change is
        // then lost if the activity is recreated.
        fragmentManager.beginTransaction().replace(R.id.base_container, fragment).commitAllowingStateLoss();
    }

    /**
     * 把相机、相册和裁剪的结果交给登记了这个 requestCode 的 H5 扩展（UploadImgEx）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extension is removed whatever the result, so a cancelled pick leaves nothing
        // registered. "type" carries the request code so the extension can tell which action
        // answered.
        BaseEx baseEx = JsBridgeMixer.getInstance().removeBaseEx(String.valueOf(requestCode));
        if (baseEx != null && resultCode == RESULT_OK) {
            JSONObject result = new JSONObject();
            result.put("type", requestCode);
            result.put("data", data);
            baseEx.executeTask(result);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarTintResource(int colorRes) {
        // setStatusBarColor exists from API 21. The flag makes the window paint the bar
        // background, without which the color would not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * 退出应用前调用（MyActivityManager.AppExit）
     */
    public void beforeExitDo() {
    }

    /**
     * 接收EventBus发出的FragmentParam；子类覆盖时不需要再加注解
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(FragmentParam event) {
    }
}
