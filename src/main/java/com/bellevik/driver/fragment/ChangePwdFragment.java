/*
 * Password-change screen. onCreateView inflates the layout and wires the ViewChangePwd submit
 * callback, then returns the superclass's view. onActivityCreated installs that layout as content
 * and sets up the title bar. obtainData only reveals the content, since nothing needs loading. On
 * submit, the three password fields are posted to UrlMapping.UPDATE_PASSWORD(). On success,
 * auto-login is switched off in the cached login entity and the screen closes; on failure, the
 * server's message is shown.
 */
package com.bellevik.driver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellevik.driver.MyApplication;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.view.ViewChangePwd;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码片段
 */
public class ChangePwdFragment extends ProgressTitleFragmentEx {

    View rootView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and is not returned here. It is placed later
        // through setContentView in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_change_pwd, null);

        initView();

        // The superclass's container view is returned, not rootView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The content and the title bar are set before the superclass's onActivityCreated runs.
        setContentView(rootView);
        initTitleBar();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        setContentShown(true);
    }

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // The left title button acts as back. The right button has no action.
        titlebar.setTitleText("修改密码", -1, 0);
        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * 提交
     */
    private void initView() {
        ViewChangePwd viewChangePwd = (ViewChangePwd) rootView.findViewById(R.id.viewChangePwd);

        viewChangePwd.setOnChangeClickLisenter(new ViewChangePwd.OnChangeClickInterface() {
            @Override
            public void onChangeClick(String oldPwd, String newPwd, String newPwd2) {
                // The loading dialog is hidden in the response callback, in both the success and
                // the failure branch.
                LoadingMini.getInstance().showLoading("正在提交数据...");
                Map<String, String> param = new HashMap<>();
                param.put("oldPwd", oldPwd);
                // The view's second and third values go out as newPwd1 and newPwd2. No check that
                // they match is made in this class.
                param.put("newPwd1", newPwd);
                param.put("newPwd2", newPwd2);
                RequestUtilV2.request(UrlMapping.UPDATE_PASSWORD(),
                        param, new RequestOnceV2.ResponseListener() {
                            @Override
                            public void onResponse(ResponseEntity responseEntity) {
                                // On failure, the message from the server response is shown, and
                                // the screen stays open so the user can retry.
                                if (responseEntity.isSuccess()) {
                                    ToastUtil.show(MyApplication.getAppContext(),
                                            "密码修改成功，下次登录请输入新密码");
                                    //关闭自动登录并写回缓存
                                    LoginResponse passport = BaseSettings.getInstance().getLoginResponse();
                                    LoginEntity loginEntity = passport.getLoginEntity();

                                    // Auto-login is switched off and the entity is written back
                                    // through CacheUtil.setLoginCache. This matches the toast,
                                    // which asks for the new password at the next login.
                                    loginEntity.setAutoLogin(false);
                                    CacheUtil.setLoginCache(loginEntity);

                                    //关闭当前界面
                                    getActivity().onBackPressed();
                                } else {
                                    ToastUtil.show(MyApplication.getAppContext(), responseEntity.getMsg());
                                }
                                LoadingMini.getInstance().hideLoading();
                            }
                        });
            }
        });
    }
}
