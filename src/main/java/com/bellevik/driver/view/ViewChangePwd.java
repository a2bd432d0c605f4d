/*
 * Compound password-change form with fields for the old password, the new password and its
 * confirmation, plus a change button. The button runs checkData and, only if it passes, forwards
 * the three raw field texts to OnChangeClickInterface. Only the (Context, AttributeSet)
 * constructor inflates the layout and sets mContext, so the form works only when it is built from
 * XML.
 */
package com.bellevik.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellevik.driver.R;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.widget.toast.ToastUtil;

public class ViewChangePwd extends LinearLayout {

    private EditText oldPwd;
    private EditText pwd1;
    private EditText pwd2;
    private Context mContext;
    private OnChangeClickInterface mOnChangeClickInterface;

    public void setOnChangeClickLisenter(OnChangeClickInterface l){
        mOnChangeClickInterface = l;
    }

    /**
     * Neither this constructor nor the three-argument one inflates the layout or finds the fields.
     */
    public ViewChangePwd(Context context) {
        super(context);
    }
    public ViewChangePwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_change_pwd, this, true);
        initView();
    }

    public ViewChangePwd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(){
        oldPwd = (EditText)findViewById(R.id.oldPwd);
        pwd1 = (EditText)findViewById(R.id.pwd1);
        pwd2 = (EditText)findViewById(R.id.pwd2);
        Button btnChange = (Button)findViewById(R.id.btnChange);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks compare trimmed text, but the listener receives the untrimmed
                // strings.
                if(checkData() && mOnChangeClickInterface != null){
                    mOnChangeClickInterface.onChangeClick(oldPwd.getText().toString(), pwd1.getText().toString(), pwd2.getText().toString());
                }
            }
        });
    }

    /**
     * Checks run in order: old password blank, new password blank, then confirmation mismatch. The
     * first failure shows its toast and returns false. The comparison uses trimmed text, so "abc "
     * and "abc" count as equal. An empty confirmation with a non-empty new password fails as a
     * mismatch.
     */
    private boolean checkData(){
        boolean isCheckPass = false;
        if(StringUtil.isBlank(oldPwd.getText().toString().trim())){
            ToastUtil.show(mContext, "原密码不能为空！");
        }else if(StringUtil.isBlank(pwd1.getText().toString().trim())){
            ToastUtil.show(mContext, "新密码不能为空！");
        }else if(!pwd1.getText().toString().trim().equals(pwd2.getText().toString().trim())){
            ToastUtil.show(mContext, "两次密码输入不一致！");
        }else{
            isCheckPass = true;
        }
        return isCheckPass;
    }

    public interface OnChangeClickInterface{
        void onChangeClick(String oldPassword, String newPassword, String confirmPassword);
    }
}
