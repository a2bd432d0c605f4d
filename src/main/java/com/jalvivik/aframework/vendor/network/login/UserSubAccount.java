/*
 * Plain bean for one sub-account the user holds under a tenant, with a tenantId and a display
 * tenantName; LoginResponse.LoginUser keeps a list of them.
 */
package com.jalvivik.aframework.vendor.network.login;

/**
 * 用户在某个租户（服务商）下的子账号
 */
public class UserSubAccount {
    private String tenantId;
    private String tenantName;

    public UserSubAccount() {
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }
}
