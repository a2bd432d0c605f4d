/*
 * A mutable holder for one title-bar menu entry, with no checks on any field.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.titlebar;

/**
 * H5 设置的标题栏菜单项（AMC_SET_TITLE_BAR 的 menus）：id 为菜单项 id，iconName 为 drawable 名
 */
public class TitleBarMenuItem {

    /**
     * 0 until set, and nothing here stops two items from sharing an id.
     */
    private int id;
    private String title;
    private String iconName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
