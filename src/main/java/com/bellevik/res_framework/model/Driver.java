/*
 * Plain data holder for a driver and their car, with a getter and setter for each field and no
 * logic. The numeric fields are primitives, so when a value is never set, the seat count, service
 * type and both scores read as 0.
 */
package com.bellevik.res_framework.model;

/**
 * 司机信息
 */
public class Driver {

    /**
     * 司机id，也是消息推送的别名
     */
    private String oid;

    /**
     * 司机姓名
     */
    private String driverName;

    /**
     * 头像photoId
     */
    private String photoId;

    /**
     * 可提供的服务类型，ServiceTypes.ServiceType的值按位组合
     */
    private int serviceType;

    /**
     * 车牌号
     */
    private String carNO;

    /**
     * 车型
     */
    private String carName;

    /**
     * 座位数
     */
    private int carPassenger;

    /**
     * 评分
     */
    private float score;

    /**
     * 服务分
     */
    private float serviceScore;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * Returned exactly as stored; any bit test against service type values is done by the caller.
     */
    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getCarNO() {
        return carNO;
    }

    public void setCarNO(String carNO) {
        this.carNO = carNO;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getCarPassenger() {
        return carPassenger;
    }

    public void setCarPassenger(int carPassenger) {
        this.carPassenger = carPassenger;
    }

    /**
     * A float that defaults to 0, so a score of 0 cannot be told apart from a missing score. The
     * same holds for serviceScore.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(float serviceScore) {
        this.serviceScore = serviceScore;
    }
}
