package com.bellevik.driver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.deyixing.driver";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "deyixing";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.5.0";
    // Fields from product flavor: deyixing
    public static final String ENVIRONMENT = "deyixing";
    public static final String BAIDU_SPEECH = "YOUR_APP_ID,YOUR_API_KEY,YOUR_SECRET_KEY";
}
