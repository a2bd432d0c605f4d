/*
 * Data holder for a driving record and the dispatches assigned to it, serialized with fastjson.
 * Besides its getters and setters, it derives the list of orders from the dispatches on demand. It
 * also defines equality and hashing by id alone, so records can be matched, and used in hash-based
 * collections, by id whatever their other fields hold.
 */
package com.bellevik.res_framework.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程：司机一次出车，包含分配给它的订单(dispatches)
 */
public class DrivingRecord {

    /**
     * 行程id
     */
    private String id;

    /**
     * 服务对象id（线路或服务区域），多个逗号分隔
     */
    private String serviceTypeId;

    /**
     * 行程状态，见DrivingRecordState
     */
    private Integer state;

    /**
     * 出发城市名称
     */
    private String fcName;

    /**
     * 到达城市名称
     */
    private String tcName;

    /**
     * 计划出发时间 yyyy-MM-dd HH:mm:ss
     */
    private String planTime;

    /**
     * 开始听单时间 yyyy-MM-dd HH:mm:ss
     */
    private String beginTime;

    /**
     * 已载人数
     */
    private int hasPassenger;

    /**
     * 是否接货运单
     */
    private boolean enableCarry;

    /**
     * 是否预约行程
     */
    private Boolean isScheduled;

    /**
     * 原司机id
     */
    private String oldDriverId;

    /**
     * 司机姓名
     */
    private String driverName;

    /**
     * 车牌号
     */
    private String carNO;

    /**
     * 订单分配，本地会追加和移除
     */
    private List<Dispatch> dispatches = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getFcName() {
        return fcName;
    }

    public void setFcName(String fcName) {
        this.fcName = fcName;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * A primitive, so it is 0 when the value is never set.
     */
    public int getHasPassenger() {
        return hasPassenger;
    }

    public void setHasPassenger(int hasPassenger) {
        this.hasPassenger = hasPassenger;
    }

    public boolean isEnableCarry() {
        return enableCarry;
    }

    public void setEnableCarry(boolean enableCarry) {
        this.enableCarry = enableCarry;
    }

    /**
     * A boxed Boolean, so it is null when absent, unlike enableCarry, which defaults to false.
     * Callers must check it before unboxing.
     */
    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Boolean scheduled) {
        isScheduled = scheduled;
    }

    public String getOldDriverId() {
        return oldDriverId;
    }

    public void setOldDriverId(String oldDriverId) {
        this.oldDriverId = oldDriverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCarNO() {
        return carNO;
    }

    public void setCarNO(String carNO) {
        this.carNO = carNO;
    }

    /**
     * Returns the live list, not a copy. Adding or removing through it changes this record and
     * what getTravelOrders returns next.
     */
    public List<Dispatch> getDispatches() {
        return dispatches;
    }

    /**
     * Replaces the list reference itself; later local changes go to the list passed in here.
     */
    public void setDispatches(List<Dispatch> dispatches) {
        this.dispatches = dispatches;
    }

    /**
     * The orders of the dispatches, in dispatch order, built on every call so that dispatches
     * added or removed locally are reflected; kept out of fastjson output as the dispatches carry
     * the same orders.
     */
    @JSONField(serialize = false)
    public List<TravelOrder> getTravelOrders() {
        // A new list on each call, so changing the result does not change the dispatches.
        List<TravelOrder> travelOrders = new ArrayList<>();
        for (Dispatch dispatch : dispatches) {
            // Dispatches without order info are left out, so the result can be shorter than
            // dispatches. For example, three dispatches, one without orderInfo, give two orders.
            if (dispatch.getOrderInfo() != null) {
                travelOrders.add(dispatch.getOrderInfo());
            }
        }
        return travelOrders;
    }

    /**
     * The same record when the ids match (the task centers replace a reloaded record by it).
     */
    @Override
    public boolean equals(Object o) {
        // Only a non-null id can match, and every other field is ignored. A reloaded record with a
        // new state still equals the old one.
        return o instanceof DrivingRecord && id != null && id.equals(((DrivingRecord) o).getId());
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
