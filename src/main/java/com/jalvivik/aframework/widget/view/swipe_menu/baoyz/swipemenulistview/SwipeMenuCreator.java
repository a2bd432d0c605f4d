/*
 * Callback with a single method that fills a given SwipeMenu.
 */
package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
