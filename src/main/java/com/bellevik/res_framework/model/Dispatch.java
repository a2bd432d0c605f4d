/*
 * Plain data holder for one dispatch as the server returns it, with getters and setters and no
 * logic. state and executeState are boxed Integers, so they are null when absent and need a null
 * check before unboxing. isConfirmed is a primitive and defaults to false.
 */
package com.bellevik.res_framework.model;

/**
 * 订单分配：一个行程(DrivingRecord)中分配给司机的一个订单
 */
public class Dispatch {

    /**
     * 分配id
     */
    private String id;

    /**
     * 订单id
     */
    private String orderId;

    /**
     * 所属行程id
     */
    private String drivingRecordId;

    /**
     * 分配状态，见DispatchState
     */
    private Integer state;

    /**
     * 执行状态，见ExecuteState
     */
    private Integer executeState;

    /**
     * 司机是否已确认；调度员派单时为false
     */
    private boolean isConfirmed;

    /**
     * 订单信息
     */
    private TravelOrder orderInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDrivingRecordId() {
        return drivingRecordId;
    }

    public void setDrivingRecordId(String drivingRecordId) {
        this.drivingRecordId = drivingRecordId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getExecuteState() {
        return executeState;
    }

    public void setExecuteState(Integer executeState) {
        this.executeState = executeState;
    }

    /**
     * Under the bean naming rule, the getIsConfirmed/setIsConfirmed pair exposes a property named
     * isConfirmed.
     */
    public boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    /**
     * Can be null; DrivingRecord.getTravelOrders leaves out dispatches whose orderInfo is null.
     */
    public TravelOrder getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(TravelOrder orderInfo) {
        this.orderInfo = orderInfo;
    }
}
