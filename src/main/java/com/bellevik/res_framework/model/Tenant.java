/*
 * Data holder for a tenant. tenantId and name have setters, but shortName and logo only have
 * getters here. They therefore keep whatever the object was created with, null by default, and
 * callers must allow for null.
 */
package com.bellevik.res_framework.model;

/**
 * 租户（服务商）
 */
public class Tenant {

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 租户名称
     */
    private String name;

    /**
     * 租户简称；登录返回的子账号不带，为空
     */
    private String shortName;

    /**
     * 租户logo，完整url或相对baseUrl的路径；登录返回的子账号不带，为空
     */
    private String logo;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogo() {
        return logo;
    }
}
