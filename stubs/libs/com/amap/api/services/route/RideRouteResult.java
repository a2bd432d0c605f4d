/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's
 * callers; see RouteSearch.
 */
package com.amap.api.services.route;

/**
 * The answer to a ride route query, which the app never asks; named by RouteSearch.OnRouteSearchListener.
 */
public class RideRouteResult {
}
