/*
 * Lets a web page upload a square photo. checkPermissionsShow asks for storage and camera
 * permissions and shows a bottom menu, and onItemClick starts the camera or gallery and registers
 * this object in JsBridgeMixer under the request code. When a result for that code is passed to
 * executeTask, a picked or captured image goes into a 300x300 crop. The cropped bitmap is saved to
 * a temporary file and posted as a multipart upload. A successful server reply goes back through
 * the web view's JavaScript callback, and the temporary files are deleted once the request
 * finishes.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.BitmapUtil;
import com.jalvivik.aframework.util.CookieHelper;
import com.jalvivik.aframework.util.FileUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.view.BottomPopWindowSelect;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

public class UploadImgEx extends BaseEx implements BottomPopWindowSelect.ListItemClickListener {

    /**
     * Bottom menu with camera at position 0 and gallery at position 1, built once in init against
     * the activity that is current at construction.
     */
    private BottomPopWindowSelect select = null;
    private String uploadUrl;

    public UploadImgEx(AmcWebView webView, String uploadUrl, String callBackFun){
        super(webView, callBackFun);
        // The passed path is appended to the configured domain with no separator added between
        // them.
        this.uploadUrl = BaseSettings.getInstance().getDomainUrl() + uploadUrl;
        init();
    }

    private void init(){
        select = new BottomPopWindowSelect(MyActivityManager.getInstance().currentActivity(), "请选择相片",
                new String[]{"拍照", "从相册选择"});
        select.setItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        switch (position){
            case 0:
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // From Android N, handing a file URI to another app throws, so the camera gets a
                // FileProvider content URI whose authority is the package name plus
                // .photoprovider. Older versions get the plain file URI, and in both cases the
                // camera writes the full photo to the shared temporary file.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Uri contentUri = FileProvider.getUriForFile(MyActivityManager.getInstance().currentActivity(),
                            MyActivityManager.getInstance().currentActivity().getPackageName() + ".photoprovider",
                            new File(JsBridgeConstants.IMAGE_FILE_PATH, JsBridgeConstants.IMAGE_FILE_NAME));

                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    MyActivityManager.getInstance().currentActivity().startActivityForResult(takeIntent, JsBridgeConstants.REQUESTCODE_TAKE);
                }else{
                    takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(JsBridgeConstants.IMAGE_FILE_PATH,JsBridgeConstants.IMAGE_FILE_NAME)));
                    MyActivityManager.getInstance().currentActivity().startActivityForResult(takeIntent, JsBridgeConstants.REQUESTCODE_TAKE);
                }

                // addBaseEx ignores a code that is already registered, so this object only becomes
                // the handler if no earlier entry under the same code is still held.
                JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_TAKE), this);

                break;
            case 1:
                // The URI returned by getData on the gallery result is what executeTask passes to
                // the crop step.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                MyActivityManager.getInstance().currentActivity().startActivityForResult(pickIntent, JsBridgeConstants.REQUESTCODE_PICK);

                JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_PICK), this);
                break;
        }
    }

    private void show(){
        select.showAtLocation(getContentView(MyActivityManager.getInstance().currentActivity()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void checkPermissionsShow(){
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        // If both permissions are already granted, the menu shows at once. Otherwise RxPermissions
        // asks for them and emits true only when every requested permission is granted.
        if (EasyPermissions.hasPermissions(MyActivityManager.getInstance().currentActivity(), perms)) {
            show();
        } else {
            RxPermissions rxPermissions = new RxPermissions(MyActivityManager.getInstance().currentActivity());

            rxPermissions.request(perms)
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(@NonNull Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                show();
                            } else {
                                ToastUtil.show("你拒绝了照相相关权限!");
                            }
                        }
                    });
        }
    }

    private View getContentView(Activity ac) {
        ViewGroup view = (ViewGroup) ac.getWindow().getDecorView();
        FrameLayout content = (FrameLayout) view.findViewById(android.R.id.content);
        // The first child of the content frame is the activity's own layout root, and it serves
        // only as the anchor for showing the popup at the bottom.
        return content.getChildAt(0);
    }

    public void hide(){
        select.dismiss();
    }

    @Override
    public void executeTask(JSONObject jsonObject) {
        // jsonObject must carry the request code under type and the result Intent under data;
        // getIntValue yields 0 when type is missing, which matches no case.
        int type = jsonObject.getIntValue("type");

        Intent data = jsonObject.getObject("data", Intent.class);

        switch (type){
            case JsBridgeConstants.REQUESTCODE_PICK:
                // Without a result Intent there is no image URI, so the flow stops here.
                if (data != null) {
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), data.getData());
                }
                break;
            // data is not checked here because the image is read from the file the camera was told
            // to write, not from the result Intent.
            case JsBridgeConstants.REQUESTCODE_TAKE:
                // Because IMAGE_FILE_PATH ends with a slash, this names the same file as the
                // File(path, name) used when the camera was launched.
                File temp = new File(JsBridgeConstants.IMAGE_FILE_PATH + JsBridgeConstants.IMAGE_FILE_NAME);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    Uri uri = FileProvider.getUriForFile(MyActivityManager.getInstance().currentActivity(),
                            MyActivityManager.getInstance().currentActivity().getPackageName() + ".photoprovider",
                            temp);
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), uri);
                }else{
                    startPhotoZoom(MyActivityManager.getInstance().currentActivity(), Uri.fromFile(temp));
                }

                break;
            case JsBridgeConstants.REQUESTCODE_CUTTING:
                 // The crop result already carries the bitmap, so it goes straight to upload.
                 if(data != null){
                     upLoadPhoto(data);
                }
                break;
        }
    }

    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Activity activity, Uri uri) {
        // The request asks for a 1:1 crop box scaled to 300x300 with return-data true, so the
        // cropped bitmap comes back in the result extras under data, where upLoadPhoto reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Gives the crop app read access to a FileProvider content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, JsBridgeConstants.REQUESTCODE_CUTTING);
        // Registering under the crop code lets a lookup of that code find this object, so the
        // result reaches the REQUESTCODE_CUTTING case of executeTask.
        JsBridgeMixer.getInstance().addBaseEx(String.valueOf(JsBridgeConstants.REQUESTCODE_CUTTING), this);
    }

    public void upLoadPhoto(Intent picdata) {

        // Copied into final locals so the anonymous HTTP callback can use them.
        final AmcWebView webView = this.webView;
        final String callBackFun = this.callBackFun;

        // Both exits hide this dialog: the early return below does it directly, and onFinished
        // does it after the request.
        LoadingMini.getInstance().showLoading("正在上传...", true);

        Bundle bundle = picdata.getExtras();

        // A result without extras gives a null bitmap here instead of throwing.
        Bitmap bitmap = bundle == null ? null : bundle.getParcelable("data");

        final String filePath =  BitmapUtil.saveBitMapToFile(BaseApplication.getAppContext(), "img_temp",
                "imgTemp.jpg", bitmap, true);

        // A null or empty path means no file was saved, so the upload stops with a toast.
        if(StringUtil.IsEmptyOrNullString(filePath)){
            Toast.makeText(x.app(), "图片路径异常", Toast.LENGTH_LONG).show();
            LoadingMini.getInstance().hideLoading();
            return;
        }

        RequestParams params = new RequestParams(uploadUrl);
        params.setMultipart(true);
        // Any cookie CookieHelper holds for the upload URL is sent along; a null or empty value
        // adds no header.
        String cookie = CookieHelper.getCookie(BaseApplication.getAppContext(), uploadUrl);
        if(!StringUtil.IsEmptyOrNullString(cookie)){
            params.addHeader("Cookie", cookie);
        }

        // The saved JPEG is sent as the multipart field named file.
        params.addBodyParameter("file", new File(filePath), null);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server's message is shown whatever the outcome. Only a successful response
                // passes its data, cast to a string, to the page's callback function.
                ResponseEntity responseEntity = JSON.parseObject(result, ResponseEntity.class);
                Toast.makeText(x.app(), responseEntity.getMsg(), Toast.LENGTH_LONG).show();
                if(responseEntity.isSuccess()){
                    webView.callHandler(callBackFun, (String)responseEntity.getData(), null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations only show a toast; the page's callback is not called.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so on every outcome both
                // temporary images are removed and the dialog is closed. The camera file is
                // checked first because a gallery pick never writes it.
                String takePhotoPath = JsBridgeConstants.IMAGE_FILE_PATH + JsBridgeConstants.IMAGE_FILE_NAME;

                if(FileUtil.isFileExist(takePhotoPath)){
                    FileUtil.deleteFile(takePhotoPath);
                }

                FileUtil.deleteFile(filePath);

                LoadingMini.getInstance().hideLoading();
            }
        });
    }

    /**
     * 将裁剪之后的图片数据转为 Drawable
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // Reads the cropped bitmap from the same data key that upLoadPhoto uses.
            Bitmap photo = extras.getParcelable("data");

            Drawable drawable = new BitmapDrawable(null, photo);

        }
    }
}
