package com.bellevik.driver;

import com.facebook.soloader.SoLoader;

/**
 * The host's part, found by Robolectric's "Test" + application-class convention: Fresco's native loader has no
 * library dir on the JVM, so SoLoader runs in its test mode before the real MyApplication starts.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
