/*
 * Runs a driver home screen with a title bar, three task buttons and two order tabs whose child
 * fragments are swapped by hand inside one frame. While the view is built, it asks TaskCenterCQPC
 * to load all tasks, then shows either the unfinished task or the publish button, plus the first
 * scheduled task. It also registers as a TaskCenterCQPC listener in obtainData and removes itself
 * in onDestroy, so later task changes redraw the same buttons. Publishing is a chain of
 * asynchronous steps: check for scheduled records, confirm if there are any, check the current
 * location against service areas, pick an area, then create the task and jump to the execute page.
 */
package com.bellevik.driver.module.cqpc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cqpc.adapter.TabLayoutAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.ServiceArea;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jaredrummler.android.util.HtmlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CqpcMainFragment extends ProgressTitleFragmentEx implements View.OnClickListener,
        TaskCenterCQPC.TaskCenterListener {

    /**
     * Inflated in onCreateView but not returned from it; onActivityCreated hands it to the base
     * class through setContentView.
     */
    View rootView;
    TextView publishBtn;
    TextView executeBtn;
    TextView scheduledBtn;
    TabLayout orderTab;

    /**
     * Service areas from the last successful checkInServiceArea response; selectPublishArea and
     * its dialog callback read it by index.
     */
    List<ServiceArea> publishServiceAreaList = new ArrayList<>();
    /**
     * Child fragment now visible in orderFrame; switchFragment compares against it so that picking
     * the same fragment again does nothing.
     */
    private Fragment currentFragment = null;
    /**
     * One map per tab, where the list index equals the tab position: "title" feeds
     * TabLayoutAdapter and "fragment" is what the tab listener switches to.
     */
    List<Map<String, Object>> orderTabList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and kept in rootView; initView runs at once, so the views are
        // wired and the task load starts before onActivityCreated attaches rootView.
        rootView = inflater.inflate(R.layout.fragment_city_carpool, null);
        initView();
        // Returns the base class's view, not rootView; rootView reaches the screen only through
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs rootView from onCreateView, which always runs before onActivityCreated.
        setContentView(rootView);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        super.obtainData();
        loadOver(true);

        // While registered, onUnfinishedTaskChanged and onYYTaskChanged call setTaskView;
        // onDestroy removes the listener again.
        TaskCenterCQPC.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TaskCenterCQPC.getInstance().removeListener(this);

    }

    private void initTitleBar() {
        titlebar.setTitleText("市内拼车", -1, 0);
        titlebar.setLeftVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.title_bar_left_arrows);
        // The left button backs out through the activity; the right button has no action.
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

        publishBtn = (TextView) rootView.findViewById(R.id.publishBtn);
        executeBtn = (TextView) rootView.findViewById(R.id.executeBtn);
        scheduledBtn = (TextView) rootView.findViewById(R.id.scheduledBtn);
        orderTab = (TabLayout) rootView.findViewById(R.id.orderTab);

        publishBtn.setOnClickListener(this);
        executeBtn.setOnClickListener(this);
        scheduledBtn.setOnClickListener(this);

        // Fixed mode makes the two tabs share the bar width instead of scrolling.
        orderTab.setTabMode(TabLayout.MODE_FIXED);

        CqpcOrderListFragment orderListFragment = new CqpcOrderListFragment();
        CqpcScheduleOrderListFragment scheduleOrderListFragment = new CqpcScheduleOrderListFragment();

        Map<String, Object> orderTb = new HashMap<>();
        orderTb.put("title", "推荐");
        orderTb.put("fragment", orderListFragment);
        orderTabList.add(orderTb);

        Map<String, Object> scheduleOrderTb = new HashMap<>();
        scheduleOrderTb.put("title", "预约");
        scheduleOrderTb.put("fragment", scheduleOrderListFragment);
        orderTabList.add(scheduleOrderTb);

        TabLayoutAdapter tabLayoutAdapter = new TabLayoutAdapter(getFragmentManager(), getContext(), orderTabList);
        // The adapter is used only to build the tabs and their custom views; no pager is attached,
        // so switchFragment swaps the content itself.
        orderTab.setTabsFromPagerAdapter(tabLayoutAdapter);

        for (int i = 0; i < orderTab.getTabCount(); i++) {
            TabLayout.Tab tab = orderTab.getTabAt(i);
            tab.setCustomView(tabLayoutAdapter.getTabView(i));

            // Tab 0 is marked selected on both its custom view and the tab. This happens before
            // the listener is set at the next step, so it does not call switchFragment, and the
            // first fragment is shown directly below instead.
            if (i == 0) {
                tab.getCustomView().setSelected(true);
                tab.select();
            }
        }

        orderTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchFragment(currentFragment, (Fragment) orderTabList.get(tab.getPosition()).get("fragment"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        currentFragment = (Fragment) orderTabList.get(0).get("fragment");
        // replace puts only the first fragment into orderFrame; later tab changes use hide plus
        // add or show, so each fragment keeps its views and state when the driver switches back.
        getChildFragmentManager().beginTransaction().replace(R.id.orderFrame, currentFragment).commit();

        // 获取任务
        LoadingMini.getInstance().showLoading("正在获取数据...");
        // On success the buttons are redrawn, and the unfinished and scheduled listeners are
        // notified so other listeners, such as the order list, reload. On failure only the loading
        // indicator is hidden, and the buttons keep their layout defaults.
        TaskCenterCQPC.getInstance().loadAllTask(new TaskCenterCQPC.LoadAllTaskListener() {
            @Override
            public void onReturn(boolean success) {
                LoadingMini.getInstance().hideLoading();
                if (success) {
                    setTaskView();

                    TaskCenterCQPC.getInstance().notifyUnfinishedListeners();
                    TaskCenterCQPC.getInstance().notifyYYListeners();
                }
            }
        });
    }

    private void switchFragment(Fragment from, Fragment to) {
        // The first time a fragment is selected it is added to orderFrame; after that it is shown
        // again while the previous one is hidden, never removed.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                // 隐藏当前的fragment，add下一个
                transaction.hide(from).add(R.id.orderFrame, to).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                transaction.hide(from).show(to).commit();
            }
        }
    }


    /**
     * Two independent parts: an unfinished record hides publishBtn and shows executeBtn with its
     * plan time and FcName on two lines, or else only publishBtn shows. scheduledBtn shows the
     * first entry of the scheduled list, or is hidden when that list is empty.
     */
    private void setTaskView() {
        if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord() != null) {
            publishBtn.setVisibility(View.GONE);
            executeBtn.setVisibility(View.VISIBLE);
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            htmlBuilder.font().text(DateFormatUtil.formatPlanTime(TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getPlanTime()));
            htmlBuilder.br();
            htmlBuilder.font().color(getResources().getColor(R.color.res_text_primary)).text("正在执行的任务（" + TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getFcName() + "）");
            executeBtn.setText(htmlBuilder.build());
        } else {
            publishBtn.setVisibility(View.VISIBLE);
            executeBtn.setVisibility(View.GONE);
        }

        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            scheduledBtn.setVisibility(View.VISIBLE);
            DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0);
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            htmlBuilder.font().text(DateFormatUtil.formatPlanTime(drivingRecord.getPlanTime()));
            htmlBuilder.br();
            htmlBuilder.font().color(getResources().getColor(R.color.res_text_primary)).text("预约任务（" + drivingRecord.getFcName() + "）");
            scheduledBtn.setText(htmlBuilder.build());
        } else {
            scheduledBtn.setVisibility(View.GONE);
        }
    }


    // 检测是否有预约行程
    private void checkHasYYRecord() {
        // The indicator shown here stays up through the service-area request and is hidden by
        // whichever later step ends the chain.
        LoadingMini.getInstance().showLoading("正在发布...");

        RequestUtilV2.request(UrlMapping.checkHasYYRecord_CQPC(), new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {

                    List<DrivingRecord> list = entity.pareToArray("drivingRecord", DrivingRecord.class);
                    // No scheduled record, so publishing goes straight to the location check with
                    // the indicator still showing.
                    if (list.isEmpty()) {
                        checkInServiceArea();
                    } else {
                        String date = "";
                        // The list is non-empty in this branch, so the text always becomes "
                        // <planTime> 的" built from the first record.
                        if (list.size() > 0) {
                            date = " " + list.get(0).getPlanTime() + " 的";
                        }
                        AlertViewUtil.showAlertView("行程提示", "您已有一个" + date + "预约行程，是否继续发布?", "取消","发布", new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 continues publishing through checkInServiceArea;
                                // position -1 only hides the indicator.
                                if (position == 0) {
                                    checkInServiceArea();
                                }
                                if (position == -1) {
                                    LoadingMini.getInstance().hideLoading();
                                }
                            }
                        });

                        // Runs right after the alert is shown, before the driver has chosen
                        // anything.
                        LoadingMini.getInstance().hideLoading();
                    }
                } else {
                    LoadingMini.getInstance().hideLoading();
                    // A failed request is reported by speaking the server message.
                    BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                }
            }
        });
    }


    private void checkInServiceArea() {
        AMapLocation aMapLocation = CFLocation.getInstance().getLastKnownLocation();
        // Needs both a last location and a last address: the address's adCode is sent here as
        // cityCode and sent again by publishDrivingRecord.
        if (aMapLocation == null || CFLocation.getInstance().getLastAddress() == null) {
            LoadingMini.getInstance().hideLoading();
            BaiduTtsSpeakUtil.getInstance().speak("报道听单失败，暂时无法获取到当前位置信息");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("cityCode", CFLocation.getInstance().getLastAddress().getAdCode());
        // Coordinates go out as decimal strings made by string concatenation.
        params.put("lat", aMapLocation.getLatitude() + "");
        params.put("lng", aMapLocation.getLongitude() + "");

        RequestUtilV2.request(UrlMapping.checkInServiceArea_CQPC(), params,
                new RequestOnceV2.ResponseListener() {
                    @Override
                    public void onResponse(ResponseEntity entity) {
                        LoadingMini.getInstance().hideLoading();
                        if (entity.isSuccess()) {
                            // Replaces the area list before choosing, so the dialog indexes always
                            // match this response.
                            publishServiceAreaList = entity.pareToArray("serviceArea", ServiceArea.class);

                            selectPublishArea();
                        } else {
                            LoadingMini.getInstance().hideLoading();
                            BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                        }
                    }
                });
    }

    private void selectPublishArea() {
        // Zero areas only speaks a notice; one area is published without asking; with several, a
        // list of names is shown, e.g. with three areas a tap on the second item publishes
        // publishServiceAreaList.get(1).
        if (publishServiceAreaList.isEmpty()) {
            BaiduTtsSpeakUtil.getInstance().speak("当前区域无法发布行程");
        } else if (publishServiceAreaList.size() == 1) {
            publishDrivingRecord(publishServiceAreaList.get(0));
        } else {
            LoadingMini.getInstance().hideLoading();

            String[] items = new String[publishServiceAreaList.size()];
            for (int i = 0; i < publishServiceAreaList.size(); i++) {
                items[i] = publishServiceAreaList.get(i).getName();
            }

            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setTitle("请选择服务区域")
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which 下标从0开始
                            publishDrivingRecord(publishServiceAreaList.get(which));
                        }
                    }).create();

            dialog.show();
        }
    }


    /**
     * Creates the task from the city adCode and the chosen area id. On success it opens the
     * execute page as a new task and speaks the FcName of the record that TaskCenterCQPC now holds
     * as unfinished; on failure it speaks err.
     */
    private void publishDrivingRecord(ServiceArea serviceArea) {
        LoadingMini.getInstance().showLoading("正在发布...");

        TaskCenterCQPC.getInstance().createTask(CFLocation.getInstance().getLastAddress().getAdCode(),
                serviceArea.getId().toString(), new TaskCenterCQPC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean success, String err) {
                        LoadingMini.getInstance().hideLoading();

                        if (success) {
                            jumpToExecutePage(true);
                            BaiduTtsSpeakUtil.getInstance().speak("发布行程，出行城市" + TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getFcName());

                        } else {
                            BaiduTtsSpeakUtil.getInstance().speak(err);
                        }
                    }
                });
    }

    /**
     * Builds a JUMP FragmentParam carrying the container id, the fragment class name and isNew,
     * and delivers it through the application to the receiver keyed by MainFragment's class name.
     */
    private void jumpToExecutePage(boolean isNew) {
        // 跳转执行页
        FragmentParam param = new FragmentParam(TransferParameter.JUMP);
        param.put("layoutId", getContainerResourcesId());
        param.put("fragmentName", CqpcTaskExecuteFragment.class.getName());
        param.put("isNew", isNew);
        getBaseApplication().transferParam(MainFragment.class.getName(), param);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publishBtn:
                // Starts the publish chain: scheduled-record check, service-area check, area
                // choice, task creation.
                checkHasYYRecord();
                break;

            case R.id.executeBtn: {
                // 跳转执行页
                FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                param.put("layoutId", getContainerResourcesId());
                param.put("fragmentName", CqpcTaskExecuteFragment.class.getName());
                param.put("isNew", false);
                getBaseApplication().transferParam(MainFragment.class.getName(), param);
            }
            break;

            case R.id.scheduledBtn: {
                // 跳转预约页
                FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                param.put("layoutId", getContainerResourcesId());
                param.put("fragmentName", CqpcScheduleTravelFragment.class.getName());
                getBaseApplication().transferParam(MainFragment.class.getName(), param);
            }
            break;

            default:
                break;
        }
    }


    /**
     * Both task-change callbacks rebuild the buttons from TaskCenterCQPC's current records.
     */
    @Override
    public void onUnfinishedTaskChanged() {
        setTaskView();
    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch op) {

    }

    @Override
    public void onYYTaskChanged() {
        setTaskView();
    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

}
