package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

/**
 * 一行的侧滑菜单，交给 SwipeMenuCreator.create 填充。应用里没有 creator，所以菜单不带任何项。
 */
public class SwipeMenu {
}
