package com.bellevik.res_framework.widget.hot_menu;

/**
 * A hot menu item read from the menu JSON by HotMenuUtil.
 */
public class HotMenuEntity {

    private String title;
    private int iconResId;
    private String url;
    private int type;
    private String tag;
    private String version;

    public HotMenuEntity(String title, int iconResId, String url, int type, String tag, String version) {
        this.title = title;
        this.iconResId = iconResId;
        this.url = url;
        this.type = type;
        this.tag = tag;
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }
}
