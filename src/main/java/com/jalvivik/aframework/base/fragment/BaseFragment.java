package com.jalvivik.aframework.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app fragments. A fragment receives BaseApplication.transferParam messages addressed
 * to its class name once it calls {@link #setTransferParamListener()}, and EventBus messages while
 * it exists. {@link #jump(Bundle)} opens another fragment in the activity's container.
 */
public class BaseFragment extends Fragment implements BaseApplication.TransferParamListener {

    private boolean transferParamListening = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's lifetime, not its view's. A fragment hidden under a jump
        // still receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The flag keeps onDestroy from removing a class-name registration this instance never
        // made.
        if (transferParamListening) {
            getBaseApplication().removeTransferParamListener(getClass().getName());
            transferParamListening = false;
        }
        super.onDestroy();
    }

    /**
     * 以类名注册，接收transferParam发给本类的参数，onDestroy时注销
     */
    public void setTransferParamListener() {
        getBaseApplication().setTransferParamListener(getClass().getName(), this);
        transferParamListening = true;
    }

    @Override
    public void onTransferParam(FragmentParam param) {
    }

    /**
     * 接收EventBus发出的FragmentParam；子类覆盖时不需要再加注解
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessageEvent(FragmentParam event) {
    }

    public BaseActivity getBaseActivity() {
        // Null before attach and after detach. The cast fails if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public BaseApplication getBaseApplication() {
        return BaseApplication.instance();
    }

    /**
     * Id of the activity's fragment container (see BaseActivity), the "layoutId" of a jump.
     */
    public int getContainerResourcesId() {
        return R.id.base_container;
    }

    /**
     * Opens the fragment named by "fragmentName" in the container "layoutId", with the bundle as
     * its arguments. The page shown there is hidden and comes back when the new one is popped
     * (back).
     */
    public void jump(Bundle bundle) {
        // "fragmentName" must be a full Fragment class name with a public no-argument constructor,
        // or Fragment.instantiate throws.
        String fragmentName = bundle.getString("fragmentName");
        // 0 when the bundle has no "layoutId".
        int layoutId = bundle.getInt("layoutId");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = Fragment.instantiate(getActivity(), fragmentName, bundle);
        Fragment current = fragmentManager.findFragmentById(layoutId);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding instead of replacing keeps the current page's view and state, so popping shows it
        // as it was.
        if (current != null) {
            transaction.hide(current);
        }
        // Committed asynchronously: jump runs inside transferParam, which holds the listener
        // lock that the new fragment needs to register itself.
        transaction.add(layoutId, fragment, fragmentName).addToBackStack(fragmentName).commitAllowingStateLoss();
    }
}
