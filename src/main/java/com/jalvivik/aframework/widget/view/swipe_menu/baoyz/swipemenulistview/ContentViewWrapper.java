package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

import android.view.View;

/**
 * 列表一行的内容视图，并标明它是新建的（false）还是复用的（true）
 */
public class ContentViewWrapper {

    private final View view;
    private final boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }

    public View getView() {
        return view;
    }

    public boolean isReUsable() {
        return reUsable;
    }
}
