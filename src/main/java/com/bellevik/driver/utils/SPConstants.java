/*
 * Holds the key string for whether the driver gets reminders.
 */
package com.bellevik.driver.utils;

public class SPConstants {
    // 是否提醒司机
    public static final String IS_REMIND_DRIVER = "isRemindDriver";
}
