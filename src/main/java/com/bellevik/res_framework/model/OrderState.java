package com.bellevik.res_framework.model;

/**
 * 订单状态(0:已完成 10:已发布 20:分配中 -10:已撤销)
 */

public interface OrderState {

    /**
     * 已发布
     */
    int PUBLISH = 10;

    /**
     * 分配中
     */
    int DISPATCHED = 20;

    /**
     * 完成
     */
    int FINISH = 0;

    /**
     * 撤销
     */
    int REPEALED = -10;
}
