/*
 * Wraps one list row's content view; the constructor takes a reUsable flag but keeps only the
 * view, which getView returns.
 */
package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

import android.view.View;

/**
 * 列表一行的内容视图。reUsable 标明它是新建的（false）还是复用的（true）；各行没有菜单，用不上它
 */
public class ContentViewWrapper {

    private final View view;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
