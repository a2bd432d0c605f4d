/*
 * Full-screen, non-cancelable prompt that offers an update to a given version with a description
 * and reports the answer through UploadListener. The close button is shown unless isForce is set
 * and reports false. The upload button reports true. Each button dismisses the dialog before
 * reporting. Back is handled in onKeyDown, where a second press within two seconds ends the whole
 * process without telling the listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivik.aframework.R;

public class VersionUploadDialog extends Dialog {

    private UploadListener uploadListener = null;

    private String uplodDescribeStr;
    private String versionStr;
    Context mContext;
    View rootView;
    TextView uploadDescribe, uploadVersionTitle;
    boolean isForce;

    /**
     * 确定是否上传的接口
     */
    public interface UploadListener {
        void upload(boolean isUpload);
    }

    public VersionUploadDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * versionStr and uplodDescribeStr are read only in onCreate, so they must be given here before
     * the dialog is first shown.
     */
    public VersionUploadDialog(Context context, String versionStr, String uplodDescribeStr, boolean isForce) {
        super(context);
        mContext = context;
        this.uplodDescribeStr = uplodDescribeStr;
        this.versionStr = versionStr;
        this.isForce = isForce;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * 创建dialog时就接设置好
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.dialog_version_upload, null);
        setContentView(rootView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        initView();

    }

    private void initView() {
        ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUploadDialog.this.dismiss();
                if (uploadListener != null) {
                    uploadListener.upload(false);
                }
            }
        });
        // With isForce, the close button is left at its layout visibility instead of being shown.
        if(!isForce) closeBtn.setVisibility(View.VISIBLE);
        Button uploadBtn = (Button) findViewById(R.id.uploadBtn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUploadDialog.this.dismiss();
                if (uploadListener != null) {
                    uploadListener.upload(true);
                }
            }
        });
        uploadVersionTitle = (TextView) findViewById(R.id.uploadVersionTitle);
        uploadDescribe = (TextView) findViewById(R.id.uploadDescribe);
        uploadVersionTitle.setText("升级到新版本（" + versionStr + "）");
        // Turns each literal backslash-n pair into a line break: the four characters a, backslash,
        // n, b become the two lines "a" and "b".
        uploadDescribe.setText(uplodDescribeStr.replace("\\n", "\n"));
    }


    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long clickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press at 5000 ms shows the hint. One at 6200 ms is 1200 ms later, within 2000, so
            // it exits.
            if (System.currentTimeMillis() - clickTime > 2000) {
                clickTime = System.currentTimeMillis();
                Toast.makeText(getContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
