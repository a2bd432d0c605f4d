/*
 * Chrome client that forwards page progress and title changes to an IWebViewState listener, shows
 * page alerts as native dialogs, and answers page file inputs with images picked from the gallery
 * or camera. The file chooser entry points each store their callback in a field and open the
 * picker. callbackFile later delivers the file URIs to whichever callback is pending and clears
 * it. The listener is set after construction and may be null, in which case events are not
 * forwarded.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.bridge;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.bingoogolapple.photopicker.rxpicker.RxPicker;

import com.jalvivik.aframework.base.activity.BaseActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class AmcWebChromeClient extends WebChromeClient {

    public static final int FILECHOOSER_RESULTCODE = 10000;

    private IWebViewState iWebViewState;

    //定义变量 H(>=5.0)
    private ValueCallback<Uri[]> mFilePathCallback;
    //定义变量 L（base <5.0)
    private ValueCallback<Uri> mUploadMessage;

    private int alertTime = 0;
    //是否显示js弹框
    private boolean isShowAlert = true;

    private BaseActivity mActivity;

    public void setOnWebViewStateListener(IWebViewState webViewStateListener) {
        iWebViewState = webViewStateListener;
    }

    public AmcWebChromeClient(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (iWebViewState != null) {
            iWebViewState.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Returns true in both branches to show the alert is handled here. The page stays blocked
     * until result.confirm() runs, either at once or from the dialog's OK button. The dialog
     * cannot be cancelled, so OK is the only way to close it.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        if (!isShowAlert) {
            result.confirm();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            b.setTitle(view.getTitle());
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            b.setCancelable(false);
            b.create().show();
        }
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (iWebViewState != null) {
            iWebViewState.onReceivedTitle(view, title);
        }
    }

    /**
     * Keeps the callback until the picker returns, and allows up to 9 images when the input
     * accepts several files or 1 otherwise; returning true means this client will answer the
     * callback.
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        boolean isMultiple = false;
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) isMultiple = true;
        openGallery(isMultiple);
        return true;
    }

    /**
     * Single-file chooser callbacks with the signatures older web views use; each keeps the Uri
     * callback and opens a one-image picker.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        openGallery(false);
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        openGallery(false);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        mUploadMessage = uploadMsg;
        openGallery(false);
    }

    private void openGallery(boolean isMultiple) {
        // Photos taken with the camera are saved in a folder of this name on external storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto");
        RxPicker.of().maxChooseCount(isMultiple ? 9 : 1).cameraFileDir(takePhotoDir).start(mActivity)
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(@NonNull ArrayList<String> imageItems) throws Exception {
                        // An empty selection is reported as null, which tells the web view the
                        // choice was cancelled.
                        if (imageItems.isEmpty()) {
                            callbackFile(null);
                        } else {
                            callbackFile(imageItems);
                        }
                    }
                });
    }

    private void callbackFile(ArrayList<String> imgUris) {
        if (mFilePathCallback != null) {
            if (null == imgUris) {
                mFilePathCallback.onReceiveValue(null);
            } else {
                Uri[] results = new Uri[imgUris.size()];
                for (int i = 0; i < imgUris.size(); i++) {
                    results[i] = Uri.parse("file://" + imgUris.get(i));
                }
                mFilePathCallback.onReceiveValue(results);
            }
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            if (null == imgUris) {
                mUploadMessage.onReceiveValue(null);
            } else {
                mUploadMessage.onReceiveValue(Uri.parse("file://" + imgUris.get(0)));
            }
            mUploadMessage = null;
        }
    }
}
