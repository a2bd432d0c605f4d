/*
 * Integer stages of execution, rising in steps of ten from dispatched to arrival at the
 * destination.
 */
package com.bellevik.res_framework.model;

public interface ExecuteState {

    /**
     * 已派单
     */
    int DISPATCHED = 20;
    /**
     * 到达出发地
     */
    int ARRIVE_FROM_LOCAL = 30;

    /**
     * 确认上车
     */
    int CONFIRM_ON_BOARD = 40;

    /**
     * 到达目的地
     */
    int ARRIVE_TO_LOCAL = 50;

}
