package com.jalvivik.aframework.xbase;

import android.os.Bundle;
import android.view.View;

/**
 * 基本功能接口
 */

public interface IView {

    //返回View布局Id
    int getLayoutId();

    //绑定View
    void bindUI(View view);

    //绑定响应事件
    void bindEvent();

    //初始化数据
    void initData(Bundle savedInstanceState);

    //返回菜单Id，不需要则返回0
    int getOptionsMenuId();

    //是否使用EventBus
    boolean useEventBus();
}
