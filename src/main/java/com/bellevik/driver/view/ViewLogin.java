/*
 * Login form widget: it inflates its layout, wires the login, password-visibility and register
 * controls to one click handler, and passes the typed account, password and auto-login choice to a
 * registered callback. Only the two-argument constructor inflates the layout and runs initView.
 * The other constructors inflate nothing and leave every view field null. The register link opens
 * a hybrid web screen on the current activity, using a URL from Settings that gets the base domain
 * prepended when it is relative.
 */
package com.bellevik.driver.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.driver.R;
import com.bellevik.driver.utils.config.Settings;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

public class ViewLogin extends LinearLayout implements View.OnClickListener {

    EditText editAccount;
    EditText editPassword;
    CheckBox checkAuto;
    private ImageView btnSwitch;
    /**
     * True while the password is shown in plain text; it starts false to match the masked field
     * and is flipped after each press of btnSwitch.
     */
    boolean editPasswordState = false;
    private Context mContext;
    private TextView registerBtn;

    /**
     * Holds a single receiver, so a later call replaces the earlier one; passing null makes
     * login() ignore presses.
     */
    public void setOnLoginClickLisenter(OnLoginClickInterface lisenter){
        this.mLoginInterface = lisenter;
    }
    private OnLoginClickInterface mLoginInterface;

    /**
     * Receives the raw field texts, neither trimmed nor validated, together with the checkbox
     * state.
     */
    public interface OnLoginClickInterface{
        void onLoginClick(String user, String pwd, boolean isAutoLogin);
    }

    public ViewLogin(Context context) {
        super(context);


    }

    public ViewLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (true) places the layout's views under this LinearLayout, which is
        // what lets initView find them by id.
        layoutInflater.inflate(R.layout.view_login,this,true);
        initView();
    }

    public ViewLogin(Context context , AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        editAccount = (EditText) findViewById(R.id.editAccount);
        editPassword = (EditText) findViewById(R.id.editPassword);
        checkAuto = (CheckBox)findViewById(R.id.checkAuto);
        btnSwitch = (ImageView) findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(this);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        registerBtn = (TextView) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        // The register link is made visible only when a register URL is set and is not the literal
        // text "null"; otherwise it keeps the visibility the layout declares.
        if (!StringUtil.isBlank(Settings.getInstance().getRegisterUrl()) && !Settings.getInstance().getRegisterUrl().equals("null")) {
            registerBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the current field values at press time and hands them to the callback; with no
     * listener the press does nothing.
     */
    private void login(){
        String account = editAccount.getText().toString();
        String pwd = editPassword.getText().toString();
        boolean isAutoLogin = checkAuto.isChecked();
        if(mLoginInterface != null){
            mLoginInterface.onLoginClick(account,pwd,isAutoLogin);
        }
    }

    public void setAccount(String account){
        // Guards the constructors that never run initView, where editAccount stays null.
        if(editAccount != null){
            editAccount.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnSwitch:
                //显示或隐藏密码
                if (!editPasswordState){ //显示密码
                    editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable etable = editPassword.getText();
                    // Puts the caret after the last character, so it stays at the end of the text
                    // once the input type has changed.
                    Selection.setSelection(etable, etable.length());
                    btnSwitch.setImageResource(R.drawable.eyeclose_login);

                }else{
                    // Masks again: the class and variation flags are combined so the field goes
                    // back to being a password text field.
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable etable = editPassword.getText();
                    Selection.setSelection(etable, etable.length());
                    btnSwitch.setImageResource(R.drawable.eye_login);
                }
                editPasswordState = !editPasswordState;
                break;
            case R.id.registerBtn:
                if (!StringUtil.isBlank(Settings.getInstance().getRegisterUrl())) {
                    String url = Settings.getInstance().getRegisterUrl();
                    // Absolute http or https URLs are used as they are; anything else is appended
                    // to the base domain, e.g. "/reg" becomes the domain URL followed by "/reg".
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = BaseSettings.getInstance().getDomainUrl() + url;
                    }
                // The intent is built on, and started from, whatever activity the manager reports
                // as current, and carries the URL under the extra key "url".
                Intent intent = new Intent(MyActivityManager.getInstance().currentActivity(), HybridActivity.class);
                intent.putExtra("url", url);

                    MyActivityManager.getInstance().currentActivity().startActivity(intent);
            }
                break;
        }
    }
}
