/*
 * Shows a three-wheel picker for day, hour and minute, built from a nested DateModel tree, and
 * hands the choice to a listener as a Calendar. showDatePicker first has initOption flatten the
 * tree into the two index-aligned list fields. It then builds and shows the picker. On submit, it
 * maps the three selected indices back through options1Items and those lists to value strings for
 * formatDate. The list fields persist between calls and are refilled on each one.
 */
package com.jalvivik.aframework.widget.date_picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jalvivik.aframework.R;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePicker {

    OptionsPickerView pvOptions;
    /**
     * Entry i holds the hour list of day i, and options3Items[i][j] holds the minute list of hour
     * j of day i, so the picker's three indices address both lists directly.
     */
    private List<List<DateModel>> options2Items = new ArrayList<>();
    private List<List<List<DateModel>>> options3Items = new ArrayList<>();

    public void showDatePicker(final Context context, final List<DateModel> options1Items, final DateSelectInterface listener) {
        if (options1Items == null) return;
        initOption(options1Items);

        pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (listener != null)
                    listener.onDateSelect(formatDate(options1Items.get(options1).getValue(),
                            options2Items.get(options1).get(options2).getValue(),
                            options3Items.get(options1).get(options2).get(options3).getValue()));
            }
        })
                .setTitleText("请选择时间")
                .setDividerColor(Color.WHITE)
                .setTextColorCenter(context.getResources().getColor(R.color.res_text_primary))
                .setContentTextSize(18)
                .setTitleColor(context.getResources().getColor(R.color.res_text_primary))
                .setSubmitColor(context.getResources().getColor(R.color.res_btn_primary))
                .setCancelColor(context.getResources().getColor(R.color.res_text_assistant))
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
        pvOptions.isShowing();
    }

    private void initOption(List<DateModel> options1Items) {
        // Cleared first because the fields outlive a call; otherwise a second call would append
        // after the old days and shift every index.
        options2Items.clear();
        options3Items.clear();
        for (DateModel model : options1Items) {
            List<List<DateModel>> minList = new ArrayList<>();
            options2Items.add(model.getSub());
            for (DateModel hourModel : model.getSub()) {
                List<DateModel> hour_minList = new ArrayList<>();
                for (DateModel minModel : hourModel.getSub()) {
                    hour_minList.add(minModel);
                }
                minList.add(hour_minList);
            }
            options3Items.add(minList);
        }
    }

    private Calendar formatDate(String dayVal, String hourVal, String minVal) {
        Calendar c;
        // The day value "-1" gives null instead of a date, and the listener receives that null.
        if(dayVal.equals("-1")) {
            c = null;
        } else {
            c = Calendar.getInstance();
            // The day value is an offset from today, and the lenient Calendar rolls it past month
            // ends: on Jan 31, "1", "9", "30" gives Feb 1 09:30. Seconds and milliseconds keep the
            // current time's values.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + Integer.parseInt(dayVal), Integer.parseInt(hourVal), Integer.parseInt(minVal));
        }
        return c;
    }

    public interface DateSelectInterface {
        public void onDateSelect(Calendar date);
    }

    public boolean isShowing() {
        return pvOptions != null && pvOptions.isShowing();
    }

}
