package com.bellevik.res_framework.model;

/**
 * 订单来源类型
 */

public interface OrderSourceType {
    /**
     * APP
     */
    int FROM_APP = 1;

    /**
     * 微信
     */
    int FROM_WX = 2;

    /**
     * 终端
     */
    int FROM_SYSTEM = 3;
}
