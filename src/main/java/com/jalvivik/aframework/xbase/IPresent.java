package com.jalvivik.aframework.xbase;

/**
 * 基本功能接口
 */

public interface IPresent<V> {

    //绑定View
    void attachV(V view);

    //V销毁时，释放
    void detachV();
}
