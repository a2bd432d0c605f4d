package com.bellevik.driver.module.cqpc.work;

import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.DrivingRecord;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders records by plan time, earliest first. Equal times never return 0, so two records with the
 * same plan time compare as greater both ways.
 */
public class DrivingRecordComparatorCQPC implements Comparator<DrivingRecord> {
    @Override
    public int compare(DrivingRecord lhs, DrivingRecord rhs) {
        Date before = DateFormatUtil.toDate(lhs.getPlanTime());
        Date after = DateFormatUtil.toDate(rhs.getPlanTime());

        return before.before(after) ? -1 : 1;
    }
}
