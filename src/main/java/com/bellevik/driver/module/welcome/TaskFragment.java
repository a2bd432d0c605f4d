/*
 * Lists the driver's running task, if there is one, followed by every booked trip held by
 * TaskCenterCJC, as HTML-formatted rows. The list is rebuilt from the task center's cached data
 * whenever it reports a change to the unfinished task or the booked trips, and it is reloaded from
 * the server when a TAST_REFRESH param arrives. Tapping a row either resumes the running task or
 * opens the booked trip's detail screen. Because the running-task row sits at position 0, click
 * positions are shifted by one to index the booked list.
 */
package com.bellevik.driver.module.welcome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.cjc.CjcScheduleTravelOrderFragment;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment implements TaskCenterCJC.TaskCenterListener{

    View view;
    ListView listView;
    MyAdapter adapter;
    /**
     * One HTML string per row; MyAdapter reads this list directly, so any change to it must be
     * followed by showTask installing a new adapter.
     */
    List<String> showList = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.task_fragment,null);
        init();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransferParamListener();
        TaskCenterCJC.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        TaskCenterCJC.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void init(){
        listView = (ListView) view.findViewById(R.id.task_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions map to booked-trip indexes. With a running task, position 0
                // resumes it and position 2 opens booked index 1; without one, position 2 opens
                // booked index 2.
                if(position==0){
                    if (TaskCenterCJC.getInstance().hasUnfinishedTask()) {
                        jumpToSFC();
                    }else{
                        jumpToYY(position);
                    }
                }else {
                    if (TaskCenterCJC.getInstance().hasUnfinishedTask()) {
                        jumpToYY(position-1);
                    }else{
                        jumpToYY(position);
                    }
                }
            }
        });
    }

    private void showTask(){
        // Rebuilds showList from scratch and installs a fresh adapter, rather than notifying the
        // old one.
        adapter = null;
        showList.clear();
        if(TaskCenterCJC.getInstance().hasUnfinishedTask()){
            // The running-task row is added first so that it lands at position 0, as the click
            // handler expects; Html.fromHtml renders it in orange.
            showList.add("</font><font color=\"#FF6600\">正在进行中任务...</font>");
        }
        for(DrivingRecord drivingRecord: TaskCenterCJC.getInstance().getYYDrivingRecords()){
            // Each booked row reads label, origin "--" destination, then the plan time as
            // formatted by DateFormatUtil.
            String item = getResources().getString(R.string.yy_travel)+":"+drivingRecord.getFcName()+"--"+drivingRecord.getTcName()+":"+DateFormatUtil.formatPlanTime(drivingRecord.getPlanTime());
            showList.add(item);
        }
        adapter = new MyAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void loadTask(){
        // On failure the list keeps its previous rows; the loading indicator is hidden either way.
        LoadingMini.getInstance().showLoading("正在加载...");
        TaskCenterCJC.getInstance().loadYYTask(new TaskCenterCJC.LoadAllTaskListener() {
            @Override
            public void onReturn(boolean success) {
                if(success){
                    showTask();
                }
                LoadingMini.getInstance().hideLoading();
            }
        });
    }

    @Override
    public void onUnfinishedTaskChanged() {
        // Adding or removing the running task shifts every row, so the whole list is rebuilt.
        showTask();
    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch op) {

    }

    @Override
    public void onRejectForChange(Dispatch dispatch) {

    }

    @Override
    public void onYYTaskChanged() {
        showTask();
    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

    @Override
    public void onTransferParam(FragmentParam param) {
        if (param != null) {
            switch (param.getType()) {
                // TAST_REFRESH triggers a reload of booked trips from the server.
                case TransferParameter.TAST_REFRESH:
                    loadTask();
                    break;
            }
        }
    }

    private void jumpToSFC(){
        FragmentParam param = new FragmentParam(TransferParameter.JUMP);
        param.put("layoutId", getContainerResourcesId());
        param.put("fragmentName", CJCTaskExecuteFragment.class.getName());
        param.put("isNew", false);
        getBaseApplication().transferParam(MainFragment.class.getName(), param);
        BaiduTtsSpeakUtil.getInstance().speak("进入执行中的任务");
    }

    private void jumpToYY(int index){
        FragmentParam param = new FragmentParam(TransferParameter.JUMP);
        // The record is passed as a JSON string; index must lie inside the booked list, which the
        // position shift in init ensures.
        param.put("drivingRecord", JSON.toJSONString(TaskCenterCJC.getInstance().getYYDrivingRecords().get(index)));
        param.put("fragmentName", CjcScheduleTravelOrderFragment.class.getName());
        param.put("layoutId", getContainerResourcesId());
        getBaseApplication().transferParam(MainFragment.class.getName(), param);
    }

    /**
     * Caches the row's TextView in the view tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView name;
    }

    /**
     * Inner, non-static class, so it reads the fragment's current showList on every call.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A null convertView means a new row is inflated and tagged; otherwise the recycled
            // row's holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.task_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.task_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row is parsed as HTML so that the colour markup in the running-task row takes
            // effect.
            holder.name.setText(Html.fromHtml(showList.get(position)));

            return convertView;
        }
    }

}
