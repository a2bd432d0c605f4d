package com.jalvivik.aframework.vendor.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Starts Fresco with the app's image pipeline and clears its caches.
 */
public class Phoenix {

    public static void init(Context context, ImagePipelineConfig config) {
        // Must run once before any SimpleDraweeView is inflated; ImageLoader and clearCaches need
        // the pipeline this sets up.
        Fresco.initialize(context, config);
    }

    /**
     * 清除内存和磁盘中的图片缓存
     */
    public static void clearCaches() {
        Fresco.getImagePipeline().clearCaches();
    }
}
