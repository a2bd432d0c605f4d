package com.jalvivik.aframework.widget.city_index;

/**
 * A city row of the index list; topc is its index letter, "@" sorting first and "#" last.
 */
public class CityIndexModel {

    private String id;
    private String code;
    private String name;
    private String topc;

    public CityIndexModel(String id, String code, String name, String topc) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.topc = topc;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTopc() {
        return topc;
    }
}
