/*
 * Data holder for a route between two cities, with an id plus each city's name and code, reached
 * only through getters and setters.
 */
package com.bellevik.res_framework.model;

/**
 * 路线实体
 */

public class Route {

    /**
     * 路线id
     */
    private String oid;

    /**
     * 出发城市名称
     */
    private String fcName;

    /**
     * 出发城市编码
     */
    private String fcCode;

    /**
     * 到达城市名称
     */
    private String tcName;

    /**
     * 到达城市编码
     */
    private String tcCode;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getFcName() {
        return fcName;
    }

    public void setFcName(String fcName) {
        this.fcName = fcName;
    }

    /**
     * The fc fields describe the departure city and the tc fields the arrival city; a name and its
     * code are stored separately and never checked against each other.
     */
    public String getFcCode() {
        return fcCode;
    }

    public void setFcCode(String fcCode) {
        this.fcCode = fcCode;
    }

    public String getTcName() {
        return tcName;
    }

    public void setTcName(String tcName) {
        this.tcName = tcName;
    }

    public String getTcCode() {
        return tcCode;
    }

    public void setTcCode(String tcCode) {
        this.tcCode = tcCode;
    }
}
