/*
 * Full-screen, transparent dialog with an animated indicator and one line of text, used as a
 * blocking loading view. The back key is always swallowed. The user can close it only by tapping
 * its content while the cancelable flag kept in this class is set.
 */
package com.jalvivik.aframework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalvivik.aframework.R;
import com.jalvivik.aframework.util.DisplayUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingMiniDialog extends Dialog {

    private View rootView; //dialog的view
    private AVLoadingIndicatorView loadingAvi;
    private TextView messageTv;
    /**
     * setCancelable only stores this flag and never reaches Dialog's own setting; the flag decides
     * whether a tap on the content dismisses.
     */
    private boolean cancelable = false;

    public LoadingMiniDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.dialog_loading_mini, null);
        setContentView(rootView);
        // Sizes the window to the screen below the status bar, falling back to MATCH_PARENT when
        // the difference is 0; for example, 1920 minus 63 gives 1857.
        int height = DisplayUtil.getScreenHeight(getContext()) - DisplayUtil.getStatusBarHeight(getContext());
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height);
        // This goes to the override, so each creation resets the tap-to-dismiss flag to false.
        setCancelable(false);

        initView();

    }

    private void initView() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) dismiss();
            }
        });
        loadingAvi = (AVLoadingIndicatorView) findViewById(R.id.loadingAvi);
        loadingAvi.show();
        messageTv = (TextView) findViewById(R.id.messageTv);
    }

    public void setMessage(String msg) {
        // messageTv is null until onCreate has run, and text given before then is dropped.
        if (messageTv != null) messageTv.setText(msg);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for back without passing it on, so back never closes the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
