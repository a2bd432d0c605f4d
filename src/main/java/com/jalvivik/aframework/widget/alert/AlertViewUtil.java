/*
 * Shows an Alert-style AlertView with one cancel and one confirm button on the activity that
 * MyActivityManager reports as current. The shorter overload uses fixed labels.
 */
package com.jalvivik.aframework.widget.alert;

import com.jalvivik.aframework.base.MyActivityManager;

public class AlertViewUtil {
    public static void showAlertView(String head, String msg, String cancelText, String confirmText, OnItemClickListener listener) {
        // The confirm text is the only entry in the array of extra buttons, so the dialog gets
        // exactly two buttons.
        AlertView alertView = new AlertView(head, msg,
                cancelText, new String[]{confirmText}, null,
                MyActivityManager.getInstance().currentActivity(), AlertView.Style.Alert, listener);
        alertView.show();
    }

    public static void showAlertView(String head, String msg, OnItemClickListener listener) {
        AlertView alertView = new AlertView(head, msg,
                "取消", new String[]{"确定"}, null,
                MyActivityManager.getInstance().currentActivity(), AlertView.Style.Alert, listener);
        alertView.show();
    }
}
