/*
 * Shows the first YY driving record held by TaskCenterCQPC: its travel orders, fc name, departure
 * time and a single action button. With dispatches on that record, the button activates the task.
 * Without dispatches, it stops the schedule task and leaves the screen on success. Data is loaded
 * through loadYYTask when the view is built, and redrawn by onYYTaskChanged, which closes the
 * screen once no record remains. Cancelling one order goes through cancelScheduleOrder and redraws
 * from the record, and the TaskCenterCQPC listener lives from obtainData to onDestroy.
 */
package com.bellevik.driver.module.cqpc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellevik.driver.R;
import com.bellevik.driver.module.cqpc.adapter.CqpcScheduleTravelOrderAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.util.ArrayList;

public class CqpcScheduleTravelFragment extends ProgressTitleFragmentEx implements CqpcScheduleTravelOrderAdapter.ActionBtnClickInterface, TaskCenterCQPC.TaskCenterListener {
    View rootView;
    CqpcScheduleTravelOrderAdapter travelOrderAdapter;
    RecyclerView travelOrderRv;
    TextView fcNameTv;
    TextView travelDesTv;
    Button actionBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in rootView and handed to setContentView in
        // onActivityCreated. onCreateView returns the base class's view, so initView fills
        // rootView before it is attached.
        rootView = inflater.inflate(R.layout.fragment_city_carpool_scheduled_travel, null);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // rootView is attached and the inherited titlebar set up before super.onActivityCreated
        // runs.
        setContentView(rootView);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        super.obtainData();
        loadOver(true);
        // Registration happens here rather than in onCreate; the removal in onDestroy pairs with
        // it.
        TaskCenterCQPC.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskCenterCQPC.getInstance().removeListener(this);
    }

    private void initTitleBar() {
        titlebar.setTitleText("行程详情", -1.0F, 0);
        titlebar.setLeftVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.title_bar_left_arrows);
        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initView() {
        fcNameTv = rootView.findViewById(R.id.fcNameTv);
        travelDesTv = rootView.findViewById(R.id.travelDesTv);
        actionBtn = rootView.findViewById(R.id.actionBtn);
        travelOrderRv = rootView.findViewById(R.id.travelOrderRv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        travelOrderAdapter = new CqpcScheduleTravelOrderAdapter(travelOrderRv);
        travelOrderAdapter.setOnActionBtnClickListener(this);
        travelOrderRv.setAdapter(travelOrderAdapter);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction();
            }
        });
        // Runs from initView, so the record is fetched again each time the view is created.
        loadDrivingRecord();
    }

    private void loadDrivingRecord() {
        LoadingMini.getInstance().showLoading("加载数据...");
        TaskCenterCQPC.getInstance().loadYYTask(new TaskCenterCQPC.LoadAllTaskListener() {
            @Override
            public void onReturn(boolean isSuccess) {
                LoadingMini.getInstance().hideLoading();
                // Orders are shown only on success with at least one record whose dispatches are
                // not empty. Every other case, failure included, empties the list and labels the
                // button as cancel, leaving the name and time text as they were.
                if (isSuccess && !TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty() && !TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getDispatches().isEmpty()) {
                    DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0);
                    travelOrderAdapter.setData(drivingRecord.getTravelOrders());
                    actionBtn.setText("激活行程");
                    fcNameTv.setText(drivingRecord.getFcName());
                    travelDesTv.setText(DateFormatUtil.formatPlanTime(drivingRecord.getPlanTime()) + " 出发");
                } else {
                    travelOrderAdapter.setData(new ArrayList<TravelOrder>());
                    actionBtn.setText("取消行程");
                }
            }
        });
    }

    private void doAction() {
        // With no YY driving record the button does nothing.
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getDispatches().isEmpty()) {
                // Only a failed activation shows the returned message; a success changes nothing
                // here directly.
                TaskCenterCQPC.getInstance().activateTask(TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getId(), new TaskCenterCQPC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean isSuccess, String msg) {
                        if (!isSuccess) {
                            ToastyUtil.showWarning(msg);
                        }
                    }
                });
            } else {
                // The whole first record is passed here, not just its id as in activateTask.
                TaskCenterCQPC.getInstance().stopScheduleTask(TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0), new TaskCenterCQPC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean isSuccess, String msg) {
                        if (isSuccess && isAdded()) {
                            // Leaves the screen only when the stop succeeds and onYYTaskChanged
                            // has not closed it already; on failure no message is shown.
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActionBtnClick(int position, TravelOrder travelOrder) {
        // The first record's id names the driving record. After any result the list is redrawn
        // from TaskCenterCQPC, or emptied if no record is left, and only
        // ResponseEntity.NORMAL_SUCCESS shows a toast.
        TaskCenterCQPC.getInstance().cancelScheduleOrder(travelOrder.getId(), TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getId(), new TaskCenterCQPC.ExecuteListener() {
            @Override
            public void onReturn(int resultCode) {
                if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
                    travelOrderAdapter.setData(TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getTravelOrders());
                } else {
                    travelOrderAdapter.setData(new ArrayList<TravelOrder>());
                }
                if (resultCode == ResponseEntity.NORMAL_SUCCESS) {
                    ToastyUtil.showSuccess("操作成功");
                }
            }
        });
    }

    @Override
    public void onUnfinishedTaskChanged() {

    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean isAdd, Dispatch op) {

    }

    @Override
    public void onYYTaskChanged() {
        // No record left means the trip is gone, so the screen closes.
        if (TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            getActivity().onBackPressed();
        } else {
            // The record reloaded after a change brings the orders that are left.
            travelOrderAdapter.setData(TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getTravelOrders());
            // Same label rule as loadDrivingRecord: cancel when the record has no dispatches,
            // activate otherwise.
            if (TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getDispatches().isEmpty()) {
                actionBtn.setText("取消行程");
            } else {
                actionBtn.setText("激活行程");
            }
        }
    }

    @Override
    public void onCurrentDispatchChange(Dispatch op) {

    }
}
