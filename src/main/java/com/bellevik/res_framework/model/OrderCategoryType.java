package com.bellevik.res_framework.model;

/**
 * 订单类型
 *
 */

public interface OrderCategoryType {

    /**
     * 旅游订单
     */
    int TRAVEL_ORDER = 1;

    /**
     * 货运订单
     */
    int FREIGHT_ORDER = 2;
}
