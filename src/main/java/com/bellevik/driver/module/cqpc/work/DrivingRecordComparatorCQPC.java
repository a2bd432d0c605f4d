/*
 * Each record's plan time is converted with DateFormatUtil.toDate and the two resulting Dates are
 * compared, so a list sorted with this comparator ends up in ascending plan-time order.
 */
package com.bellevik.driver.module.cqpc.work;

import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.DrivingRecord;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders records by plan time, earliest first; equal times compare as 0.
 */
public class DrivingRecordComparatorCQPC implements Comparator<DrivingRecord> {
    @Override
    public int compare(DrivingRecord lhs, DrivingRecord rhs) {
        Date before = DateFormatUtil.toDate(lhs.getPlanTime());
        Date after = DateFormatUtil.toDate(rhs.getPlanTime());

        return before.compareTo(after);
    }
}
