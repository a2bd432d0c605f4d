package com.bellevik.driver.model;

/**
 * 支付状态
 */
public interface PayState {
    /**
     * Values match the payState text the server sends, so each one is compared exactly, case
     * included.
     */
    String TRADE_SUCCESS = "TRADE_SUCCESS";//交易成功
    String TRADE_FINISHED = "TRADE_FINISHED";//交易结束
    String TRADE_CLOSED = "TRADE_CLOSED";//交易关闭
    String TRADE_WAIT_PAY = "TRADE_WAIT_PAY";//等待付款
    String TRADE_REFUNDING = "TRADE_REFUNDING";//正在退款
    String TRADE_REFUNDED = "TRADE_REFUNDED";//已退款
    String TRADE_REFUNDERROR = "TRADE_REFUNDERROR";//退款失败
    String TRADE_ERROR = "TRADE_ERROR";//异常
    String TRADE_REVOKED = "TRADE_REVOKED";//已撤销
    String PAY_PROCESSING = "PAY_PROCESSING";//支付处理中
}
