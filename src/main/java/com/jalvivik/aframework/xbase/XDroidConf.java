package com.jalvivik.aframework.xbase;

/**
 * Global framework settings.
 */
public class XDroidConf {

    /**
     * Development mode: true unless baseConfig.properties sets developMode=rel (BaseApplication).
     */
    public static boolean DEV_MODE = true;

    public static void devMode(boolean devMode) {
        DEV_MODE = devMode;
    }
}
