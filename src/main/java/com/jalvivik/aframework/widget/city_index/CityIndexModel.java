package com.jalvivik.aframework.widget.city_index;

/**
 * A city row of the index list; topc is its index letter, "@" sorting first and "#" last.
 */
public class CityIndexModel {

    private String id;
    private String code;
    private String name;
    private String topc;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returned as stored; ordering by "@" and "#" is up to whoever sorts the list.
     */
    public String getTopc() {
        return topc;
    }
}
