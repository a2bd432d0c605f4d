package com.bellevik.driver.constants;

/**
 * 跳转参数（Actviity和Fragment页面间）
 */
public class TransferParameter {

    /**
     * 滑动图标
     */
    public static final int SFC = 101;

    /**
     * 跳转预约
     */
    public static final int GO_YY = 111;

    /**
     * 预约详情
     */
    public static final int GO_YYDETAIL = 113;

    /**
     * 刷新任务中心
     */
    public static final int TAST_REFRESH = 114;

    /**
     * 刷新排班
     */
    public static final int PAIBAN_REFRESH = 115;

    /**
     * 跳转考评
     */
    public static final int JUMP_URL_DRIVER_APPRAISAL = 116;

    /**
     * 刷新查看报表
     */
    public static final int REPORT_REFRESH = 117;

    /**
     * 打开抽屉菜单
     */
    public static final int OPEN_MENU = 109;

    /**
     * 语音提醒
     */
    public static final int TURN_NOTICE = 108;

    /**
     * 直接跳转
     */
    public static final int JUMP = 222;

    /**
     * 出全国服务停止任务
     */
    public static final int CQPC_STOP_TASK = -100;

    /**
     * 跳转到TaskExecute刷新
     */
    public static final int JUMP_TO_TASK_EXECUTE = -300;
}
