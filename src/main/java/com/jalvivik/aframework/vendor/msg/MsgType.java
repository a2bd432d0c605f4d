/*
 * Maps each message kind to the integer code carried in a message's msgType field; the manager
 * writes codes with getValue and reads them back with valueOf.
 */
package com.jalvivik.aframework.vendor.msg;

public enum MsgType {
    None(0),
    Text(101),
    Plate(102),
    Service(103),
    File(104),
    Position(105),
    App(107),
    ReturnOnlineAccountList(108),
    UnReadMsgNum(110),
    ClientLogin(501),
    ClientConnect(502),
    ClientDisConnect(503),
    ClientHeartBeat(504),
    ClientLoginSuccess(508),
    ClientLoginFailed(509),
    ClientSetTarget(510),
    ClientReLogin(511),
    ClientLogout(500),
    Attend(520),
    Feedback(530),
    Update(540),
    AppList(550),
    GetOnlineAccountList(560),
    MsgGetRequest(600);

    private Integer value;
    private MsgType(Integer id) {
        this.value = id;
    }

    public Integer getValue()
    {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Scans the constants in order and returns the first with an equal code; unknown codes such as
     * 106 become None. id must be non-null because equals is called on it.
     */
    public static MsgType valueOf(Integer id) {
        for (MsgType t : values()) {
            if (id.equals(t.getValue())) {
                return t;
            }
        }
        return None;
    }
}
