/*
 * A plain mutable holder for one location fix and the place it falls in: administrative names and
 * codes as strings, speed and accuracy as floats, coordinates as doubles. Each accessor only reads
 * or writes its field, with no checks or derived values. The get/set pairs follow JavaBean naming,
 * so property-based mappers see adCode, city, cityCode, district, province, speed, accuracy,
 * latitude and longitude.
 */
package com.jalvivik.aframework.vendor.amap.model;

/**
 * 定位所在的地址信息，缓存和传给H5时以JSON保存
 */
public class Address {

    /**
     * 区县编码
     */
    private String adCode;

    /**
     * 城市名称
     */
    private String city;

    /**
     * 城市区号
     */
    private String cityCode;

    /**
     * 区县名称
     */
    private String district;

    /**
     * 省名称
     */
    private String province;

    /**
     * 速度(米/秒)
     */
    private float speed;

    /**
     * 精度(米)
     */
    private float accuracy;

    /**
     * 纬度
     */
    private double latitude;

    /**
     * 经度
     */
    private double longitude;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Until set, both coordinates are 0.0, which is also a real point on the map, so an unset
     * Address looks the same as a fix at latitude 0, longitude 0.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
