/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch and GeocodeSearch.
 */
package com.amap.api.services.geocoder;

/**
 * The result of a geocoding query (address to point); the app asks none.
 */
public class GeocodeResult {
}
