/*
 * Runs a camera QR scan and hands the decoded text back through EventBus. onCreate reads the
 * request extras and wires up the title bar, the scanner view and the flashlight button. onResume
 * starts the camera once the camera and vibrate permissions are held, and onStop stops it. When
 * the ZXing view reports a decode, it calls onScanQRCodeSuccess through the Delegate interface,
 * which vibrates, stops scanning, posts the result and closes the screen. The flashlight state
 * lives in isOpenFlashLight and is reset whenever scanning stops.
 */
package com.jalvivik.aframework.widget.qrcode;

import android.Manifest;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.base.activity.BaseActivity;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.widget.alert.AlertView;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.titleBar.AmcTitleBar;
import com.jaeger.library.StatusBarUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class QrCodeActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    private static final String TAG = QrCodeActivity.class.getSimpleName();

    AmcTitleBar mTitleBar;
    ImageView flashlightBtn;

    private boolean isOpenFlashLight = false;
    private QRCodeView mQRCodeView;

    /**
     * onCreate turns a blank or missing extra into "", so the equals checks on this field never
     * meet null. The value is echoed in every scan result.
     */
    String request = "";


    boolean needResult = false;
    String scanType = "qrCode";
    /**
     * Copied into the scan result under "success" only when request is "AMC_HYBRID".
     */
    String success = "";

    // Set once the driver refused the camera, so a resume checks again but asks no more.
    private boolean permissionRefused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);

        request = StringUtil.isBlank(getIntent().getStringExtra("request")) ? "" : getIntent().getStringExtra("request");

        // Only an "AMC_HYBRID" caller has its extra settings read; other callers keep the field
        // defaults.
        if (request.equals("AMC_HYBRID")){
            getAmcHybridParams();
        }

        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE
        };
        // This runs on every resume, so the camera restarts after returning from the settings
        // screen or the background; after a refusal the permission is not asked for again.
        if(EasyPermissions.hasPermissions(MyActivityManager.getInstance().currentActivity(), perms)){
            // Each resume with both permissions held restarts the camera that onStop stopped.
            starScan();
        }else if(!permissionRefused){
            RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());
            // The answer arrives later in accept. It is true only when both permissions are
            // granted, which starts scanning; otherwise the flag is set and an alert with a single
            // do-nothing button explains the refusal.
            rxPermissions.request(perms).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean aBoolean) throws Exception {
                    if (aBoolean){
                        starScan();
                    }else{
                        permissionRefused = true;
                        new AlertView(
                                "权限提醒",
                                "你拒绝了扫描二维码所需的权限,请到系统开启软件权限授权！", null,
                                new String[]{"确定"}
                                , null, QrCodeActivity.this, AlertView.Style.Alert,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {

                                    }
                                }).show();
                    }
                }
            });

        }


    }

    @Override
    public void onStop(){
        super.onStop();
        // Stopping here frees the camera and turns the flashlight off whenever the screen is left,
        // pairing with the restart in onResume.
        stopScan();
    }

    private void initTitle(){
        mTitleBar = findViewById(R.id.qrTitleBar);
        mTitleBar.setTitle("扫一扫");
        StatusBarUtil.setColor(this, getResources().getColor(R.color.res_primary), 0);
        mTitleBar.setColor(getResources().getColor(R.color.res_primary), getResources().getColor(R.color.res_white));
        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftImageResource(R.drawable.title_bar_left_arrows);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initView(){
        mQRCodeView = (ZXingView)findViewById(R.id.qrView);
        mQRCodeView.setDelegate(this);

        flashlightBtn = findViewById(R.id.flashlightBtn);
        flashlightBtn.setOnClickListener(this);
    }

    /**开始扫**/
    private void starScan() {
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
    }

    /**停止扫**/
    private void stopScan(){
        mQRCodeView.stopCamera();
        mQRCodeView.stopSpotAndHiddenRect();
        // Clearing the flag first makes flashlighHandle close the light and restore the button
        // image, so a stop never leaves the torch on.
        isOpenFlashLight = false;
        flashlighHandle();
    }

    /**震动**/
    private void vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**手电筒操作**/
    private void flashlighHandle(){
        // The button gets the flash_light_close image while the light is on and flash_light_open
        // while it is off.
        if (isOpenFlashLight){
            mQRCodeView.openFlashlight();
            flashlightBtn.setImageResource(R.drawable.flash_light_close);
        }else{
            mQRCodeView.closeFlashlight();
            flashlightBtn.setImageResource(R.drawable.flash_light_open);
        }
    }

    private void getAmcHybridParams(){
        needResult = getIntent().getBooleanExtra("needResult", false);
        scanType = getIntent().getStringExtra("scanType");
        success = getIntent().getStringExtra("success");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.flashlightBtn){
            // Each tap flips the state, and flashlighHandle then applies it to both the camera and
            // the button.
            isOpenFlashLight = !isOpenFlashLight;
            flashlighHandle();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Scanning is stopped before the result is posted, which also turns off the flashlight.
        stopScan();
        // A null or blank decode is sent as "". For example, request "AMC_HYBRID" with success
        // "cb" yields {qrCode:"", request:"AMC_HYBRID", success:"cb"}.
        result = StringUtil.isBlank(result) ? "":result;
        JSONObject qrObj = new JSONObject();
        qrObj.put("qrCode", result);
        qrObj.put("request", request);
        if (request.equals("AMC_HYBRID")){
            qrObj.put("success", success);
        }
        // Subscribers on the default EventBus receive the JSON inside a FragmentParam;
        // onBackPressed then closes the scanner.
        EventBus.getDefault().post(new FragmentParam(-2, qrObj));

        onBackPressed();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera failure is only logged: the user sees no message and the screen stays open.
        Log.e(TAG, "打开相机出错");
    }
}
