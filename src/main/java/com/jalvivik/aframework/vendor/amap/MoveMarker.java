/*
 * Animates a map marker along straight segments taken from a queue, on a background thread.
 * Callers offer MoveMarkerData items to queue and call moveLooper; the thread polls every 50 ms,
 * snaps the marker to each segment's start, turns it toward the end and walks it there in step
 * equal latitude increments along the line through both points. stopMoveLooper ends the loop,
 * after which the stop listener is called.
 */
package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.concurrent.LinkedBlockingQueue;

public class MoveMarker {
    /**
     * Pause in milliseconds between animation frames, and between polls while the queue is empty.
     */
    private static final int TIME_INTERVAL = 50;
    /**
     * Producers offer segments from any thread; only the looper thread takes them out.
     */
    public LinkedBlockingQueue<MoveMarkerData> queue = new LinkedBlockingQueue<>();

    /**
     * Checked once per queued segment and not inside the walk, so a stop takes effect only after
     * the current segment finishes.
     */
    private boolean stopMoveLooper = false;
    private StopMoveLooperListener listener = null;
    /**
     * Number of latitude increments each segment is split into.
     */
    private int step = 20;

    public MoveMarker() {

    }

    public MoveMarker(int step) {
        this.step = step;
    }

    /**
     * Intercept b of lat = slope * lng + b through the point; for example slope 2 and point (lat
     * 3, lng 1) give b = 1.
     */
    private double getInterception(double slope, LatLng point) {

        return point.latitude - slope * point.longitude;
    }

    /**
     * Length of one increment in degree units; for example (0,0) to (3,4) with step 20 gives 5 /
     * 20 = 0.25.
     */
    private double getDistance(LatLng fromPoint, LatLng toPoint) {

        double distance = Math.sqrt(Math.pow((toPoint.latitude - fromPoint.latitude), 2)
                + Math.pow((toPoint.longitude - fromPoint.longitude), 2));
        distance = distance / step;
        return distance;

    }

    /**
     * Latitude part of one increment along the line; slope 2 and 0.25 give about 0.2236, and a
     * vertical line puts the whole length on latitude.
     */
    private double getXMoveDistance(double slope, double distance) {
        if (slope == Double.MAX_VALUE) {
            return distance;
        }

        return Math.abs((distance * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * Each call starts a new thread and clears the stop flag.
     */
    public void moveLooper() {
        stopMoveLooper = false;
        new Thread() {
            @Override
            public void run() {// remove repeat coordinate
                while (!stopMoveLooper) {
                    LatLng startPoint;
                    LatLng endPoint;
                    MoveMarkerData moveMarkerData = queue.poll();
                    if (moveMarkerData == null) {
                        try {
                            sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Zero-length segments are skipped, since they have no direction to turn
                    // toward or walk along.
                    if (moveMarkerData.getStartPoint().equals(moveMarkerData.getEndPoint())) {
                        try {
                            sleep(TIME_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    startPoint = moveMarkerData.getStartPoint();
                    endPoint = moveMarkerData.getEndPoint();

                    Marker marker = moveMarkerData.getMarker();
                    if (marker != null) {
                        // Snapping to the start makes each segment begin at its own start point,
                        // wherever the previous walk ended.
                        marker.setPosition(startPoint);
                    }
                    if (marker != null) {
                        marker.setRotateAngle((float) CFAMapUtil.getAngle(startPoint, endPoint));
                    }
                    // The walk goes along latitude. isReverse marks southward movement, and the
                    // step sign is chosen so that j moves toward the end latitude, the one of the
                    // line's slope (getSlope tilts an east-west line by a little latitude).
                    boolean isReverse = (startPoint.latitude > endPoint.latitude);
                    double slope = CFAMapUtil.getSlope(startPoint, endPoint);
                    double intercept = getInterception(slope, startPoint);
                    double endLatitude = slope == Double.MAX_VALUE ? endPoint.latitude : intercept + slope * endPoint.longitude;
                    double distance = getDistance(startPoint, endPoint);
                    // The increment is made negative when moving north, so j - xMoveDistance grows
                    // toward endLatitude.
                    double xMoveDistance = isReverse ? getXMoveDistance(slope, distance) : -1
                            * getXMoveDistance(slope, distance);

                    if (xMoveDistance != Double.NaN) {
                        // Runs while j is still on the start side of endLatitude; for example
                        // start 10, end 11 and increment -0.05 visit 10, 10.05 and so on until j
                        // passes 11.
                        for (double j = startPoint.latitude; (j > endLatitude) == isReverse; j = j
                                - xMoveDistance) {
                            LatLng latLng;
                            if (slope != Double.MAX_VALUE) {
                                // The longitude is recovered from the line as (j - b) / slope.
                                latLng = new LatLng(j, (j - intercept) / slope);
                            } else {
                                latLng = new LatLng(j, startPoint.longitude);
                            }

                            if (marker != null) {
                                marker.setPosition(latLng);
                            }

                            try {
                                sleep(TIME_INTERVAL);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Called on the looper thread once the loop has exited.
                if (listener != null) {
                    listener.onStoped();
                }
            }
        }.start();
    }

    public void stopMoveLooper() {
        stopMoveLooper = true;
    }

    public void setStopMoveLooperListener(StopMoveLooperListener listener) {
        this.listener = listener;
    }

    public interface StopMoveLooperListener {
        void onStoped();
    }
}
