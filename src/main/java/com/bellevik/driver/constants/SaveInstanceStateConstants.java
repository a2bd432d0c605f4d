package com.bellevik.driver.constants;

/**
 * Fragment 保存实例状态的常量
 */
public class SaveInstanceStateConstants {

    /**
     * 设置中的司机信息
     */
    public static final String SETTINGS_DRIVER = "settings_dirver";

    /**
     * 出租车-接单中心
     */
    public static final String TASKCENTER_CJC = "taskcenter_cjc";
    /**
     * 出全国-接单中心
     */
    public static final String TASKCENTER_CQPC = "taskcenter_cqpc";
}
