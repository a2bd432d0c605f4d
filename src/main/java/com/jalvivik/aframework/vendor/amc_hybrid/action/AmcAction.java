/*
 * Connects a hybrid page in AmcWebView to native features: each name registered in init maps a
 * JavaScript call to a handler that parses its JSON data and acts on the host BaseActivity,
 * covering navigation, dialing, toasts, loading state, location, QR scanning and WeChat payment.
 * Some handlers answer through the CallBackFunction they receive, either immediately or later from
 * a listener, while others only trigger an action and never reply. Title-bar changes are forwarded
 * to an IWebViewState that is set after construction. doWebAction works in the other direction,
 * invoking a named handler on the page.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.action;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.base.activity.BaseActivity;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.AppUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.IWebViewState;
import com.jalvivik.aframework.vendor.amc_hybrid.ex.UploadImgEx;
import com.jalvivik.aframework.vendor.amc_hybrid.ex.http.HybridAjax;
import com.jalvivik.aframework.vendor.amc_pay.AmcPay;
import com.jalvivik.aframework.vendor.amc_pay.entity.WXPaySign;
import com.jalvivik.aframework.vendor.amc_pay.service.IPayLogic;
import com.jalvivik.aframework.vendor.version.VersionListener;
import com.jalvivik.aframework.vendor.version.VersionManager;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.qrcode.QrCodeActivity;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AmcAction {
    static final String TAG = "AmcAction";
    /**
     * Host activity used as the context for every started intent, for the version lookup, and for
     * back and finish handling.
     */
    private BaseActivity mActivity;
    private AmcWebView mAmcWebView;
    /**
     * Optional; it stays null until setOnWebViewStateListener is called, and title-bar messages
     * that arrive before then are dropped.
     */
    private IWebViewState iWebViewState;

    public void setOnWebViewStateListener(IWebViewState iWebViewState) {
        this.iWebViewState = iWebViewState;
    }

    /**
     * Handlers are registered inside the constructor, so the web view is wired as soon as the
     * object exists; the listener can only be attached afterwards.
     */
    public AmcAction(BaseActivity activity, AmcWebView amcWebView) {
        this.mActivity = activity;
        this.mAmcWebView = amcWebView;
        init();
    }

    private void init() {
        Log.e(TAG, "----------------initAction------------------");
        /**
         * JS调用js发送消息，这里是监听接收JS发送过来的消息，然后再通过iWebViewState 回调到具体界面
         */
        mAmcWebView.registerHandler("AMC_SET_TITLE_BAR", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject titleBarJson = JSON.parseObject(data);
                // A missing titleBarState defaults to 1; the colour and menus are passed through
                // as raw strings and are null when absent.
                Integer titleBarState = titleBarJson.getInteger("titleBarState");
                if (titleBarState == null) {
                    titleBarState = 1;
                }
                if (iWebViewState != null) {
                    iWebViewState.onSetTitleBar(titleBarState, titleBarJson.getString("titleBarColor"), titleBarJson.getString("menus"));
                }
            }
        });
        mAmcWebView.registerHandler("AMC_APP_VERSION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies synchronously with the app version string from AppUtil.
                function.onCallBack(AppUtil.getVersion(mActivity));
            }
        });
        mAmcWebView.registerHandler("AMC_BACK", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Steps back through the web view's own history first; only when none is left is
                // the history cleared and back handling handed to the activity, which may close
                // it.
                if (mAmcWebView.canGoBack()) {
                    mAmcWebView.goBack();
                } else {
                    mAmcWebView.clearHistory();
                    mActivity.onBackPressed();
                }
            }
        });
        mAmcWebView.registerHandler("AMC_CALL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw data string becomes the number, e.g. "12345678" gives tel:12345678;
                // ACTION_DIAL only opens the dialer with it filled in and does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        });
        mAmcWebView.registerHandler("AMC_CLOSE_WINDOW", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Closes the whole host activity regardless of web history, unlike AMC_BACK.
                mActivity.finish();
            }
        });
        mAmcWebView.registerHandler("AMC_SHOW_TOAST", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                String content = jsonObject.getString("content");
                Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
            }
        });
        mAmcWebView.registerHandler("AMC_APP_VERSION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_APP_VERSION------------------");
                function.onCallBack(AppUtil.getVersion(mActivity));
            }
        });
        mAmcWebView.registerHandler("AMC_CHECK_VERSION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_CHECK_VERSION------------------");
                JSONObject jsonObject = JSON.parseObject(data);

                // Checks for an update under the apkName sent by the page; this handler sends no
                // reply to the page.
                VersionManager.checkVersionShowToast(mActivity, jsonObject.getString("apkName"), new VersionListener() {
                    @Override
                    public void onVersionCheckOver(boolean hasNew) {

                    }
                });
            }
        });
        mAmcWebView.registerHandler("AMC_UPLOAD_IMG", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_UPLOAD_IMG------------------");
                // callHandlerName and uploadUrl are handed to UploadImgEx along with the web view,
                // and the flow continues from its permission check; this handler itself never
                // calls function.
                String callHandlerName = JSON.parseObject(data).getString("callHandlerName");
                String uploadUrl = JSON.parseObject(data).getString("uploadUrl");        // 文件上传地址

                UploadImgEx uploadImgEx= new UploadImgEx(mAmcWebView,uploadUrl,callHandlerName);
                uploadImgEx.checkPermissionsShow();
            }
        });
        mAmcWebView.registerHandler("AMC_LOADING", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject jsonObject = JSON.parseObject(data);
                // Only the presence of each key matters, not its value; show is handled before
                // hide, and hide is skipped when nothing is showing.
                if (jsonObject.containsKey("showLoading")) {
                    LoadingMini.getInstance().showLoading(jsonObject.getString("text"),true);
                }
                if (jsonObject.containsKey("hideLoading")&&LoadingMini.getInstance().isShowing()) {
                    LoadingMini.getInstance().hideLoading();
                }
            }
        });
        mAmcWebView.registerHandler("AMC_LOAD_SETTINGS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_LOAD_SETTINGS------------------");
                // Replies with the whole BaseSettings singleton serialized to JSON.
                function.onCallBack(JSON.toJSONString(BaseSettings.getInstance()));
            }
        });
        mAmcWebView.registerHandler("AMC_JUMP_LOCAL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e(TAG, "----------------AMC_JUMP_LOCAL------------------");
                JSONObject jObj = JSON.parseObject(data);
                // A null parse result, a blank localName or an unresolved activity ends the call
                // without a reply; only a successful start calls back, with an empty string.
                if (jObj != null) {
                    String localName = jObj.getString("localName");
                    if (!StringUtil.isBlank(localName)) {
                        // Only an activity that this app's manifest declares is opened; no class is instantiated.
                        Intent intent = new Intent().setClassName(mActivity, localName);
                        // resolveActivity returns null when no activity matches the class name,
                        // and that case is shown as a warning toast.
                        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                            ToastyUtil.showWarning("没有找到页面");
                        } else {
                            JSONObject jParams = JSON.parseObject(jObj.getString("params"));
                            if (jParams != null) {
                                // Only String, Integer, Double and Boolean values become extras;
                                // nested objects, arrays and other types are skipped. For params
                                // {"id":"7","n":2}, the intent gets a String extra id and an int
                                // extra n.
                                for (Map.Entry<String, Object> o : jParams.entrySet()) {
                                    if (o.getValue() instanceof String) {
                                        intent.putExtra(o.getKey(), (String) o.getValue());
                                    }
                                    if (o.getValue() instanceof Integer) {
                                        intent.putExtra(o.getKey(), (Integer) o.getValue());
                                    }
                                    if (o.getValue() instanceof Double) {
                                        intent.putExtra(o.getKey(), (Double) o.getValue());
                                    }
                                    if (o.getValue() instanceof Boolean) {
                                        intent.putExtra(o.getKey(), (Boolean) o.getValue());
                                    }
                                }
                            }
                            mActivity.startActivity(intent);
                            function.onCallBack("");
                        }
                    }
                }
            }
        });
        mAmcWebView.registerHandler("AMC_JUMP_WEB", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(mActivity, HybridActivity.class);
                JSONObject jObj = JSON.parseObject(data);
                // Without a url, nothing starts and no reply is sent.
                if (jObj.getString("url") != null) {
                    String url = jObj.getString("url");
                    // Relative paths are appended to the configured domain with no separator
                    // added, e.g. url "/a.html" becomes getDomainUrl() followed by "/a.html".
                    if (!url.startsWith("http://")&&!url.startsWith("https://")) {
                        url = BaseSettings.getInstance().getDomainUrl() + url;
                    }
                    intent.putExtra("url", url);
                    mActivity.startActivity(intent);
                    function.onCallBack("");
                }
            }
        });
        mAmcWebView.registerHandler("AMC_SEND_MESSAGE_TO_LOCAL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Blank data and messages without messageType are ignored and get no reply.
                if (!StringUtil.isBlank(data)) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject.containsKey("messageType")) {
                        int messageType = jsonObject.getInteger("messageType");
                        // messageType is removed so the posted payload keeps only the other
                        // fields: {"messageType":3,"id":"a"} posts FragmentParam(3, {"id":"a"}) to
                        // EventBus subscribers.
                        jsonObject.remove("messageType");
                        EventBus.getDefault().post(new FragmentParam(messageType, jsonObject));
                        function.onCallBack("");
                    }
                }
            }
        });
        mAmcWebView.registerHandler("AMC_AJAX_V2", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The raw data and the callback go unchanged to HybridAjax.ajaxV2; this handler
                // does not reply itself.
                HybridAjax.ajaxV2(data, function);
            }
        });
        mAmcWebView.registerHandler("AMC_REFRESH", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Reloads the current page in place and sends no reply.
                mAmcWebView.reload();
            }
        });
        mAmcWebView.registerHandler("AMC_QR", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(mActivity, QrCodeActivity.class);
                JSONObject jObj = JSON.parseObject(data);
                // 请求标识
                intent.putExtra("request","AMC_HYBRID");
                // The scan result is not returned through function here; needResult, scanType and
                // success, together with the AMC_HYBRID request marker, are passed to
                // QrCodeActivity as extras.
                intent.putExtra("needResult",jObj.getBoolean("needResult"));
                intent.putExtra("scanType",jObj.getString("scanType"));
                intent.putExtra("success",jObj.getString("success"));

                mActivity.startActivity(intent);
            }
        });
        mAmcWebView.registerHandler("AMC_START_LOCATION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Only starts a one-time location lookup that includes the address, and sends no
                // reply; the page reads the result later through AMC_GET_LOCATION.
                CFLocation.getInstance().locationOnceWithAddress();
            }
        });
        mAmcWebView.registerHandler("AMC_GET_LOCATION", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Replies with an empty string until CFLocation holds an address; after that, the
                // last known latitude and longitude are written into the address object before it
                // is serialized.
                if (CFLocation.getInstance().getLastAddress() == null) {
                    function.onCallBack("");
                } else {
                    Address address = CFLocation.getInstance().getLastAddress();
                    address.setLatitude(CFLocation.getInstance().getLastKnownLatLng().latitude);
                    address.setLongitude(CFLocation.getInstance().getLastKnownLatLng().longitude);
                    function.onCallBack(JSON.toJSONString(address));
                }
            }
        });
        mAmcWebView.registerHandler("AMC_WXPAY", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A null parse result, e.g. from empty data, is answered at once with bizCode -2;
                // otherwise the reply comes later from the pay listener.
                WXPaySign paySign = JSON.parseObject(data, WXPaySign.class);
                if (paySign == null) {
                    // 回调通知支付失败
                    JSONObject callbackJson = new JSONObject();
                    callbackJson.put("bizCode",-2);
                    callbackJson.put("msg","支付签名不合法");
                    function.onCallBack(callbackJson.toJSONString());
                } else {
                    // Reply codes are 0 on success, -1 on cancel, and -2 on error, the last
                    // carrying the message from the pay logic.
                    IPayLogic.getIntance(mActivity).startWXPay(paySign.getAppId(), paySign.getPartnerId(), paySign.getPrepayId(), paySign.getNonceStr(), paySign.getTimeStamp(), paySign.getSign(), new AmcPay.JPayListener() {
                        @Override
                        public void onPaySuccess() {
                            // 回调通知支付成功
                            JSONObject callbackJson = new JSONObject();
                            callbackJson.put("bizCode",0);
                            callbackJson.put("msg","支付成功");
                            function.onCallBack(callbackJson.toJSONString());
                        }

                        @Override
                        public void onPayError(int error_code, String message) {
                            // 回调通知支付失败
                            JSONObject callbackJson = new JSONObject();
                            callbackJson.put("bizCode",-2);
                            callbackJson.put("msg",message);
                            function.onCallBack(callbackJson.toJSONString());
                        }

                        @Override
                        public void onPayCancel() {
                            // 回调通知支付取消
                            JSONObject callbackJson = new JSONObject();
                            callbackJson.put("bizCode",-1);
                            callbackJson.put("msg","支付取消");
                            function.onCallBack(callbackJson.toJSONString());
                        }
                    });
                }
            }
        });
        mAmcWebView.registerHandler("AMC_ALIPAY", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

            }
        });
    }

    /**
     * 执行H5页面上面的事件
     */
    public void doWebAction(String actionName, String actionData) {
        // Calls a handler registered on the page, the opposite direction from init; the page's
        // answer is only logged.
        mAmcWebView.callHandler(actionName, actionData, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e(TAG, "----------------actionName------------------");
            }
        });
    }
}
