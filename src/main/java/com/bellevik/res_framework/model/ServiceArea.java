/*
 * Plain data holder for a service area with getters and setters. id is a boxed Long, so it reads
 * null rather than 0 when not set. realCityCode is kept as a plain string.
 */
package com.bellevik.res_framework.model;

/**
 * 服务区域
 */
public class ServiceArea {

    /**
     * 区域id
     */
    private Long id;

    /**
     * 区域名称
     */
    private String name;

    /**
     * 区域覆盖的行政区编码
     */
    private String realCityCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealCityCode() {
        return realCityCode;
    }

    public void setRealCityCode(String realCityCode) {
        this.realCityCode = realCityCode;
    }
}
