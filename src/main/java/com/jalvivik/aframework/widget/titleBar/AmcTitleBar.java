/*
 * Title bar built in code on a RelativeLayout: a left TextView for the back icon and text, a right
 * horizontal LinearLayout of action views, and a centred single-line title added last. One colour,
 * mTextColor, is shared by the left text, the title and text actions; setColor stores and
 * reapplies it, and addAction uses it for each new text action. Each action view is tagged with
 * its Action object so getViewByAction can find it later.
 */
package com.jalvivik.aframework.widget.titleBar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回（图标+文字），居中标题，右侧一排动作按钮
 */
public class AmcTitleBar extends RelativeLayout {

    /**
     * 右侧动作：getDrawable 为 0 时只显示文字，getText 为空时只显示图标
     */
    public interface Action {
        String getText();

        int getDrawable();

        /**
         * Receives the clicked action view.
         */
        void performAction(View view);
    }

    private TextView mLeftText;
    private TextView mTitleText;
    private LinearLayout mRightLayout;
    /**
     * Shared text colour, white until setColor changes it.
     */
    private int mTextColor = Color.WHITE;

    public AmcTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mLeftText = new TextView(context);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftText.setPadding(dp(8), 0, dp(8), 0);
        mLeftText.setCompoundDrawablePadding(dp(2));
        // Gives the left entry at least 48dp of height even when its text is short.
        mLeftText.setMinHeight(dp(48));
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        addView(mLeftText, leftLp);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRightLayout, rightLp);

        // The title is centred in the whole bar, not between the side views; its maximum width is
        // half the screen width, and long titles end with an ellipsis.
        mTitleText = new TextView(context);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setSingleLine();
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mTitleText.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2);
        mTitleText.setMinHeight(dp(48));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitleText, titleLp);

        applyTextColor();
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
    }

    public void setLeftImageResource(int resId) {
        // The icon is drawn left of the left text; passing 0 removes it.
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftClickListener(OnClickListener listener) {
        mLeftText.setOnClickListener(listener);
    }

    /**
     * @param backgroundColor 背景色
     * @param textColor       左侧、标题和动作文字的颜色
     */
    public void setColor(int backgroundColor, int textColor) {
        setBackgroundColor(backgroundColor);
        mTextColor = textColor;
        applyTextColor();
    }

    /**
     * 颜色为 "#ffffff" 这样的字符串
     */
    public void setColor(String backgroundColor, String textColor) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        setColor(Color.parseColor(backgroundColor), Color.parseColor(textColor));
    }

    /**
     * 在右侧末尾加一个动作
     *
     * @return 动作对应的 View
     */
    public View addAction(Action action) {
        // Appends by inserting at the current child count.
        return addAction(action, mRightLayout.getChildCount());
    }

    /**
     * 在右侧最前面加一个动作
     */
    public View addActionFirstIndex(Action action) {
        return addAction(action, 0);
    }

    public View getViewByAction(Action action) {
        // Finds the view whose tag equals the given action, or returns null when that action was
        // never added.
        return mRightLayout.findViewWithTag(action);
    }

    private View addAction(final Action action, int index) {
        View view;
        // Empty or null text gives an image-only view; otherwise a text view is created, with the
        // drawable left of the text when it is not 0.
        if (TextUtils.isEmpty(action.getText())) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setImageResource(action.getDrawable());
            view = img;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setText(action.getText());
            text.setTextColor(mTextColor);
            if (action.getDrawable() != 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
            }
            view = text;
        }
        view.setPadding(dp(8), 0, dp(8), 0);
        view.setMinimumHeight(dp(48));
        // The tag links the view back to its Action for getViewByAction.
        view.setTag(action);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        mRightLayout.addView(view, index, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Recolours text actions already added; image-only actions are skipped because they are not
     * TextViews.
     */
    private void applyTextColor() {
        mLeftText.setTextColor(mTextColor);
        mTitleText.setTextColor(mTextColor);
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            if (mRightLayout.getChildAt(i) instanceof TextView) {
                ((TextView) mRightLayout.getChildAt(i)).setTextColor(mTextColor);
            }
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
