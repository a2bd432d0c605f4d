package com.jalvivik.aframework.vendor.network.login;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录（login、selectTenant、loginFast）返回的数据
 * <p>
 * user and userInfo come from the server's data object; success, tip and loginEntity are set by
 * LoginUtil on the client side.
 */
public class LoginResponse {
    /**
     * Stays false until set, so a response that is never marked reads as a failed login.
     */
    private boolean success;
    private String tip;
    private LoginEntity loginEntity;
    private LoginUser user;
    /**
     * The user's profile in the selected tenant; null after a plain login, filled after
     * selectTenant or loginFast.
     */
    private JSONObject userInfo;

    public LoginResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public LoginEntity getLoginEntity() {
        return loginEntity;
    }

    public void setLoginEntity(LoginEntity loginEntity) {
        this.loginEntity = loginEntity;
    }

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Converts the user info into the given class, e.g. the driver; null when there is none.
     */
    public <T> T pareUserInfoToObject(Class<T> clazz) {
        // No user info gives null, not an empty object, so callers must check.
        if (userInfo == null) {
            return null;
        }
        return userInfo.toJavaObject(clazz);
    }

    /**
     * 登录的账号，及其在各租户下的子账号
     */
    public static class LoginUser {
        /**
         * Starts as an empty list, so a missing field reads as no sub-accounts; setSubAccounts can
         * still set null.
         */
        private List<UserSubAccount> subAccounts = new ArrayList<>();

        public LoginUser() {
        }

        public List<UserSubAccount> getSubAccounts() {
            return subAccounts;
        }

        public void setSubAccounts(List<UserSubAccount> subAccounts) {
            this.subAccounts = subAccounts;
        }
    }
}
