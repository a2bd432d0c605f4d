/*
 * Integer payment codes: 1 to 3 for the overall way of paying, and separate codes for the Alipay
 * and WeChat channels.
 */
package com.bellevik.res_framework.model;

/**
 * 支付方式
 * 1.线下支付 2.混合支付 3.线上支付
 */
public class PayType {
    /**
     * 线下支付
     */
    public static final int OFFLINE_PAY = 1;

    /**
     * 线上支付
     */
    public static final int ONLINE_PAY = 3;

    /**
     * 混合支付
     */
    public static final int MIX_PAY = 2;

    /**
     * 支付宝app支付
     */
    public static final int ALI_APP_PAY = 20;

    /**
     * 支付宝手机wap支付
     */
    public static final int ALI_WAP_PAY = 21;
    /**
     * 微信app支付
     */
    public static final int WX_APP_PAY = 10;
    /**
     * 微信公众号支付
     */
    public static final int WX_JSAPI_PAY = 11;

    /**
     * True only for the four channel codes 10, 11, 20 and 21; the general ONLINE_PAY code 3
     * returns false.
     */
    public static boolean isOnlinePay(int payType) {
        return payType == ALI_APP_PAY || payType == ALI_WAP_PAY || payType == WX_APP_PAY || payType == WX_JSAPI_PAY;
    }

}
