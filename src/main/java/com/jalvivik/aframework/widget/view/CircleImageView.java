/*
 * ImageView that clips its drawing to the largest circle centred in the view; onSizeChanged
 * rebuilds the circular path and onDraw applies it around the normal ImageView drawing.
 */
package com.jalvivik.aframework.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪显示
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置宽度，单位dp；加载图片前设置，图片按这个尺寸加载
     */
    public void setImgWidth(int width) {
        // Needs existing layout params, so call it once the view is inflated or added to a parent;
        // the size is given in dp and converted to pixels.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = dp(width);
        setLayoutParams(lp);
    }

    /**
     * 设置高度，单位dp
     */
    public void setImgHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = dp(height);
        setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The radius is half the shorter side, so a 100x80 px view gets a circle of radius 40
        // centred at (50, 40).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the clip limited to this draw.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
