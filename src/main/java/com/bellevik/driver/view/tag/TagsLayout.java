/*
 * Flow layout that measures its children in rows and then places them in the same rows. onMeasure
 * and onLayout each walk the non-GONE children in child order. Each breaks a row when the next
 * child, with the fixed gap, would pass the content width. Both passes must keep the same breaking
 * rule, or the measured height will not match the rows that are placed. The four layout-params
 * overrides at the end make every child carry MarginLayoutParams, which is what
 * measureChildWithMargins and both passes rely on.
 */
package com.bellevik.driver.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行；子View的margin生效，子View之间另留固定间距
 */
public class TagsLayout extends ViewGroup {

    /** 子View之间的水平、垂直间距 */
    private final int mChildSpace;

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp converted once to pixels, for example 24 px at density 3. The same value is used as
        // both the horizontal and the vertical gap.
        mChildSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width left for a row inside the padding. In UNSPECIFIED mode this size is no real limit,
        // so wrap stays false and every child goes on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Measuring with zero used space gives each child the whole parent spec. The child's
            // margins are added to its measured size just below.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Row width if this child joins the current row; the first child of a row adds no gap.
            // Example: a row of 100 px, a gap of 24 and a child of 50 need 174.
            int needed = lineWidth == 0 ? childWidth : lineWidth + mChildSpace + childWidth;
            // A row breaks only when it already holds a child. So a child wider than maxWidth
            // still goes first on a row of its own, and no empty row is left before it.
            if (wrap && lineWidth > 0 && needed > maxWidth) {
                // 换行
                totalHeight += lineHeight + mChildSpace;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row is never closed inside the loop, so its height is added here. With no
        // visible children this adds 0 and only the padding remains.
        totalHeight += lineHeight;

        // EXACTLY keeps the given width. Otherwise the widest row plus padding is used, and
        // resolveSize caps that at an AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x already includes the gap after the previous child. So this test matches onMeasure:
            // x - paddingLeft + childWidth equals the row width needed there.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mChildSpace;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            // The child's margins offset it inside its slot. x then moves by the full slot width,
            // margins included, plus the gap.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + mChildSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Children from XML get margin-aware params, so the MarginLayoutParams casts in both passes
     * hold.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
