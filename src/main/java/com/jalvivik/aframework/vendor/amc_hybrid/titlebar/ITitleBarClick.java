package com.jalvivik.aframework.vendor.amc_hybrid.titlebar;

/**
 * Callbacks for taps on the title bar's back, close and menu items.
 */
public interface ITitleBarClick {
    void onBackClick();

    void onCloseClick();

    void onMenuClick(TitleBarMenuItem menuItem);
}
