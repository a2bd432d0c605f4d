package com.jalvivik.aframework.base;

/**
 * app run status
 */
public class AppStatusConstant {
    /**
     * 被踢下线，需要彻底退出
     */
    public static final int STATUS_KICK_OUT = 1;
    /**
     * 应用处于正常账户状态
     */
    public static final int STATUS_NORMAL = 2;
    /**
     * 处于离线状态
     */
    public static final int STATUS_OFFLINE = 3;
    /**
     * 处于在线状态
     */
    public static final int STATUS_ONLINE = 4;
    /**
     * app被强制杀死或者未运行，等于respawn之后重新进入时的一个重要flag
     */
    public static final int STATUS_FORCE_KILLED = -1;

    /**
     * home界面需要执行的动作,主要原因是，这些操作需要在UI组件显示之后执行，执行完操作就清除掉。
     * 用于一些推送之类的事件，使得按正常初始化顺序执行，而不是中断。
     */
    public static final String KEY_HOME_ACTION = "key_home_action";
    /**
     * 重启app
     */
    public static final int ACTION_RESTART_APP = 9;
    /**
     * 被踢下线
     */
    public static final int ACTION_KICK_OUT = 10;
    /**
     * 后台返回主页面
     */
    public static final int ACTION_BACK_TO_HOME = 6;
}
