package com.jalvivik.aframework.config;

public class BaseUrlMapping {

    public static String createResUrl(String url) {
        return BaseSettings.getInstance().getBaseUrl() + BaseSettings.getInstance().getModuleByKey("res") + "/"+url;
    }

    public static String getResUrl() {
        return BaseSettings.getInstance().getBaseUrl();
    }

    public static String createFrameUrl(String url) {
        return BaseSettings.getInstance().getBaseUrl()+ BaseSettings.getInstance().getModuleByKey("frame")+"/"+url;
    }

    public static String URL_HEARTBEAT() {
        return createResUrl("heartbeat/heartbeat");
    }

    public static String URL_CHECK_VERSION() {
        return createResUrl("api/version/checkVersion");
    }

    public static String URL_LOGIN() {
        return createResUrl("login/login");
    }

    public static String selectTenantUrl() {
        return createResUrl("login/selectTenant");
    }
}
