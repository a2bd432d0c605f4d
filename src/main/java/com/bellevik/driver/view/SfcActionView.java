/*
 * Compound view holding a left and a right button inflated from view_sfc_action, with setters for
 * their labels and for the left button's enabled look. Only the (Context, AttributeSet)
 * constructor inflates the layout, finds the buttons and stores mContext. Instances from the other
 * constructors have null buttons and context, so the setters would throw on them.
 */
package com.bellevik.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bellevik.driver.R;

public class SfcActionView extends LinearLayout {
    private Context mContext;
    private Button leftBtn;
    private Button rightBtn;

    public SfcActionView(Context context) {
        super(context);
    }

    public SfcActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sfc_action, this, true);
        initView();
    }

    public SfcActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(){
        leftBtn = (Button)findViewById(R.id.left_btn);
        rightBtn = (Button)findViewById(R.id.right_btn);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setLeftBtnText(String text){
        // A null label is shown as empty text rather than passed to setText.
        text = text == null ? "" : text;
        leftBtn.setText(text);
    }
    public void setRightBtnText(String text){
        text = text == null ? "" : text;
        rightBtn.setText(text);
    }
    /**
     * Enabled gives the left button its ripple background; disabled gives it a plain white
     * background from mContext. The enabled flag follows state in both cases.
     */
    public void setLeftBtnState(boolean state){
        if(state){
            leftBtn.setBackgroundResource(R.drawable.btn_ripple_gray);
        }else{
            leftBtn.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        leftBtn.setEnabled(state);
    }
}
