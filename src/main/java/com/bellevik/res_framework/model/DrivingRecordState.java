/*
 * Integer status codes for a driving record, running from scheduled and running to disabled,
 * finished or cancelled.
 */
package com.bellevik.res_framework.model;

public interface DrivingRecordState {

    /**
     * 已预定
     */
    int SCHEDULED = 10;
    /**
     * 运行中
     */
    int RELEASE = 20;

    /**
     * 停用
     */
    int DISABLE = 30;

    /**
     * 完成
     */
    int OVER = 0;

    /**
     * 取消
     */
    int CANCEL = -10;
}
