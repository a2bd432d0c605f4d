/*
 * Single-method callback that passes a position string on click.
 */
package com.jalvivik.aframework.vendor.amap;

public interface CFStationCallBack {
    void onClick(String position);
}
