/*
 * Stand-in for the AMap search SDK (com.amap.api:search), which asks AMap's servers. Written from the app's callers
 * (CJCTaskExecuteFragment, CqpcTaskExecuteFragment): with no road network at hand, a drive route goes straight from
 * point to point, start, waypoints in order, end; each leg is one step whose length is the great-circle distance.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plans routes and answers through the listener on the main thread.
 */
public class RouteSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Plans the drive route of the query; the listener gets it with code 1000. The mode and the areas and roads to
     * avoid have no road network to act on.
     */
    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriveRouteSearched(drive(query), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static DriveRouteResult drive(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(query.getFromAndTo().getFrom());
        if (query.getPassedByPoints() != null) {
            points.addAll(query.getPassedByPoints());
        }
        points.add(query.getFromAndTo().getTo());
        List<DriveStep> steps = new ArrayList<>();
        // Each step holds only its two ends, unlike AMap, whose steps follow the roads with many
        // points.
        for (int i = 1; i < points.size(); i++) {
            steps.add(new DriveStep(Arrays.asList(points.get(i - 1), points.get(i))));
        }
        return new DriveRouteResult(query.getFromAndTo().getFrom(), query.getFromAndTo().getTo(),
                Collections.singletonList(new DrivePath(steps)));
    }

    /**
     * The start and the end of a route.
     */
    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /**
     * A drive route query: start and end, the mode, the points to pass in order (or null), areas and a road to
     * avoid.
     */
    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints == null ? null : new ArrayList<>(passedByPoints);
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
