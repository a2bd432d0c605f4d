package com.jalvivik.aframework.vendor.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Conversions between the map's and the search service's coordinates, and the heading between
 * two points for rotating a marker.
 */
public class CFAMapUtil {

    public static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * The address text of a reverse geocoding answer.
     */
    public static String getFriendlyRegeocodeResult(RegeocodeResult regeocodeResult) {
        return regeocodeResult.getRegeocodeAddress().getFormatAddress();
    }

    /**
     * Heading from fromPoint to toPoint as a marker rotation in degrees, counter-clockwise from
     * north: north 0, west 90, south 180, east -90.
     */
    public static double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Example: from (0,0) to (1,1), the slope is 1 and atan gives 45, so 45 + 0 - 90 = -45,
        // north-east. To (1,-1) instead, the slope is -1 and atan gives -45, so -45 + 180 - 90 =
        // 45, north-west.
        double slope = getSlope(fromPoint, toPoint);
        // Due north or south segments have no finite slope, so the heading is fixed at 0 for north
        // or 180 for south.
        if (slope == Double.MAX_VALUE) {
            // Two equal points also land here and give 180.
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // atan only covers -90..90 degrees, so 180 is added for westward segments to pick the
        // opposite half-plane (due west included, where the latitude change is 0). The -90 turns
        // the angle from the x axis into a map rotation.
        if (toPoint.longitude < fromPoint.longitude) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        // radio / PI * 180 turns radians into degrees.
        return 180 * (radio / Math.PI) + deltAngle - 90;
    }

    static double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            // A marker value read only by getAngle, which handles equal longitudes before using
            // the slope.
            return Double.MAX_VALUE;
        }
        double offset = toPoint.latitude - fromPoint.latitude;
        // A small nonzero latitude change is forced for east-west segments so the slope never
        // becomes 0. A zero slope would later divide by zero when longitude is recomputed from
        // latitude.
        if (offset == 0) {
            offset = 0.00001;
        }
        return offset / (toPoint.longitude - fromPoint.longitude);

    }
}
