/*
 * Holds one travel or cargo order as plain fields with getters and setters, and derives map
 * points, display texts and identity from them. The two coordinate pairs are combined into map
 * points on request, and the static helper turns a list of dispatches into one route point each.
 * The text builders join district names, place names, plan time, passenger count and carpool flag
 * into display, SMS and clipboard strings. Equality and hashing rest only on the order id. getDes
 * is excluded from fastjson serialization so the derived text is not written out with the stored
 * fields.
 */
package com.bellevik.res_framework.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.bellevik.driver.utils.DateFormatUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.CFAMapUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TravelOrder {

    private String id;//订单ID
    private String createId;//创建用户
    private String createName;//创建用户名
    private String createTime;//创建时间
    private String createTel;//创建用户电话
    private String createPhotoId;//创建用户头像photoId
    private String contactTel;//联系人电话
    private String contactName;//联系人
    private String couponCodeIds;//优惠券ID，多个逗号分隔
    private String fcCode;//出发地编码
    private String fcName;//出发地名称
    private String fromLocale;//出发地点
    /**
     * Coordinates are plain doubles that default to 0.0 when never set, so getFromLocaleXY and
     * getToLocaleXY then return a point at 0,0 rather than failing.
     */
    private double fromLocaleLng;// 出发地点经度
    private double fromLocaleLat;// 出发地点纬度
    private String tcCode;//目的地编码
    private String tcName;//目的地名称
    private String toLocale;//目的地点
    private double toLocaleLng;// 目的地点经度
    private double toLocaleLat;// 目的地点纬度
    /**
     * createCopyText compares this code with ServiceTypes.ServiceType.CJHY to choose cargo wording
     * over passenger wording.
     */
    private int type;//服务类型
    private BigDecimal originalPrice;//原始价格
    private BigDecimal totalPrice;//折扣后总价
    private String planTime;//计划出发时间
    private String boardingTime;//实际上车时间
    private String drivingTime;//订单开始时间
    private String arrivalTime;//实际到达时间
    private int state;//所在状态，1 等待接单，-1 已取消，-2 已过期，5 开始服务（等待接驾），10 等待乘车，20 驾车中，30 等待离开，40 已到达
    /**
     * These flags use the Boolean wrapper, so each can hold null as a third value distinct from
     * true and false.
     */
    private Boolean isRate;//是否已评价
    private Boolean isConfirmPay;//是否已申请代付
    private Boolean isRoute;//是否可发布线路
    private Boolean isScheduled;//线路通知后预订车是否有效
    private int source;//下单渠道
    private String sourceInfo;//下单渠道补充说明（ID或名称等）
    private int payType;//支付方式
    private String payState;//支付状态
    private String refundState;//退款状态
    private String settleState;//结算状态，0 或空=未结算， 1=已结算
    private BigDecimal refundAmount;//退款金额
    private int sendNotifySmsCount;//通知评价次数
    private String serviceTypeId;//服务类型ID
    /**
     * Despite the name this is a count, printed as "<n>人" by getDes and createCopyText.
     */
    private int hasPassenger;  //乘车人数
    private String carryInfo; //携带物品信息
    private Boolean isCarpool; //是否拼车
    private String charteredInfo; //包车专线详细信息，selectFC出发地区县，selectFrom出发地点，selectTC目的地区县，selectTo目的地点
    private int paymentType; //付款方，1=自己付， 2=对方付
    private String receiverName;
    private String receiverTel;
    private int chargeType; //乘客付费类型

    /**
     * Kept as text rather than a number; the explicit null is the same value Java assigns anyway,
     * so an unset distance reads as null.
     */
    private String distance = null; // 订单距离

    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTel() {
        return createTel;
    }

    public void setCreateTel(String createTel) {
        this.createTel = createTel;
    }

    public String getCreatePhotoId() {
        return createPhotoId;
    }

    public void setCreatePhotoId(String createPhotoId) {
        this.createPhotoId = createPhotoId;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCouponCodeIds() {
        return couponCodeIds;
    }

    public void setCouponCodeIds(String couponCodeIds) {
        this.couponCodeIds = couponCodeIds;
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

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Boolean getIsRate() {
        return isRate;
    }

    public void setIsRate(Boolean rate) {
        isRate = rate;
    }

    public Boolean getIsScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(Boolean scheduled) {
        isScheduled = scheduled;
    }

    public Boolean getIsRoute() {
        return isRoute;
    }

    public void setIsRoute(Boolean route) {
        isRoute = route;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getRefundState() {
        return refundState;
    }

    public void setRefundState(String refundState) {
        this.refundState = refundState;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public Boolean getIsConfirmPay() {
        return isConfirmPay;
    }

    public void setIsConfirmPay(Boolean confirmPay) {
        isConfirmPay = confirmPay;
    }

    public int getSendNotifySmsCount() {
        return sendNotifySmsCount;
    }

    public void setSendNotifySmsCount(int sendNotifySmsCount) {
        this.sendNotifySmsCount = sendNotifySmsCount;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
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

    public Boolean getIsCarpool() {
        return isCarpool;
    }

    public void setIsCarpool(Boolean carpool) {
        isCarpool = carpool;
    }

    public String getCharteredInfo() {
        return charteredInfo;
    }

    public void setCharteredInfo(String charteredInfo) {
        this.charteredInfo = charteredInfo;
    }

    public String getSettleState() {
        return settleState;
    }

    public void setSettleState(String settleState) {
        this.settleState = settleState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Builds a new LatLng on each call, latitude first and longitude second; a point taken earlier
     * does not follow later setter calls.
     */
    public LatLng getFromLocaleXY() {
        return new LatLng(fromLocaleLat,fromLocaleLng);
    }

    public LatLng getToLocaleXY() {
        return new LatLng(toLocaleLat,toLocaleLng);
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean helped()
    {
        // True only for the exact state "TRADE_WAIT_PAY" together with a confirmed pay request;
        // an unset state or flag counts as not helped.
        return PayState.TRADE_WAIT_PAY.equals(getPayState()) && Boolean.TRUE.equals(getIsConfirmPay());
    }

    /**
     * Chooses one map point per dispatch for where that trip goes next, keeping input order and
     * size; an empty list gives an empty list. The list, each dispatch and its order info are all
     * dereferenced, so none may be null.
     */
    public static List<LatLonPoint> getLatLonPoints(List<Dispatch> dispatches)
    {
        List<LatLonPoint> points = new ArrayList<>();
        for(Dispatch dispatch :dispatches)
        {
            // Below CONFIRM_ON_BOARD the passenger is not yet aboard, so the pickup point matters;
            // at or above it the destination is used. For example, a dispatch whose execute state
            // is one below the constant contributes its fromLocale coordinates.
            if(dispatch.getExecuteState()<ExecuteState.CONFIRM_ON_BOARD)
            {
                // CFAMapUtil converts the display-side LatLng into the LatLonPoint type the search
                // services take.
                points.add(CFAMapUtil.convertToLatLonPoint(dispatch.getOrderInfo().getFromLocaleXY()));
            }
            else {
                points.add(CFAMapUtil.convertToLatLonPoint(dispatch.getOrderInfo().getToLocaleXY()));
            }
        }
        return points;
    }

    /**
     * serialize=false keeps fastjson from writing this derived text as a "des" property, so it
     * exists only for display.
     */
    @JSONField(serialize = false)
    public String getDes()
    {
        // A blank plan time gives empty text, dropping the passenger and carpool parts as well,
        // not just the time.
        if(StringUtil.isBlank(planTime))
            return "";
        // For example, 3 passengers with isCarpool true gives the formatted plan time followed by
        // " 3人 拼车"; with false the last word is "包车".
        return DateFormatUtil.formatPlanTime(planTime) + " " + hasPassenger + "人 "+(isCarpool?"拼车":"包车");
    }

    /**
     * Joins the district name and place with a dot: fcName "X" and fromLocale "Y" give "X.Y",
     * while an empty or null fromLocale gives just "X".
     */
    public String createFromText()
    {
        StringBuilder strb = new StringBuilder();
        strb.append(fcName);
        if (!StringUtil.IsEmptyOrNullString(getFromLocale())) {
            strb.append(".").append(fromLocale);
        }

        return strb.toString();
    }

    /**
     * Same rule for the destination side, joining tcName and toLocale with a dot only when
     * toLocale is non-empty.
     */
    public String createToText()
    {
        StringBuilder strb = new StringBuilder();
        strb.append(tcName);
        if (!StringUtil.IsEmptyOrNullString(toLocale)) {
            strb.append(".").append(toLocale);
        }

        return  strb.toString();
    }

    /**
     * substring(7) keeps characters from index 7 onward, so "13800001234" gives "1234", the last
     * four digits of an 11-digit number. The contact number must have at least 7 characters or
     * substring throws StringIndexOutOfBoundsException. Names and places are joined here with no
     * dot, unlike createFromText.
     */
    public String createDriverSMSText()
    {
        return "乘客"+getContactTel().substring(7)+",从"+fcName+fromLocale+"到"+tcName+toLocale+",于"+ DateFormatUtil.formatPlanTime(getPlanTime())+"出发，请按时接送乘客";
    }

    public String createCopyText()
    {
        // Only the CJHY service type gets the cargo wording with a shipping time; every other type
        // gets passenger wording with count and carpool or chartered.
        if(type==ServiceTypes.ServiceType.CJHY.getValue())
        {
            // Only a null planTime prints "立即出行"; any non-null value, including an empty string,
            // is passed to formatPlanTime, unlike getDes, which checks for blank.
            return "用户手机号码:"+contactTel+" 货物从"+fcName+"."+fromLocale +" 到 "
                    + tcName + "."+toLocale+"  发货时间:"+(planTime==null?"立即出行":DateFormatUtil.formatPlanTime(planTime));
        }else
            return "乘客手机号码:"+contactTel+" 从"+fcName+"."+fromLocale +" 到 "
                    + tcName + "."+toLocale+"  乘车人数:"+hasPassenger+"人（"+(isCarpool?"拼车":"包车")
                    +"） 乘车时间:"+(planTime==null?"立即出行":DateFormatUtil.formatPlanTime(planTime));
    }

    /**
     * Two instances with the same id are equal whatever their state, prices or times, so a
     * refreshed copy of an order can find and replace the older one in a list or set.
     */
    @Override
    public boolean equals(Object o) {
        if(o==null||!(o instanceof TravelOrder))
            return false;

        // The instanceof test already rejects null; this object's id is dereferenced, so it must
        // be set before the order is compared.
        return this.id.equals(((TravelOrder)o).getId());
    }

    /**
     * Uses the id alone, matching equals, so equal orders hash alike; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
