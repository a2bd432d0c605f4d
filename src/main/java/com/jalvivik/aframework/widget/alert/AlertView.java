/*
 * Builds an iOS-style dialog in code and lays it over the Activity's content view. show finds the
 * Activity behind the context, buildViews creates a full-screen translucent mask that holds a card
 * of header and buttons, and the mask is added to android.R.id.content before the enter animation
 * plays on the content container. Button positions index destructive followed by others, with -1
 * for cancel; a click reports the position to the listener and then calls dismiss. dismiss plays
 * the exit animation and posts dismissImmediately after its duration, and isDismissing blocks
 * repeated clicks and dismisses in between.
 */
package com.jalvivik.aframework.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 仿iOS的提示框：Alert 居中显示，ActionSheet 从底部弹出。
 * 盖在当前 Activity 的内容之上；按钮点击回调 OnItemClickListener.onItemClick(本 AlertView, position)，
 * position 为 destructive 与 others 依次排列后的下标，取消为 -1，回调后提示框关闭。
 */
public class AlertView {

    /**
     * ActionSheet anchors the dialog at the bottom with 10dp margins and puts cancel in its own
     * block; Alert centres it with 40dp margins.
     */
    public enum Style {
        ActionSheet,
        Alert
    }

    /** 取消按钮的 position */
    private static final int CANCELPOSITION = -1;

    /** Alert 样式下按钮（含取消）不超过这个数时横向排列 */
    private static final int HORIZONTAL_BUTTONS_MAXCOUNT = 2;

    /**
     * Colours by role: COLOR_TEXT for ordinary and cancel buttons, COLOR_DESTRUCTIVE for
     * destructive ones, COLOR_PRESSED under a pressed button and COLOR_MASK, with partial alpha,
     * behind the card.
     */
    private static final int COLOR_TEXT = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;
    private static final int COLOR_PRESSED = 0xFFEAEAEA;
    private static final int COLOR_MASK = 0x60000000;

    private final String title;
    private final String msg;
    private final String cancel;
    /**
     * Filled by copying the constructor arrays into new lists, and left empty when null is passed.
     */
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final Context context;
    private final Style style;
    private OnItemClickListener onItemClickListener;

    /**
     * Looked up again on each show; dismiss posts the delayed removal to it and dismissImmediately
     * removes rootView from it.
     */
    private ViewGroup decorView;
    private FrameLayout rootView;
    private LinearLayout contentContainer;
    /**
     * Set when dismiss starts and cleared by the next show, so clicks and a second dismiss are
     * ignored while the exit animation runs.
     */
    private boolean isDismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) this.destructive.addAll(Arrays.asList(destructive));
        if (others != null) this.others.addAll(Arrays.asList(others));
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * False before the first show, because rootView is still null, and false again once the mask
     * has been removed from its parent.
     */
    private boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    /**
     * 加到当前 Activity 的内容区之上，并播放进入动画
     */
    public void show() {
        // A second show while attached does nothing, so the mask is never added twice.
        if (isShowing()) return;
        Activity activity = findActivity(context);
        decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Views are rebuilt on every show, so a dismissed dialog can be shown again with new view
        // instances.
        buildViews(activity);
        decorView.addView(rootView);
        // Cleared so a dialog dismissed earlier accepts clicks again.
        isDismissing = false;
        int anim = AlertAnimateUtil.getAnimationResource(getGravity(), true);
        contentContainer.startAnimation(AnimationUtils.loadAnimation(activity, anim));
    }

    /**
     * 播放退出动画，动画时长过后移除
     */
    public void dismiss() {
        // Returns early when already leaving or not attached, so a double tap schedules only one
        // removal.
        if (isDismissing || !isShowing()) return;
        isDismissing = true;
        Animation out = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(getGravity(), false));
        contentContainer.startAnimation(out);
        // Removal waits for the animation's duration so the exit animation stays visible; it runs
        // after that delay whether or not the animation has finished.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissImmediately();
            }
        }, out.getDuration());
    }

    /**
     * 不播放动画，立即移除
     */
    public void dismissImmediately() {
        // Does nothing when not attached, so the delayed call from dismiss has no effect after an
        // earlier immediate removal.
        if (!isShowing()) return;
        decorView.removeView(rootView);
        isDismissing = true;
    }

    private int getGravity() {
        return style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; the context must lead to an
     * Activity, otherwise the final cast throws ClassCastException.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void buildViews(Context ctx) {
        // The mask fills the content view; no click listener is set on it, so tapping outside the
        // card does not close the dialog.
        rootView = new FrameLayout(ctx);
        rootView.setBackgroundColor(COLOR_MASK);
        // 吃掉遮罩上的点击，不透到下面的界面
        rootView.setClickable(true);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // contentContainer holds the card and, for ActionSheet, the separate cancel button; it is
        // the view the enter and exit animations run on.
        contentContainer = new LinearLayout(ctx);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, getGravity());
        int margin = dp(style == Style.ActionSheet ? 10 : 40);
        lp.setMargins(margin, margin, margin, margin);
        rootView.addView(contentContainer, lp);

        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(roundRect(Color.WHITE));
        contentContainer.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeader(card);

        // Destructive entries come first: with one destructive and two others the positions are 0,
        // 1 and 2, and only 0 is drawn in the destructive colour.
        List<String> items = new ArrayList<>(destructive);
        items.addAll(others);
        // A horizontal row is used only for Alert with at most two buttons including cancel;
        // cancel plus one other gives a row, while cancel plus two others makes three and falls
        // through to the vertical list.
        if (style == Style.Alert && items.size() + (cancel == null ? 0 : 1) <= HORIZONTAL_BUTTONS_MAXCOUNT) {
            // 横排：取消在左
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (cancel != null) {
                row.addView(createButton(cancel, CANCELPOSITION), new LinearLayout.LayoutParams(0, dp(48), 1));
            }
            for (int i = 0; i < items.size(); i++) {
                // A vertical divider goes before every button except the row's first child.
                if (row.getChildCount() > 0) row.addView(divider(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                row.addView(createButton(items.get(i), i), new LinearLayout.LayoutParams(0, dp(48), 1));
            }
            // The line above the row is drawn only when a header was added, because addDivider
            // skips an empty card.
            addDivider(card);
            card.addView(row);
        } else {
            // In the vertical list, addDivider puts a line above each button except when it is the
            // card's first child.
            for (int i = 0; i < items.size(); i++) {
                addDivider(card);
                card.addView(createButton(items.get(i), i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
            }
            if (cancel != null) {
                if (style == Style.ActionSheet) {
                    // ActionSheet 的取消按钮单独一块
                    TextView cancelBtn = createButton(cancel, CANCELPOSITION);
                    LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
                    // An 8dp gap separates the standalone cancel block from the card above it.
                    cancelLp.topMargin = dp(8);
                    contentContainer.addView(cancelBtn, cancelLp);
                } else {
                    addDivider(card);
                    card.addView(createButton(cancel, CANCELPOSITION), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
                }
            }
        }
    }

    private void addHeader(LinearLayout card) {
        // With both title and message null there is no header, so the first button gets no divider
        // above it.
        if (title == null && msg == null) return;
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(16));
        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            // The ActionSheet title is smaller and grey; the Alert title is larger, black and
            // bold.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == Style.ActionSheet ? 14 : 18);
            titleTv.setTextColor(style == Style.ActionSheet ? Color.GRAY : Color.BLACK);
            titleTv.setGravity(Gravity.CENTER);
            if (style == Style.Alert) titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(titleTv);
        }
        if (msg != null) {
            TextView msgTv = new TextView(context);
            msgTv.setText(msg);
            msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            msgTv.setTextColor(Color.DKGRAY);
            msgTv.setGravity(Gravity.CENTER);
            // The message gets 8dp of top padding only when a title sits above it.
            msgTv.setPadding(0, title == null ? 0 : dp(8), 0, 0);
            header.addView(msgTv);
        }
        card.addView(header);
    }

    private TextView createButton(String text, final int position) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Destructive colour only for non-cancel positions below destructive.size(); cancel and
        // others use COLOR_TEXT.
        button.setTextColor(position != CANCELPOSITION && position < destructive.size() ? COLOR_DESTRUCTIVE : COLOR_TEXT);
        if (position == CANCELPOSITION) button.setTypeface(Typeface.DEFAULT_BOLD);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first entry that
        // matches, and the empty state set below matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(COLOR_PRESSED));
        // ActionSheet 单独的取消按钮自带白底圆角
        background.addState(new int[]{}, position == CANCELPOSITION && style == Style.ActionSheet
                ? roundRect(Color.WHITE) : new ColorDrawable(Color.TRANSPARENT));
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during the exit animation are dropped, so the listener fires at most once
                // per showing.
                if (isDismissing) return;
                // The listener runs before dismiss starts, so it still sees the dialog attached.
                onItemClickListener.onItemClick(AlertView.this, position);
                dismiss();
            }
        });
        return button;
    }

    /**
     * 卡片里已有内容时，先加一条横向分隔线
     */
    private void addDivider(LinearLayout card) {
        if (card.getChildCount() > 0) {
            card.addView(divider(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        return line;
    }

    /**
     * A 10dp corner radius, used for the card and for the standalone ActionSheet cancel button.
     */
    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(10));
        return drawable;
    }

    /**
     * Converts dp to pixels through the display metrics, truncating toward zero.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The builder never sets destructive entries, so a dialog it builds has positions that index
     * others directly from 0, and every button uses COLOR_TEXT.
     */
    public static class Builder {
        private Context context;
        private Style style;
        private String title;
        private String msg;
        private String cancel;
        private String[] others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            return new AlertView(title, msg, cancel, null, others, context, style, onItemClickListener);
        }
    }
}
