/*
 * Data holder for one service time-slot definition tied to a route: its id, the time-definition
 * id, begin and end times, a slot interval, rule strings, a default delay in days and two
 * messages. Every field is set and read only through getters and setters. The class does no
 * parsing, so the times and rule models stay in whatever text form they were given.
 */
package com.bellevik.res_framework.model;

/**
 * 服务时段定义记录
 */

public class ServiceTimeDefineRecord {

    /**
     * 主键id
     */
    private String oid;

    /**
     * 定时段id
     */
    private String travelTimeDefineId;

    /**
     * 线路id
     */
    private String routeId;

    /**
     * 开始时间
     */
    private String beginTime;

    /**
     *
     * 结束时间
     */
    private String endTime;

    /**
     * 时间间隔
     */
    private int timeInterval;

    /**
     * 季度规则
     */
    private String inTimeModel;

    /**
     * 周规则
     */
    private String outTimeModel;

    /**
     * 默认推荐时间天数
     */
    private int defaultTimeDelay;

    /**
     * 正常传送与计算时间
     */
    private String inTimeMsg;

    /**
     * 非正常传送与计算时间
     */
    private String outTimeMsg;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getTravelTimeDefineId() {
        return travelTimeDefineId;
    }

    public void setTravelTimeDefineId(String travelTimeDefineId) {
        this.travelTimeDefineId = travelTimeDefineId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Begin and end are plain strings, so no ordering between them is enforced here.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Being a primitive int, this is 0 when never set; the class fixes no unit for it.
     */
    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getInTimeModel() {
        return inTimeModel;
    }

    public void setInTimeModel(String inTimeModel) {
        this.inTimeModel = inTimeModel;
    }

    public String getOutTimeModel() {
        return outTimeModel;
    }

    public void setOutTimeModel(String outTimeModel) {
        this.outTimeModel = outTimeModel;
    }

    /**
     * Number of days for the default recommended time; 0 if never set.
     */
    public int getDefaultTimeDelay() {
        return defaultTimeDelay;
    }

    public void setDefaultTimeDelay(int defaultTimeDelay) {
        this.defaultTimeDelay = defaultTimeDelay;
    }

    public String getInTimeMsg() {
        return inTimeMsg;
    }

    public void setInTimeMsg(String inTimeMsg) {
        this.inTimeMsg = inTimeMsg;
    }

    public String getOutTimeMsg() {
        return outTimeMsg;
    }

    public void setOutTimeMsg(String outTimeMsg) {
        this.outTimeMsg = outTimeMsg;
    }
}
