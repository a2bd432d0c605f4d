package com.bellevik.res_framework.widget.hot_menu;

/**
 * A hot menu item read from the menu JSON by HotMenuUtil. Only its tag is read back (getMenuByTag).
 */
public class HotMenuEntity {

    private String tag;

    public HotMenuEntity(String title, int iconResId, String url, int type, String tag, String version) {
        this.tag = tag;
    }

    /**
     * Returns the tag given to the constructor, which getMenuByTag compares.
     */
    public String getTag() {
        return tag;
    }
}
