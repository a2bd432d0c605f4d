/*
 * String constants for a payment transaction's state; each value is spelled exactly like its
 * constant name.
 */
package com.bellevik.res_framework.model;

/**
 * 交易状态
 */

public interface PayState {

    String PAY_PROCESSING = "PAY_PROCESSING"; // 等待支付结果，提供分页查询渠道叠加支付中间态

    String TRADE_WAIT_PAY = "TRADE_WAIT_PAY"; // 交易未支付，或在同渠道退款后，原交易将进入此状态

    String TRADE_SUCCESS = "TRADE_SUCCESS"; // 支付宝、微信、银联明确返回支付成功

    String TRADE_CLOSED = "TRADE_CLOSED"; // 交易未支付，超时关闭

    String TRADE_FINISHED = "TRADE_FINISHED"; // 支付宝、微信、银联目前在此状态定义为：不可退款，不可冲正

    String TRADE_ERROR = "TRADE_ERROR";// 支付失败，第三方处理失败

    String TRADE_REFUNDED = "TRADE_REFUNDED"; // 等待退款，包括预授权冲正也在此状态

    String TRADE_REFUNDING = "TRADE_REFUNDING"; // 发生退款，与原交易状态一致，用于关联原交易

    String TRADE_REFUNDERROR = "TRADE_REFUNDERROR"; // 退款失败，原交易状态将变更为 TRADE_SUCCESS

    String TRADE_REVOKED = "TRADE_REVOKED"; // 支付失败，微信被撤销，等待有限次重试

}
