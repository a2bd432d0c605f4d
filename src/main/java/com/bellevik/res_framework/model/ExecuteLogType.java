package com.bellevik.res_framework.model;

/**
 * 执行日志记录状态
 */

public interface ExecuteLogType {
    /**
     * 停止运行:订单取消或者异常情况创建执行记录
     */
    int STOP_DRIVING = 0;

    /**
     * 开始运行:点击了到达出发地
     */
    int START_DRIVING = 1;

    /**
     * 确认上车：点击了确认上车
     */
    int CONFIRM_ON_BOARD = 3;

    /**
     * 到达目的地：点击或者其他方式比如取消到达目的地
     */
    int ARRIVE_TO_LOCAL = 4;

    /**
     * 到达出发地：取消或者其他
     */
    int ARRIVE_FROM_LOCAL = 2;
}
