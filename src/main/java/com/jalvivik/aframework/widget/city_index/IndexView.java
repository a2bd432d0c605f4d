/*
 * Draws a vertical letter index of 27 equal rows, A to Z then #. Touching or dragging selects the
 * row under the finger, highlights it and tells the Delegate once per change; lifting or
 * cancelling clears the highlight.
 */
package com.jalvivik.aframework.widget.city_index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条：按下或滑到某个字母时通知 Delegate
 */
public class IndexView extends View {

    public interface Delegate {
        void onIndexViewSelectedChanged(IndexView indexView, String text);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Delegate mDelegate;
    private int mSelected = -1;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal share of the height, and the text is centred in its row using
        // ascent and descent; for example, a 540px view gives 20px rows.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mSelected ? 0xFFFF6600 : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps the touch Y to a row: with height 540 and Y 100, the row is 100 / 540 * 27
                // = 5, which is F; clamping makes drags above or below the view select A or #.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // The Delegate is notified only when the row changes, not on every move event.
                if (index != mSelected) {
                    mSelected = index;
                    invalidate();
                    mDelegate.onIndexViewSelectedChanged(this, LETTERS[index]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // -1 means no highlight, so the next press notifies the Delegate again even for
                // the same letter.
                mSelected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
