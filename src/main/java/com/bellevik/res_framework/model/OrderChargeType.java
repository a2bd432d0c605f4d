package com.bellevik.res_framework.model;

/**
 * 费用来源
 */

public interface OrderChargeType {
    /**
     * 录取表单费用
     */
    int TABEL_CHARGE = 1;

    /**
     * 系统定价
     */
    int SYS_CHARGE = 2;
}
