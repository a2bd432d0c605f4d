package com.jalvivik.aframework.vendor.fresco.config;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The image pipeline settings the app starts Fresco with: large images are downsampled to the
 * size of their view while decoding.
 */
public class PhoenixConfig {
    private final ImagePipelineConfig imagePipelineConfig;

    private PhoenixConfig(Context context) {
        // The application context keeps the config from holding an activity.
        imagePipelineConfig = ImagePipelineConfig.newBuilder(context.getApplicationContext())
                .setDownsampleEnabled(true)
                .build();
    }

    /**
     * Builds a new config on each call; nothing is cached here.
     */
    public static PhoenixConfig get(Context context) {
        return new PhoenixConfig(context);
    }

    public ImagePipelineConfig getImagePipelineConfig() {
        return imagePipelineConfig;
    }
}
