/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap), whose renderer is native code that never starts on the
 * JVM. Written from the app's callers; see AMap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

/**
 * Initialises the map SDK.
 */
public class MapsInitializer {

    /**
     * The real SDK loads its native engine here; the stand-in has none, so there is nothing to do.
     */
    public static void initialize(Context context) throws RemoteException {
    }
}
