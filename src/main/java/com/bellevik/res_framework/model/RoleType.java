/*
 * Integer codes for user roles: system operator, passenger, driver and manager.
 */
package com.bellevik.res_framework.model;

public interface RoleType {
    /**
     * 系统角色,一般为运营人员.
     */
    int SYSTEM = 0;
    /**
     * 乘客角色
     */
    int PASSENGER = 10;
    /**
     * 司机角色
     */
    int DRIVER = 20;

    /**
     * 管理员角色
     */
    int MANAGER = 30;
}
