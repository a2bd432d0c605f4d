package com.jalvivik.aframework.widget.date_picker;

import java.util.List;

/**
 * One entry of the DatePicker tree: a day holds its hours in sub, an hour its minutes.
 */
public class DateModel {

    /**
     * Day offset from today ("-1" for none), hour or minute, as text.
     */
    private String value;

    private List<DateModel> sub;

    /**
     * Text, not a number; callers parse it, and a day value of "-1" means none.
     */
    public String getValue() {
        return value;
    }

    public List<DateModel> getSub() {
        return sub;
    }

    /**
     * The wheel shows this text.
     */
    @Override
    public String toString() {
        // The value is returned unchanged, so a null value is what the wheel gets.
        return value;
    }
}
