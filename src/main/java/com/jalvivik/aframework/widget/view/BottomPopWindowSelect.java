/*
 * PopupWindow whose content is built in code: a grey title row, one pressable row per item, and a
 * cancel row set lower on a light grey background that shows through the gaps. Each item click
 * dismisses the window and then passes that item's index to the listener set by
 * setItemClickListener; cancel only dismisses. The window spans the full width, wraps its height,
 * takes focus and closes on outside touches.
 */
package com.jalvivik.aframework.widget.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的选择框：标题、若干选项和取消；点选项回调其下标后关闭
 */
public class BottomPopWindowSelect extends PopupWindow {

    public interface ListItemClickListener {
        void onItemClick(int position);
    }

    private final Activity mActivity;
    private ListItemClickListener mItemClickListener;

    /**
     * items must not be null, and its order fixes the reported positions: a two-item array reports
     * 0 for the first item and 1 for the second.
     */
    public BottomPopWindowSelect(Activity activity, String title, String[] items) {
        super(activity);
        mActivity = activity;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFF2F2F2);

        TextView titleTv = createText(title, Color.GRAY, 14);
        titleTv.setBackgroundColor(Color.WHITE);
        // The title has no top margin, while each item gets 1 pixel, so the grey background shows
        // as a thin line between rows.
        content.addView(titleTv, rowParams(0));

        for (int i = 0; i < items.length; i++) {
            // A final copy of i, so each listener keeps its own index.
            final int position = i;
            TextView item = createText(items[i], Color.BLACK, 17);
            item.setBackground(pressable());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the listener runs, so the callback happens
                    // after the dismissal has started.
                    dismiss();
                    mItemClickListener.onItemClick(position);
                }
            });
            content.addView(item, rowParams(1));
        }

        TextView cancel = createText("取消", Color.BLACK, 17);
        cancel.setBackground(pressable());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dp(8) top margin separates cancel from the items with a wider band of grey.
        content.addView(cancel, rowParams(dp(8)));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, outside touches and a non-null background together let a tap outside or the back
        // key close the window; PopupWindow needs a background drawable for outside touches on
        // older platform versions.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItemClickListener(ListItemClickListener listener) {
        mItemClickListener = listener;
    }

    private TextView createText(String text, int color, int sp) {
        TextView tv = new TextView(mActivity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(48));
        return tv;
    }

    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        return lp;
    }

    /**
     * A new drawable is made for each row, so no two rows share one drawable's state.
     */
    private StateListDrawable pressable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFEAEAEA));
        drawable.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        return drawable;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mActivity.getResources().getDisplayMetrics());
    }
}
