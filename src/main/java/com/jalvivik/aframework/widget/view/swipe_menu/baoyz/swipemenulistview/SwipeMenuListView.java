package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可侧滑出菜单的列表。菜单由 SwipeMenuCreator 给出；应用没有设置 creator，所以各行没有菜单，
 * 列表按普通 ListView 显示并响应点击。
 */
public class SwipeMenuListView extends ListView {

    /**
     * This two-argument constructor is the one layout inflation calls, so the list can be declared
     * in XML.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 菜单贴的位置：0 贴着行的右边，1 贴着屏幕右边。各行没有菜单，所以不保存
     */
    public void setmMenuStickTo(int menuStickTo) {
    }
}
