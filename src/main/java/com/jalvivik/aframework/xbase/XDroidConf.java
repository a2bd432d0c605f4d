package com.jalvivik.aframework.xbase;

/**
 * Global framework settings.
 */
public class XDroidConf {

    /**
     * Development mode: true unless baseConfig.properties sets developMode=rel (BaseApplication).
     * Nothing in the app reads it back, so it is not kept.
     */
    public static void devMode(boolean devMode) {
    }
}
