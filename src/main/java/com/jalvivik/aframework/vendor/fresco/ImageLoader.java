package com.jalvivik.aframework.vendor.fresco;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Loads images into a SimpleDraweeView through Fresco. A null or empty url loads nothing and
 * reports onFailure to the listener, so callers can fall back to a default drawable.
 */
public class ImageLoader {

    public static void loadImage(SimpleDraweeView view, String url) {
        // Passes no listener, so load results are not reported.
        loadImage(view, url, null);
    }

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /**
     * 显示本地 drawable 资源
     */
    public static void loadDrawable(SimpleDraweeView view, int resId) {
        // The id becomes a res: uri, so the resource loads through the same pipeline as remote
        // images.
        view.setImageURI(UriUtil.getUriForResourceId(resId));
    }
}
