/*
 * Shows a welcome advertisement image with a skip button and reports user actions through a single
 * listener. setAd starts loading the image and stores the click target. Tapping the image forwards
 * that target only when it is non-blank. Tapping skip and a failed image load both call
 * onSkipClick. Each callback checks the listener for null when it fires, so the listener can be
 * set before or after setAd.
 */
package com.bellevik.res_framework.widget.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.res_framework.R;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.fresco.ImageLoader;
import com.jalvivik.aframework.vendor.fresco.Phoenix;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class WelcomeAdView extends LinearLayout {
    private OnWelcomeAdInterface adInterface;
    /**
     * Starts empty, so taps on the image are ignored until setAd supplies a non-blank target.
     */
    String target="";


    public WelcomeAdView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used when inflating from XML, inflates view_welcome and
     * attaches the click handlers; the other two leave the layout empty.
     */
    public WelcomeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_welcome, this, true);
        initView();
    }

    public WelcomeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        TextView skipBtn = findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adInterface != null) adInterface.onSkipClick();
            }
        });
        SimpleDraweeView simpleDraweeView= findViewById(R.id.welcomeAdImg);
        simpleDraweeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               if(!StringUtil.isBlank(target)){
                   if(adInterface != null) adInterface.onAdClick(target);
               }
            }
        });

    }


    /**
     * The load request is issued before target is assigned; target is read only inside the image's
     * tap handler.
     */
    public void setAd(String adImgUrl,String target){
        loadWelcomeAd(adImgUrl);

        this.target =target;
    }
    private void loadWelcomeAd(String adImgUrl) {
        Phoenix.clearCaches();
        ImageLoader.loadImage((SimpleDraweeView) findViewById(R.id.welcomeAdImg), adImgUrl, new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String s, Object o) {

            }

            @Override
            public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {

            }

            @Override
            public void onIntermediateImageSet(String s, ImageInfo imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String s, Throwable throwable) {

            }

            // A failed load reaches the host through the same onSkipClick callback as the skip
            // button.
            @Override
            public void onFailure(String s, Throwable throwable) {
                if (adInterface != null) adInterface.onSkipClick();
            }

            @Override
            public void onRelease(String s) {

            }
        });
    }

    /**
     * The single listener set here receives both onSkipClick and onAdClick; setting a new one
     * replaces the previous listener.
     */
    public void setOnSkipClickListener(OnWelcomeAdInterface listener) {
        adInterface = listener;
    }

    public interface OnWelcomeAdInterface {
        void onSkipClick();
        void onAdClick(String target);
    }
}
