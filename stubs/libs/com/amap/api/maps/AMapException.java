/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

/**
 * A failure of the map SDK, such as the AMap app missing for navigation.
 */
public class AMapException extends Exception {

    /**
     * The success code of AMap's services (CqpcTaskExecuteFragment compares route search codes with it).
     */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
