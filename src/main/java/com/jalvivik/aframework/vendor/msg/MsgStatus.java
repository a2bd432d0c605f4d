/*
 * Integer codes for a message's delivery state, 0 to 3, and for which messages a query returns, 11
 * to 13.
 */
package com.jalvivik.aframework.vendor.msg;

public class MsgStatus {
    //未发送     #发送状态：0未发送 、1已发送、2已接收、3已读
    public final static Integer STATUS_UNSEND=0;
    // 已发送
    public final static Integer STATUS_SENDED=1;
    // 已接收
    public final static Integer STATUS_RECEIVED=2;
    // 已读
    public final static Integer STATUS_READ=3;

    //查询接收的消息
    public final static Integer SEARCH_UNREAD=11;
    //历史消息
    public final static Integer SEARCH_READ=12;
    //全部消息
    public final static Integer SEARCH_ALL=13;
}
