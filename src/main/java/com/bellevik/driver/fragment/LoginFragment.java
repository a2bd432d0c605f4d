/*
 * Shows the driver login screen and runs the sign-in sequence that ends on the main screen. A
 * login click with a non-empty account and password goes to login, which first calls loadModule
 * when no valid module is set; loadModule fetches the module name and then calls login again. A
 * successful LoginUtil.login goes to loginSuccess, which picks a tenant either directly or through
 * a TenantSelectDialog and then calls LoginUtil.selectTenant. selectTenantSuccess stores the
 * driver, starts location uploads and swaps in MainFragment. The loading indicator shown by login
 * is hidden by the callback that finishes each request.
 */
package com.bellevik.driver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.MyApplication;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.driver.view.ViewLogin;
import com.bellevik.driver.work.UploadDriverLocation;
import com.bellevik.res_framework.model.Driver;
import com.bellevik.res_framework.model.Tenant;
import com.bellevik.res_framework.widget.tenant.TenantSelectDialog;
import com.jalvivik.aframework.base.AppStatusConstant;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.fragment.ProgressFragmentEx;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.config.BaseUrlMapping;
import com.jalvivik.aframework.config.CacheUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.vendor.network.login.LoginEntity;
import com.jalvivik.aframework.vendor.network.login.LoginResponse;
import com.jalvivik.aframework.vendor.network.login.LoginUtil;
import com.jalvivik.aframework.vendor.network.login.UserSubAccount;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends ProgressFragmentEx {
    /**
     * Inflated in onCreateView and only attached in onActivityCreated, so onCreateView must run
     * before onActivityCreated.
     */
    View rootView;

    public LoginFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the view that is returned comes from the base class, and
        // rootView becomes its content later.
        rootView = inflater.inflate(R.layout.fragment_login, null);
        // Marks the app status as offline before the login screen shows.
        AppStatusManager.getInstance().setAppStatus(AppStatusConstant.STATUS_OFFLINE);
        // initView runs before the view is returned, so the login listener and the cached account
        // are in place before the screen is shown.
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Content is set before the base class's onActivityCreated runs, so the base class already
        // holds rootView when it continues.
        setContentView(rootView);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        // Nothing is loaded for this screen; the content is simply revealed.
        setContentShown(true);
    }

    private void initView() {
        ViewLogin viewLogin = (ViewLogin) rootView.findViewById(R.id.viewLogin);
        viewLogin.setOnLoginClickLisenter(new ViewLogin.OnLoginClickInterface() {
            @Override
            public void onLoginClick(String account, String pwd, boolean autoLogin) {
                // Validation is done in order: an empty or null account shows a toast and stops;
                // otherwise an empty password does the same; login runs only when both are
                // present.
                if (StringUtil.IsEmptyOrNullString(account)) {
                    ToastUtil.show(getContext(), "请输入账号");

                } else if (StringUtil.IsEmptyOrNullString(pwd)) {
                    ToastUtil.show(getContext(), "请输入密码");
                } else {
                    login(account, pwd, autoLogin);
                }
            }
        });

        // Pre-fills only the account from the cached login, using "" when the cached user name is
        // null; with no cache the field is left as it is.
        LoginEntity loginEntity = CacheUtil.getLoginCache();
        if (loginEntity != null) {
            viewLogin.setAccount(loginEntity.getUserName() == null ? "" : loginEntity.getUserName());
        }
    }

    /**
     * Branches on the number of sub-accounts: none shows an error and stops there, exactly one is
     * chosen with no prompt, and two or more open a dialog. For example, three sub-accounts
     * produce a dialog listing three tenants.
     */
    private void loginSuccess(final LoginResponse response) {
        if (response.getUser().getSubAccounts().isEmpty()) {
            ToastyUtil.showError("你还没有绑定服务商");

        } else if (response.getUser().getSubAccounts().size() == 1) {
            // The tenant id is written into the response's login entity, and that same entity is
            // what selectTenant receives.
            response.getLoginEntity().setTenantId(response.getUser().getSubAccounts().get(0).getTenantId());
            LoginUtil.selectTenant(getContext(), new LoginUtil.LoginListener() {
                @Override
                public void onLoginResult(LoginResponse response) {
                    // On failure the server tip is shown and the driver stays on the login screen.
                    if (response.isSuccess()) {

                        selectTenantSuccess(response);
                    } else {
                        ToastUtil.showLong(response.getTip());
                    }
                }
            }, response.getLoginEntity());


        } else {
            //选择租户
            TenantSelectDialog selectDialog = new TenantSelectDialog();
            // Each sub-account becomes one Tenant carrying only its name and id, in the same order
            // as the response lists them.
            List<Tenant> tenants = new ArrayList<>();
            for (UserSubAccount item : response.getUser().getSubAccounts()) {
                Tenant tenant = new Tenant();
                tenant.setName(item.getTenantName());
                tenant.setTenantId(item.getTenantId());
                tenants.add(tenant);
            }
            selectDialog.show(tenants, new TenantSelectDialog.TenantSelectInterface() {
                @Override
                public void onTenantSelect(Tenant tenant) {
                    // The picked tenant's id replaces any earlier one on the entity before the
                    // tenant request is sent.
                    response.getLoginEntity().setTenantId(tenant.getTenantId());
                    LoginUtil.selectTenant(getContext(), new LoginUtil.LoginListener() {
                        @Override
                        public void onLoginResult(LoginResponse response) {
                            // Same handling as the single-tenant case: success moves on, failure
                            // shows the tip.
                            if (response.isSuccess()) {

                                selectTenantSuccess(response);
                            } else {
                                ToastUtil.showLong(response.getTip());

                            }
                        }
                    }, response.getLoginEntity());
                }
            });

        }
    }


    private void selectTenantSuccess(final LoginResponse response) {
        // The driver is stored before location uploading starts and before MainFragment replaces
        // this screen.
        Settings.getInstance().setDriver(response.pareUserInfoToObject(Driver.class));

        //上传司机位置
        UploadDriverLocation.getInstance().start();

        getBaseActivity().replaceContainerFrame(new MainFragment());
        // The relogin flag is cleared only after the main screen has been put in place.
        MyApplication.isRelogin = false;
    }

    /**
     * 登入
     *
     * @param account
     * @param pwd
     */
    private void login(final String account, final String pwd, final boolean autoLogin) {
        // The indicator is shown on every call, including the second call made from loadModule,
        // whose callback hid it first.
        LoadingMini.getInstance().showLoading("正在登陆...");
        // On a first login with no valid module, loadModule registers the fetched name and calls
        // login again; the second pass builds the entity only if validModule then reports true.
        if (!BaseSettings.getInstance().validModule()) {
            loadModule(account, pwd, autoLogin);

        } else {

            // Both the login URL and the tenant-selection URL are taken from BaseUrlMapping when
            // the entity is built.
            LoginEntity loginEntity = new LoginEntity(account, pwd, "",
                    BaseUrlMapping.URL_LOGIN(), "driver", "driver");
            loginEntity.setSelectTenantUrl(BaseUrlMapping.selectTenantUrl());
            LoginUtil.login(getContext(), new LoginUtil.LoginListener() {
                @Override
                public void onLoginResult(LoginResponse response) {
                    if (response.isSuccess()) {
                        loginSuccess(response);

                    } else {
                        ToastUtil.showLong(response.getTip());
                    }
                    // Hidden after either branch. When there are several tenants it is already
                    // hidden while the tenant dialog is open.
                    LoadingMini.getInstance().hideLoading();

                }
            }, loginEntity, autoLogin);
        }
    }


    private void loadModule(final String account, final String pwd, final boolean autoLogin) {
        Map<String, String> params = new HashMap<>();
        // Both property names are asked for in one request, as a single comma-separated value.
        params.put("keys", "webAppModuleName,accountRegisterUrl");
        RequestUtilV2.request(UrlMapping.findSystemPropertyByKeys(), params, false, true, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                // The dialog is hidden before login shows it again. Any failure shows its message.
                LoadingMini.getInstance().hideLoading();
                if (entity.isSuccess()) {
                    // The data is cast to a JSONObject. The module name is registered and the
                    // register URL is stored before login is retried with the same credentials.
                    JSONObject optionObj = (JSONObject) entity.getData();
                    BaseSettings.getInstance().addModule(optionObj.getString("webAppModuleName"));
                    Settings.getInstance().setRegisterUrl(optionObj.getString("accountRegisterUrl"));
                    login(account, pwd, autoLogin);


                } else {
                    // On failure only a warning is shown; login is not retried, so the driver must
                    // tap login again.
                    ToastyUtil.showWarning(entity.getMsg());


                }

            }
        });


    }
}
