/*
 * Shows an ordered list of driving records and the current driver's place in it. Nothing loads
 * when the view is created. A PAIBAN_REFRESH param reaches sortView, which either shows a
 * report-first prompt or requests the list from the server. A successful reply fills
 * drivingRecordList, which MyAdapter reads to draw at most ten rows, and the driver's place is
 * looked up in the whole list and written above them.
 */
package com.bellevik.driver.module.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.res_framework.model.DrivingRecord;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.bellevik.driver.utils.DateFormatUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import java.util.List;

public class PaibanFragment extends BaseFragment {

    View view;
    ListView listView;
    TextView noDataView;
    TextView youselfPosition;
    /**
     * Replaced by each successful reply; MyAdapter reads this field directly, so it is set before
     * the adapter is attached.
     */
    List<DrivingRecord> drivingRecordList;
    MyAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for transferred params so onTransferParam can receive PAIBAN_REFRESH.
        setTransferParamListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.paiban_fragment, null);
        init();
        return view;
    }

    private void init() {
        noDataView = (TextView) view.findViewById(R.id.no_data_text);
        youselfPosition = (TextView) view.findViewById(R.id.youself);
        listView = (ListView) view.findViewById(R.id.paiban_list);
    }

    /**
     * 查询排班
     */
    private void loadDrivingRecord() {
        // The callback hides the loading view before its isAdded check, so it is hidden even when
        // the reply is dropped.
        LoadingMini.getInstance().showLoading("正在加载...");
        RequestUtilV2.request(UrlMapping.driving_findPaiBanForDriver_CJC(), new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                LoadingMini.getInstance().hideLoading();
                // A reply that comes after the driver has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                if (entity.isSuccess()) {
                    // Each reply builds a new adapter over the new list rather than updating the
                    // old one.
                    drivingRecordList = entity.pareToArray("drivingRecord", DrivingRecord.class);
                    adapter = new MyAdapter(getContext());
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    // Searches the whole list, not just the ten rows shown, for the first record
                    // whose old driver id equals the current driver's oid; that match sets the
                    // text and returns.
                    for (int i = 0; i < drivingRecordList.size(); i++) {
                        DrivingRecord drivingRecord = drivingRecordList.get(i);
                        if (drivingRecord.getOldDriverId().equals(Settings.getInstance().getDriver().getOid())) {
                            String myPaiBan;
                            // Indexes 0 to 19 show place i+1 in white, so index 4 shows place 5;
                            // index 20 or later shows the after-20th text.
                            if (i > 19) {
                                myPaiBan = "你当前排班位置在20名以后";
                            } else {
                                myPaiBan = "你当前位置为第<font color=\"#ffffff\"> " + (i + 1) + " </font>位";
                            }
                            youselfPosition.setText(Html.fromHtml(myPaiBan));
                            return;
                        }
                    }
                    // Reached only when no record in the list belongs to this driver.
                    youselfPosition.setText("你还没有" + (getResources().getString(R.string.report)) + "!");
                } else {
                    // On failure the list is hidden, but youselfPosition keeps whatever text it
                    // had before.
                    noDataView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onTransferParam(FragmentParam param) {
        if (param != null) {
            switch (param.getType()) {
                // PAIBAN_REFRESH refreshes the ranking view.
                case TransferParameter.PAIBAN_REFRESH:
                    sortView();
                    break;
                default:
                    break;
            }
        }
    }

    private void sortView() {
        // Without an unfinished task in TaskCenterCJC, no request is sent and both text views show
        // the report-first prompt.
        if (!TaskCenterCJC.getInstance().hasUnfinishedTask()) {
            youselfPosition.setText((getResources().getString(R.string.report)) + "后才能查看名次");
            noDataView.setText((getResources().getString(R.string.report)) + "后才能查看名次");
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadDrivingRecord();
        }
    }

    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Caps the rows at ten: 7 records give 7 rows and 25 give 10.
            return drivingRecordList.size() < 10 ? drivingRecordList.size() : 10;
        }

        @Override
        public Object getItem(int position) {
            return drivingRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates its layout and stores its holder as the tag; a reused row takes
            // the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.paiban_list_item, null);
                holder.serialText = (TextView) convertView.findViewById(R.id.serial_text);
                holder.describeText1 = (TextView) convertView.findViewById(R.id.describe_text1);
                holder.describeText2 = (TextView) convertView.findViewById(R.id.describe_text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DrivingRecord drivingRecord = drivingRecordList.get(position);
            holder.serialText.setText((position + 1) + "");
            String describe1 = "<font color=\"#5e5e5e\">" + drivingRecord.getDriverName() + "</font><font color=\"#6d6d6d\">（" + drivingRecord.getCarNO()+"）</font>";
            holder.describeText1.setText(Html.fromHtml(describe1));
            // The begin time is parsed once for hours and once for minutes, and formatDate pads
            // each. For example, 8:05 shows as 08点05分, followed by the passenger count in orange.
            String describe2 = "<font color=\"#5e5e5e\">" + formatDate(DateFormatUtil.toDate(drivingRecord.getBeginTime()).getHours()) + "点" + formatDate(DateFormatUtil.toDate(drivingRecord.getBeginTime()).getMinutes()) + "分</font><font color=\"#FF6600\">（" + drivingRecord.getHasPassenger() + "人)</font>";
            holder.describeText2.setText(Html.fromHtml(describe2));

            return convertView;
        }

    }

    static class ViewHolder {
        public TextView serialText;
        public TextView describeText1;
        public TextView describeText2;
    }


    /**
     * Pads values below 10 with a leading zero, so 7 gives 07 and 12 stays 12.
     */
    private String formatDate(int data) {
        String result;
        if (data < 10) {
            result = "0" + data;
        } else {
            result = data + "";
        }
        return result;
    }
}
