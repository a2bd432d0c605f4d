/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch and GeocodeSearch.
 */
package com.amap.api.services.geocoder;

/**
 * The address of a point. The stand-in never finds one (see GeocodeSearch), so none is ever made.
 */
public class RegeocodeAddress {

    private String formatAddress;

    public String getFormatAddress() {
        return formatAddress;
    }
}
