/*
 * Plain data holder for one user menu item, with a getter and setter for each field. MenuUtil
 * reads code, subName and sort to group, find and order items.
 */
package com.bellevik.res_framework.widget.auth_menu;

/**
 * 用户菜单（服务端 findUserMenus 返回的一项）
 * code 为菜单组，urlTarget 为点击后的去向（pwd/local/logout/setting/share/local_web/web），
 * subName 为菜单的标识，version 为菜单要求的最低 App 版本
 */
public class MenuEntity {

    /**
     * 侧边栏菜单组
     */
    public static final String LEFT_MENU = "left_menu";

    /**
     * Compared against the group asked for in MenuUtil.getMenusByCode, for example LEFT_MENU.
     */
    private String code;
    private String title;
    private String icon;
    private String urlTarget;
    private String url;
    /**
     * Looked up by MenuUtil.getMenuBySubName, which returns the first item whose value matches.
     */
    private String subName;
    /**
     * Kept as a string; nothing in this class compares versions.
     */
    private String version;
    /**
     * Sorted ascending by MenuUtil. Items with equal sort keep their list order, since
     * Collections.sort is stable. Defaults to 0 when absent.
     */
    private int sort;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrlTarget() {
        return urlTarget;
    }

    public void setUrlTarget(String urlTarget) {
        this.urlTarget = urlTarget;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
