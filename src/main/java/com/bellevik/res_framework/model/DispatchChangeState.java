/*
 * Integer codes for the changes that can be applied to a dispatch: release, finish and cancel.
 */
package com.bellevik.res_framework.model;

public interface DispatchChangeState {

    /**
     * 释放
     */
    int RELEASE = 10;

    /**
     * 完成
     */
    int FINISH = 0;

    /**
     * 取消
     */
    int CANCEL = -10;

}
