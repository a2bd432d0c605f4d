/*
 * Builds message ids from a system code, a second-resolution timestamp and a counter that restarts
 * each day. One shared instance holds the counter and the time of the last call.
 */
package com.jalvivik.aframework.vendor.msg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MsgIdCreator {
    private static MsgIdCreator ourInstance = new MsgIdCreator();
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String sysCode = "rideEasy";
    private int baseId = 0;
    private Date beforeDate;

    public static MsgIdCreator getInstance() {
        return ourInstance;
    }

    private MsgIdCreator() {
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    /**
     * Example: with sysCode rideEasy, the third call on a given day returns
     * rideEasy-<yyyyMMddHHmmss>-2-00000003.
     */
    public String getMsgId() {
        Date now = new Date();

        if (beforeDate != null) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(now);
            int nowDay = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTime(beforeDate);
            int beforeDay = calendar.get(Calendar.DAY_OF_YEAR);

            // Only the day of year is compared, so the counter returns to 0 when the calendar day
            // changes between two calls.
            if (nowDay != beforeDay) {
                baseId = 0;
            }
        }

        this.beforeDate = now;

        // The counter is incremented before use, so the first id of a day ends in 00000001.
        baseId++;

        String time = dateFormat.format(now);

        // Pads to eight digits; counts above 99999999 simply print longer.
        String strId = String.format("%08d", baseId);

        return sysCode + "-" + time + "-2-" + strId;
    }
}
