/*
 * Plain data holder for an order's pricing: the order id, the service type name, the standard,
 * original and discounted prices, the coupons used and two text notes. Each field has a getter and
 * a setter, and none of them checks its value.
 */
package com.bellevik.res_framework.model;

/**
 * 订单费用实体
 */

public class OrderCharge {

    /**
     * 订单id
     */
    private String orderId;

    /**
     * 产品名称
     */
    private String serviceType;

    /**
     * 标准价格
     */
    private Float standardCharge;

    /**
     * 原始价格
     */
    private Float originalCharge;

    /**
     * 优惠后价格
     */
    private Float discountCharge;

    /**
     * 优惠券使用记录
     */
    private String couponCodeIds;

    /**
     * 智能定价模型说明
     */
    private String remark;

    /**
     * 使用优惠券描述
     */
    private String couponDesc;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * The prices are boxed Float, so any of them may be null when never set; unboxing a null into
     * a float throws NullPointerException.
     */
    public Float getStandardCharge() {
        return standardCharge;
    }

    public void setStandardCharge(Float standardCharge) {
        this.standardCharge = standardCharge;
    }

    public Float getOriginalCharge() {
        return originalCharge;
    }

    public void setOriginalCharge(Float originalCharge) {
        this.originalCharge = originalCharge;
    }

    public Float getDiscountCharge() {
        return discountCharge;
    }

    public void setDiscountCharge(Float discountCharge) {
        this.discountCharge = discountCharge;
    }

    /**
     * The coupon ids are held as one string; this class neither splits nor parses it.
     */
    public String getCouponCodeIds() {
        return couponCodeIds;
    }

    public void setCouponCodeIds(String couponCodeIds) {
        this.couponCodeIds = couponCodeIds;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }
}
