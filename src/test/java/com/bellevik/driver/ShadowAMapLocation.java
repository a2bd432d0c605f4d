package com.bellevik.driver;

import com.amap.api.location.AMapLocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: on a phone the AMap location SDK asks AMap's servers for the district of a fix (needAddress), which
 * cannot be had here, so a GPS fix comes without an address. A test that puts the phone in a district names the
 * district's code here; successful fixes then carry it as their adCode.
 */
@Implements(AMapLocation.class)
public class ShadowAMapLocation {
    /** The district code (adcode) AMap's geocoder gives for the phone's place, or null for none (each test starts with none). */
    public static String district;

    @RealObject
    private AMapLocation real;

    @Implementation
    protected String getAdCode() {
        // Calls the real getter and not this shadow, which would otherwise call itself.
        String adCode = Shadow.directlyOn(real, AMapLocation.class, "getAdCode", new ClassParameter[0]);
        // Only a successful fix (error code 0) that brings no code of its own gets the test's
        // district. Failed fixes and fixes that have a code are returned unchanged, and with no
        // district set a fix has none.
        return (adCode == null || adCode.isEmpty()) && real.getErrorCode() == 0 ? district : adCode;
    }
}
