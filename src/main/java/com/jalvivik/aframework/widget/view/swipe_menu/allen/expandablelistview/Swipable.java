package com.jalvivik.aframework.widget.view.swipe_menu.allen.expandablelistview;

/**
 * describe:是否可侧滑
 *
 */

public interface Swipable {
}
