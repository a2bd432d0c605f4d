/*
 * Binds DrivingRecord items to task rows showing the plan time, a type description containing the
 * record's fc name, and a passenger total.
 */
package com.bellevik.driver.module.cqpc.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.driver.R;
import com.bellevik.res_framework.model.DrivingRecord;

public class TravelTaskAdapter extends BGARecyclerViewAdapter<DrivingRecord> {

    public TravelTaskAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_travel_task);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final DrivingRecord model) {
        helper.setText(R.id.taskTimeTv, model.getPlanTime());
        String desStr = "";
        // Each branch wraps getFcName in full-width parentheses after its own prefix.
        if (model.getIsScheduled()) {
            // Shown for scheduled records and hidden for the others, as rows are recycled.
            helper.getImageView(R.id.taskTypeTv).setVisibility(View.VISIBLE);
            desStr = "预约任务（" + model.getFcName() + "）";
        } else {
            helper.getImageView(R.id.taskTypeTv).setVisibility(View.GONE);
            desStr = "执行中的任务（" + model.getFcName() + "）";
        }
        helper.setText(R.id.taskDesTv, desStr);
        // The passenger count is placed inside a total label, so 3 shows as 共3人.
        helper.setText(R.id.taskNumberOfPassengerTv, "共" + model.getHasPassenger() + "人");

    }
}
