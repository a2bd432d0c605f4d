/*
 * Shared string constants: package-name prefixes, asset-page URLs loaded from the APK's assets
 * folder, and a network-state key.
 */
package com.bellevik.driver.utils;

public class Constants {

    /**
     * Each package prefix ends with a dot so a simple class name can be appended directly.
     */
    public static final String FRAGMENT_PACKAGE = "com.bellevik.driver.fragment.";
    public static final String HYBIRD_PACKAGE = "com.bellevik.driver.hybird.";

    public static final String ASSET_PACKAGE = "file:///android_asset/";
    public static final String LOING_FILE_URL = ASSET_PACKAGE + "web/pages/login.html";
    public static final String TRAVELDETAIL_URL = ASSET_PACKAGE + "web/pages/travelDetail.html";
    public static final String TRAVEL_PRICE_DETAIL = ASSET_PACKAGE + "web/pages/travelPriceDetail.html";
    public static final String NOTICE_DETAIL=ASSET_PACKAGE+"web/pages/noticeDetail.html";
   
    public static final String NET_WORK_STATE="net_work_state";
}
