package com.bellevik.res_framework.model;

/**
 * 订单分配状态
 */

public interface DispatchState {

    /**
     * 已预定
     */
    int SCHEDULED = 10;
    /**
     * 执行中
     */
    int RELEASE =20;

    /**
     * 被改派
     */
    int REASSIGNMENT = 30;

    /**
     * 完成
     */
    int FINISH = 0;

    /**
     * 取消
     */
    int CANCEL = -10;

}
