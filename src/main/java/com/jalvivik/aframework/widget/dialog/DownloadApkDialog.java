/*
 * Full-screen, non-cancelable dialog that shows download progress and lets the user stop it. The
 * caller shows it and then feeds percentages to setProgressRate. The cancel button is shown unless
 * isForce is set, and both it and a quick second back press call the CancelListener. The back
 * press then ends the whole process.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivik.aframework.R;

/**
 * 操作简单的弹出窗口
 */
public class DownloadApkDialog extends Dialog {

    /**
     * 取消下载方法的借口
     */
    public interface CancelListener {
        void cancle();
    }

    private View rootView; //dialog的view
    private TextView textView;
    private ProgressBar progressView;
    /**
     * When true, initView leaves the cancel button at its layout visibility instead of showing it.
     */
    private boolean isForce;

    private Context mContext;
    private CancelListener cancelListener = null;

    public DownloadApkDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public DownloadApkDialog(Context context, boolean isForce) {
        super(context);
        this.mContext = context;
        this.isForce = isForce;
    }

    /**
     * 设置取消下载的回调
     *
     * @param cancelListener 回调接口
     */
    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 创建dialog时就接设置好
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.dialog_download_apk, null);
        setContentView(rootView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stops the back key from closing the dialog; onKeyDown handles back itself.
        setCancelable(false);

        initView();
    }

    private void initView() {
        textView = (TextView) findViewById(R.id.processRate);
        progressView = (ProgressBar) findViewById(R.id.progressbar);
        TextView cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        if(!isForce) cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.cancle();
                }
            }
        });
    }


    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long clickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press at 10000 ms stores the time. One at 11500 ms is 1500 ms later, within 2000,
            // and exits, while one at 12500 ms would only show the hint again.
            if (System.currentTimeMillis() - clickTime > 2000) {
                clickTime = System.currentTimeMillis();
                Toast.makeText(getContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                if (cancelListener != null) {
                    cancelListener.cancle();
                }
                // Ends the whole process, not only the dialog, after the listener has been told.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Usable only after the dialog has been shown, since the views are looked up in onCreate; a
     * rate of 42 reads "... 42%".
     */
    public void setProgressRate(int rate) {
        progressView.setProgress(rate);
        textView.setText("正在下载新版本  " + rate + "%");
    }
}
