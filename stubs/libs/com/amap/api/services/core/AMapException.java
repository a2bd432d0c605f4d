/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch and GeocodeSearch.
 */
package com.amap.api.services.core;

/**
 * A failure of the search services; its message says what went wrong.
 */
public class AMapException extends Exception {

    /**
     * The result code of a successful search.
     */
    public static final int CODE_AMAP_SUCCESS = 1000;

    /**
     * The result code when the service cannot be reached.
     */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1806;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
