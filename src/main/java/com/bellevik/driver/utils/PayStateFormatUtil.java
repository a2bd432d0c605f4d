/*
 * Maps payment and refund state codes to Chinese display labels. A null input returns an empty
 * string, and so does any code without a branch.
 */
package com.bellevik.driver.utils;

public class PayStateFormatUtil {

    /**
     * 支付成功
     */
    public static final String TRADE_SUCCESS = "TRADE_SUCCESS";
    /**
     * 支付成功
     */
    public static final String TRADE_FINISHED = "TRADE_FINISHED";
    /**
     * 等待支付
     */
    public static final String TRADE_WAIT_PAY = "TRADE_WAIT_PAY";
    /**
     * 正在支付
     */
    public static final String PAY_PROCESSING = "PAY_PROCESSING";
    /**
     * 支付关闭
     */
    public static final String TRADE_CLOSED = "TRADE_CLOSED";

    /**
     * 等待退款
     */
    public static final String REFUND_WAIT = "REFUND_WAIT";
    /**
     * 退款中
     */
    public static final String REFUND_PROCESSING = "REFUND_PROCESSING";
    /**
     * 退款成功
     */
    public static final String REFUND_SUCCESS = "REFUND_SUCCESS";
    /**
     * 退款失败
     */
    public static final String REFUND_FAILURE = "REFUND_FAILURE";
    /**
     * 退款关闭
     */
    public static final String REFUND_CLOSED = "REFUND_CLOSED";
    /**
     * 没有退款
     */
    public static final String REFUND_NONE = "REFUND_NONE";


    public static String getFormatString(String state){
        if(state==null)
            return "";
        // Both TRADE_SUCCESS and TRADE_FINISHED show the same success label.
        if(state.equals(TRADE_SUCCESS)||state.equals(TRADE_FINISHED))
            return "支付成功";
        else if(state.equals(TRADE_WAIT_PAY))
            return "等待支付";
        else if(state.equals(PAY_PROCESSING))
            return "正在支付";
        else if(state.equals(TRADE_CLOSED))
            return "支付关闭";
        else if(state.equals(REFUND_WAIT))
            return "等待退款";
        else if(state.equals(REFUND_PROCESSING))
            return "退款中";
        else if(state.equals(REFUND_SUCCESS))
            return "退款成功";
        else if(state.equals(REFUND_FAILURE))
            return "退款失败";
        else if(state.equals(REFUND_CLOSED))
            return "退款关闭";
        // REFUND_NONE has no branch, so it reaches this line and shows as an empty label, as do
        // unknown codes.
        return "";
    }

}
