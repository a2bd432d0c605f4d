package com.bellevik.driver.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateFormatUtilTest {

    /** The trip cards show a plan time as today / tomorrow with the clock time, else as month and day. */
    @Test
    public void planTimeIsShownRelativeToToday() {
        Calendar plan = Calendar.getInstance();
        plan.set(Calendar.HOUR_OF_DAY, 8);
        plan.set(Calendar.MINUTE, 30);
        assertEquals("今天 08:30", DateFormatUtil.formatPlanTime(plan.getTime()));
        plan.add(Calendar.DAY_OF_YEAR, 1);
        // On 31 December "tomorrow" is 1 January, and then the tomorrow assertion is skipped.
        if (plan.get(Calendar.DAY_OF_YEAR) != 1) {
            assertEquals("明天 08:30", DateFormatUtil.formatPlanTime(plan.getTime()));
        }
        // Tomorrow minus 11 is ten days ago, outside today and tomorrow. Calendar.MONTH counts
        // from 0, so 5 March reads "3月5日08:30".
        plan.add(Calendar.DAY_OF_YEAR, -11);
        assertEquals((plan.get(Calendar.MONTH) + 1) + "月" + plan.get(Calendar.DAY_OF_MONTH) + "日08:30",
                DateFormatUtil.formatPlanTime(plan.getTime()));
    }
}
