package com.bellevik.driver;

import com.facebook.soloader.SoLoader;

/**
 * The host's part, found by Robolectric's "Test" + application-class convention: Fresco's native loader has no
 * library dir on the JVM, so SoLoader runs in its test mode before the real MyApplication starts; and each test's
 * app starts as a fresh process with the replacement server up (AppHarness.freshProcess).
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Both run before super.onCreate, so the real start-up already finds SoLoader in test mode
        // and the fresh process set up.
        SoLoader.setInTestMode();
        AppHarness.freshProcess(this);
        super.onCreate();
    }
}
