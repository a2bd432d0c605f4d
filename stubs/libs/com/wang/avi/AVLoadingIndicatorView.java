/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry serves. Written from its caller
 * (LoadingMiniDialog): the platform's indeterminate spinner.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning indicator shown while something loads.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    /**
     * Library attributes such as indicatorName and indicatorColor have no effect here.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
