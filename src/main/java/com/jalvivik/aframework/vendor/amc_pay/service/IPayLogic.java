package com.jalvivik.aframework.vendor.amc_pay.service;

import android.app.Activity;

import com.jalvivik.aframework.vendor.amc_pay.AmcPay;

/**
 * STAND-IN for the WeChat payment service. No pay SDK is referenced by the app or served by a
 * package registry, so this takes no payment: startWXPay always answers unpaid, through
 * onPayError. Only a test's own call to setAnswerPaid(true) makes it answer paid.
 */
public class IPayLogic {
    // 支付服务不可用
    private static final int ERROR_NO_PAY_SERVICE = -1;

    // Set only by tests.
    private static boolean answerPaid = false;

    /**
     * The activity would host the pay client's screen; the stand-in shows none.
     */
    public static IPayLogic getIntance(Activity activity) {
        // A new instance on every call; it keeps no fields and does not hold on to the activity.
        return new IPayLogic();
    }

    /**
     * For tests only: true makes startWXPay answer paid, false (the default) unpaid.
     */
    public static void setAnswerPaid(boolean paid) {
        // Static, so the answer stays set for every instance, later ones included, until it is set
        // back.
        answerPaid = paid;
    }

    /**
     * The order arguments are not read; only answerPaid decides. The listener is called at once on
     * the calling thread, before this method returns.
     */
    public void startWXPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                           String sign, AmcPay.JPayListener listener) {
        if (answerPaid) {
            listener.onPaySuccess();
        } else {
            listener.onPayError(ERROR_NO_PAY_SERVICE, "未接入微信支付");
        }
    }
}
