/*
 * Holds one travel order: customer, start and end place codes, names and coordinates, times stored
 * as strings, prices, pay state and several flags. getFromLocaleXY and getToLocaleXY build a new
 * LatLng from the stored pair each time they are called. getLatLonPoints turns a list of orders
 * into map points and drops any marked as missing. Two orders count as the same when their oid
 * values are equal.
 */
package com.bellevik.driver.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.jalvivik.aframework.vendor.amap.CFAMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Mostly a bean whose setters store values without any checks.
 */
public class TravelOrder {
    private String oid;
    private double totalPrice; // 订单交易总金额
    private String customerId;
    private String customerName;
    /**
     * Stored as an int, not a boolean, so it may hold codes other than 0 and 1.
     */
    private int hasPassenger;// 是否有乘客标记
    private String carryInfo; // 携带乘车信息
    /**
     * An orderType of 4 keeps the start point out of getLatLonPoints when isFrom is true.
     */
    private int orderType; // 订单类型
    private String remark; // 备注
    private String charteredInfo; //包车信息
    /**
     * A plain int with no check on its range.
     */
    private int source;//订单来源
    private String sourecInfo;//来源信息
    /**
     * Boxed, so it may be null; unboxing a null value in a caller throws NullPointerException.
     */
    private Boolean rateState;//评论状态
    /**
     * Boxed like rateState, so it may be null when not set.
     */
    private Boolean isScheduled; //是否是预约叫车
    private Boolean isActivated;
    /**
     * Primitives that start as false and 0, unlike the boxed flags above, which start as null.
     */
    private boolean isConfirmed = false;//是否已确认预约
    private boolean isSendSMS = false;//是否已发送短信
    private int sendSMSCount = 0;//发送短信次数

    private String photoId;
    private String customerTel;
    private String fcCode;
    private String fcName;
    private String fromLocale;
    /**
     * The coordinates default to 0.0. getLatLonPoints treats only -1 as missing, so an unset pair
     * is kept as the point (0, 0).
     */
    private double fromLocaleLng;
    private double fromLocaleLat;
    private String tcCode;
    private String tcName;
    private String toLocale;
    private double toLocaleLng;
    private double toLocaleLat;
    private int type;
    private String routeId;
    private String dispatchId;

    /**
     * Held as a string, unlike the int state fields.
     */
    private String payState;// 支付状态

    /**
     * Times are kept as strings and are never parsed in this class.
     */
    private String orderTime; // 下单时间
    private String planTime;// 计划发车时间
    private String boardingTime;// 上车时间
    private String drivingTime;// 出发时间
    private String arrivalTime;// 到达时间

    private double originalPrice;
    private Boolean isCarpool;// 是否拼车
    /**
     * Starts at 1 and is only changed through setDispatchState.
     */
    private int dispatchState = 1;//司机接单状态 默认1


    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getFcCode() {
        return fcCode;
    }

    public void setFcCode(String fcCode) {
        this.fcCode = fcCode;
    }

    public String getFcName() {
        return fcName;
    }

    public void setFcName(String fcName) {
        this.fcName = fcName;
    }

    public String getFromLocale() {
        return fromLocale;
    }

    public void setFromLocale(String fromLocale) {
        this.fromLocale = fromLocale;
    }

    public double getFromLocaleLng() {
        return fromLocaleLng;
    }

    public void setFromLocaleLng(double fromLocaleLng) {
        this.fromLocaleLng = fromLocaleLng;
    }

    public double getFromLocaleLat() {
        return fromLocaleLat;
    }

    public void setFromLocaleLat(double fromLocaleLat) {
        this.fromLocaleLat = fromLocaleLat;
    }

    public String getTcCode() {
        return tcCode;
    }

    public void setTcCode(String tcCode) {
        this.tcCode = tcCode;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getToLocale() {
        return toLocale;
    }

    public void setToLocale(String toLocale) {
        this.toLocale = toLocale;
    }

    public double getToLocaleLng() {
        return toLocaleLng;
    }

    public void setToLocaleLng(double toLocaleLng) {
        this.toLocaleLng = toLocaleLng;
    }

    public double getToLocaleLat() {
        return toLocaleLat;
    }

    public void setToLocaleLat(double toLocaleLat) {
        this.toLocaleLat = toLocaleLat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getHasPassenger() {
        return hasPassenger;
    }

    public void setHasPassenger(int hasPassenger) {
        this.hasPassenger = hasPassenger;
    }

    public String getCarryInfo() {
        return carryInfo;
    }

    public void setCarryInfo(String carryInfo) {
        this.carryInfo = carryInfo;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getBoardingTime() {
        return boardingTime;
    }

    public void setBoardingTime(String boardingTime) {
        this.boardingTime = boardingTime;
    }

    public String getDrivingTime() {
        return drivingTime;
    }

    public void setDrivingTime(String drivingTime) {
        this.drivingTime = drivingTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCharteredInfo() {
        return charteredInfo;
    }

    public void setCharteredInfo(String charteredInfo) {
        this.charteredInfo = charteredInfo;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourecInfo() {
        return sourecInfo;
    }

    public void setSourecInfo(String sourecInfo) {
        this.sourecInfo = sourecInfo;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * Can return null, since isCarpool is boxed.
     */
    public Boolean getIsCarpool() {
        return isCarpool;
    }

    public void setIsCarpool(Boolean isCarpool) {
        this.isCarpool = isCarpool;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public Boolean getRateState() {
        return rateState;
    }

    public void setRateState(Boolean rateState) {
        this.rateState = rateState;
    }

    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public Boolean getIsActivated() {
        return isActivated;
    }

    public void setIsActivated(Boolean isActivated) {
        this.isActivated = isActivated;
    }

    /**
     * Returns a new LatLng on each call, so changing the result leaves the stored coordinates
     * untouched.
     */
    public LatLng getFromLocaleXY() {
        return new LatLng(fromLocaleLat, fromLocaleLng);
    }

    public LatLng getToLocaleXY() {
        return new LatLng(toLocaleLat, toLocaleLng);
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Keeps the input order. With isFrom true, an order is skipped when orderType is 4 or either
     * start coordinate is -1; with isFrom false, only the end coordinates are checked and
     * orderType is ignored. For example, orders with orderType 1 at (30, 120), orderType 4, and a
     * start latitude of -1 give one point when isFrom is true. A null list throws.
     */
    public static List<LatLonPoint> getLatLonPoints(List<TravelOrder> travelOrders, boolean isFrom) {
        List<LatLonPoint> result = new ArrayList<>();
        for (TravelOrder order : travelOrders) {
            if (isFrom) {
                // Reads the orderType field directly, while the coordinates go through their
                // getters.
                if (order.orderType != 4 && order.getFromLocaleLat() != -1 && order.getFromLocaleLng() != -1) {
                    LatLng fromXY = new LatLng(order.getFromLocaleLat(), order.getFromLocaleLng());
                    result.add(CFAMapUtil.convertToLatLonPoint(fromXY));
                }

            } else {
                if (order.getToLocaleLat() != -1 && order.getToLocaleLng() != -1) {
                    LatLng toXY = new LatLng(order.getToLocaleLat(), order.getToLocaleLng());
                    result.add(CFAMapUtil.convertToLatLonPoint(toXY));
                }
            }
        }
        return result;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    /**
     * The setters named with Is change the primitive flags, which the isConfirmed and isSendSMS
     * getters read.
     */
    public void setIsConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public boolean isSendSMS() {
        return isSendSMS;
    }

    public void setIsSendSMS(boolean sendSMS) {
        isSendSMS = sendSMS;
    }

    public int getSendSMSCount() {
        return sendSMSCount;
    }

    public void setSendSMSCount(int sendSMSCount) {
        this.sendSMSCount = sendSMSCount;
    }

    public String getDispatchId() {
        return dispatchId;
    }

    public void setDispatchId(String dispatchId) {
        this.dispatchId = dispatchId;
    }

    public int getDispatchState() {
        return dispatchState;
    }

    public void setDispatchState(int dispatchState) {
        this.dispatchState = dispatchState;
    }

    /**
     * Orders are equal when their oid values are equal. A null oid throws here. hashCode follows
     * the same oid.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TravelOrder) {
            return oid.equals(((TravelOrder) obj).getOid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null oid hashes to 0 here instead of throwing.
        return oid == null ? 0 : oid.hashCode();
    }
}
