/*
 * Dialog whose view is built in code by its Builder. create() stacks a title, the caller's content
 * view and one bottom button in a vertical white layout. The builder setters only store values, so
 * they can be called in any order before create(). contentView and the button listener must be set
 * before the dialog is used.
 */
package com.bellevik.res_framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题、自定义内容和一个按钮的对话框。按钮点击只回调，是否关闭由回调决定
 */
public class BaseDialog2 extends Dialog {

    public BaseDialog2(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private View contentView;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public BaseDialog2 create() {
            final BaseDialog2 dialog = new BaseDialog2(context);
            // Must run before setContentView. It hides the window's own title bar, because the
            // title is drawn as a TextView below.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // 16dp in pixels, for example 48 px at density 3, used on all four sides of the title.
            int padding = dp(16);

            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleTv.setPadding(padding, padding, padding, padding);
            layout.addView(titleTv);
            // Height 0 with weight 1 lets the content fill the space left between the title and
            // the button.
            layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            TextView button = new TextView(context);
            button.setText(negativeButtonText);
            button.setTextColor(0xFFFF6600);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setMinHeight(dp(48));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not dismiss the dialog. The listener receives it with
                    // BUTTON_NEGATIVE and decides whether to close it.
                    negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            layout.addView(button);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Converts dp to pixels and cuts off the fraction, for example 16dp at density 1.5 gives
         * 24.
         */
        private int dp(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
