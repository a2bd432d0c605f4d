package com.jalvivik.aframework.vendor.msg;

/**
 * 消息服务器收发的消息帧，以 JSON 文本传输
 */
public class Message {
    private String msgId;
    /**
     * A {@link MsgType} value.
     */
    private Integer msgType;
    /**
     * Text body; for a Text message it is itself a JSON object holding the push "type".
     */
    private String msgBody;
    private String fromUser;
    private String toAppId;
    /**
     * 0 or more asks the receiver for a Feedback receipt; -1 asks for none.
     */
    private int feedBackTime;

    /**
     * Used for JSON mapping. feedBackTime then starts at 0, which asks for a receipt, and msgType
     * starts as null.
     */
    public Message() {
    }

    /**
     * A copy of every field, so changing the copy leaves this message as it is.
     */
    public Message copy() {
        // Every field is a String, an Integer or an int, all immutable, so sharing the references
        // gives an independent copy.
        Message msg = new Message();
        msg.setMsgId(msgId);
        msg.setMsgType(msgType);
        msg.setMsgBody(msgBody);
        msg.setFromUser(fromUser);
        msg.setToAppId(toAppId);
        msg.setFeedBackTime(feedBackTime);
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Boxed; null when the frame carried no type, and unboxing null throws a NullPointerException.
     */
    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToAppId() {
        return toAppId;
    }

    public void setToAppId(String toAppId) {
        this.toAppId = toAppId;
    }

    public int getFeedBackTime() {
        return feedBackTime;
    }

    public void setFeedBackTime(int feedBackTime) {
        this.feedBackTime = feedBackTime;
    }
}
