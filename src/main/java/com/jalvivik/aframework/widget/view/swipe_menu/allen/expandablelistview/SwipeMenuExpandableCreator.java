/*
 * Callback that fills a SwipeMenu, with separate methods for group and child rows.
 */
package com.jalvivik.aframework.widget.view.swipe_menu.allen.expandablelistview;

import com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {
    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
