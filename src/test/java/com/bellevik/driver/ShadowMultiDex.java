package com.bellevik.driver;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: MultiDex.install fails on a JVM, where all classes are on one classpath anyway. */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    /**
     * Does nothing, so the call during the app's start cannot fail on the JVM.
     */
    @Implementation
    public static void install(Context context) {
    }
}
