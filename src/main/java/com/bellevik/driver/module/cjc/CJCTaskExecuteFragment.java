/*
 * Runs the shared-ride execution screen. It keeps a map child fragment, an order list view and two
 * action buttons in step with the singleton TaskCenterCJC, which holds the unfinished driving
 * record and its dispatches. obtainData either uses the record already held or reloads it from the
 * server. loadOver(true) then registers the task-center and location listeners, and startTask
 * draws the screen. Location fixes move the driver marker and place order markers, task-center
 * callbacks add or remove orders and switch the current dispatch, and pushed FragmentParams move
 * passenger markers or mark boarding. The right button moves the current dispatch through its
 * execute states, and while no dispatch exists a timer counts waiting seconds on the left button.
 */
package com.bellevik.driver.module.cjc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.fragment.BaseMapFragment;
import com.bellevik.driver.model.DriverReport;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.driver.model.TravelOrderHeadModel;
import com.bellevik.driver.module.cjc.view.ViewCjcExecuteTravelOrder;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.utils.DistanceComparator;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.driver.view.TravelListTaskDialog;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.DrivingRecordState;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.Route;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.model.msg.MessageType;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.SPUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.AmapToastUtil;
import com.jalvivik.aframework.vendor.amap.CFAMapUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.DrivingRouteOverlay;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 合乘执行页面
 */
public class CJCTaskExecuteFragment extends ProgressTitleFragmentEx implements CFLocation.LocationChangeListener,
        BaseMapFragment.OnMarkerClickListener,
        RouteSearch.OnRouteSearchListener,
        TaskCenterCJC.TaskCenterListener, View.OnClickListener {

    /**
     * Message code of the per-second waiting tick. mHandler reacts to this code only and ignores
     * all others.
     */
    static final int TIMER = 1110;
    /**
     * Map child fragment created in onCreate. Every marker, camera and route-overlay call in this
     * screen goes through it.
     */
    private BaseMapFragment baseMapFragment;
    /**
     * 底部控件
     */
    private View rootView;
    /**
     * Order list view. Its selected entry is kept on the current dispatch, or on the first
     * unfinished one when none is current.
     */
    private ViewCjcExecuteTravelOrder viewExecuteTravelOrder;
    /**
     * Text is set by updateActionBtnAndTitleAndFab and by the waiting timer. Clicks go to
     * leftActionClick.
     */
    private TextView actionLeftBtn;
    /**
     * Text is set by updateActionBtnAndTitleAndFab. Clicks go to rightActionClick, which advances
     * the current dispatch.
     */
    private TextView actionRightBtn;

    /**
     * Floating menu. Each item handler in onClick toggles it closed after acting.
     */
    private FloatingActionMenu actionFab;
    private FloatingActionButton orderFb;
    private FloatingActionButton navFb;
    /**
     * Hidden unless the driver's service type includes CJHY (see initView). It switches carrying
     * on or off for the current record.
     */
    private FloatingActionButton stopReceiveCjhyOrderFb;
    private FloatingActionButton routeFb;
    private FloatingActionButton refreshFb;

    /**
     * True until a fix has been handled as the first one, which centres the camera and creates the
     * driver marker. refresh sets it back to true when no dispatch is left, so the next fix
     * rebuilds the map.
     */
    private boolean isFirstLocation = true;
    /**
     * When true, each location update moves the camera with the driver marker. It is cleared once
     * an order marker is drawn or a route is planned, and set again when the dispatch list
     * empties.
     */
    private boolean flowMe = true;
    /**
     * Turns true once two consecutive fixes are more than 1 m apart. From then on the marker
     * heading comes from the movement between fixes, and sensor angles are ignored. Nothing sets
     * it back to false.
     */
    private boolean autoAngle = false;
    /**
     * Previous fix, used by onLocationChange for the movement distance and the bearing.
     */
    private LatLng lastLatLng = null;
    /**
     * At most one route overlay is kept. It is removed before a new one is drawn or a new plan
     * starts.
     */
    private DrivingRouteOverlay drivingRouteOverlay = null;
    /**
     * Created lazily on the first calculateLine call, with this fragment as its listener. Results
     * arrive in onDriveRouteSearched.
     */
    private RouteSearch mRouteSearch = null;


    /**
     * Non-null only while the waiting counter runs. timerStart checks it so repeated calls never
     * start a second timer, and the tick checks it to skip counting after timerStop.
     */
    private Timer timer = null;

    /**
     * Seconds since timerStart. The timer thread increments it and mHandler reads it to build the
     * button text.
     */
    private int second = 0;

    /**
     * Set when a fresh fix is forced before publishing a trip. The next onLocationChange consumes
     * it and calls startSFC. While it is set, further publish requests are ignored.
     */
    boolean startSFCFlag = false;

    /**
     * Bound to the looper of the thread that creates the fragment. The Timer thread posts TIMER
     * here instead of touching the view itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TIMER:
                    // The first tick runs at once and has already counted to 1, so after three
                    // ticks the label shows 3 seconds.
                    actionLeftBtn.setText("听单等待(" + second + "秒)");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map fragment exists before the view does, so the location callbacks in
        // onLocationChange can use it.
        baseMapFragment = BaseMapFragment.newInstance(getContext());
        // Replays the last known fix once the map is ready, so the driver marker and camera are
        // set even if no new fix arrives soon.
        baseMapFragment.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLng latLng = CFLocation.getInstance().getLastKnownLatLng();
                if (latLng != null) {
                    onLocationChange(latLng, CFLocation.getInstance().getLastKnownRotateAngle());
                }
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.map, baseMapFragment, "base_map_fragment")
                .commit();

    }

    @Override
    public void onDestroy() {
        // Both listeners are removed and the waiting timer stopped before the record check, so no
        // callback or tick reaches this fragment while it is being torn down.
        TaskCenterCJC.getInstance().removeListener(this);
        CFLocation.getInstance().removeListener(this);
        // Stops a waiting counter that may still be running when the screen closes with no
        // dispatches.
        timerStop();

        //有未完成的行程记录 且 没有任何调度 且 行程状态为0
        if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord() != null &&
                TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty() &&
                TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.OVER) {
            // A finished record with no dispatches left is dropped from the task center, so it is
            // not offered again as unfinished.
            TaskCenterCJC.getInstance().setUnfinishedDrivingRecord(null);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The base class builds its own frame in super.onCreateView,
        // and this view is put into it by setContentView in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_cjc_task_execute, null);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The content is attached here, after the base class has created its frame in
        // onCreateView.
        setContentView(rootView);
        //初始化标题栏
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadOver(boolean isSuccess) {
        super.loadOver(isSuccess);
        // Listeners are registered only after the record has loaded, so no task-center, marker,
        // location or transfer callback reaches code that reads the record before it exists.
        if (isSuccess) {
            TaskCenterCJC.getInstance().addListener(this);
            baseMapFragment.setOnMarkerClickListener(this);

            CFLocation.getInstance().addListener(this);

            setTransferParamListener();

            // Draws the title, the order list and the buttons from the loaded record.
            startTask();
        }
    }

    @Override
    public void obtainData() {
        super.obtainData();
        // The "isNew" argument decides whether the record the task center already holds is used as
        // is (true) or reloaded from the server first (false). Both paths sort dispatches before
        // loadOver.
        if (!getArguments().getBoolean("isNew")) {
            // 刷新订单情况
            refreshUnFinishDrivingRecord();
        } else {
            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                // Puts on-board dispatches after the others before the first draw. The sort is
                // done only when the record has travel orders.
                sortList(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches());
            }
            loadOver(true);
        }
    }

    private void initTitleBar() {
        // Placeholder title, replaced by startTask with the record's from and to names.
        titlebar.setTitleText("正在听单...", -1, 0);

        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // Leaves the screen without changing the record or its dispatches.
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initView() {
        viewExecuteTravelOrder = (ViewCjcExecuteTravelOrder) rootView.findViewById(R.id.viewExecuteTravelOrder);

        actionLeftBtn = (TextView) rootView.findViewById(R.id.actionLeftBtn);
        actionRightBtn = (TextView) rootView.findViewById(R.id.actionRightBtn);

        actionFab = (FloatingActionMenu) rootView.findViewById(R.id.actionFab);
        orderFb = (FloatingActionButton) rootView.findViewById(R.id.orderFb);
        navFb = (FloatingActionButton) rootView.findViewById(R.id.navFb);
        stopReceiveCjhyOrderFb = (FloatingActionButton) rootView.findViewById(R.id.stopReceiveCjhyOrderFb);
        routeFb = (FloatingActionButton) rootView.findViewById(R.id.routeFb);
        refreshFb = (FloatingActionButton) rootView.findViewById(R.id.refreshFb);

        actionLeftBtn.setOnClickListener(this);
        actionRightBtn.setOnClickListener(this);

        actionFab.setClosedOnTouchOutside(true);

        actionFab.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFab.toggle(true);
            }
        });

        orderFb.setOnClickListener(this);
        navFb.setOnClickListener(this);
        stopReceiveCjhyOrderFb.setOnClickListener(this);
        routeFb.setOnClickListener(this);
        refreshFb.setOnClickListener(this);

        // Bitwise test on the driver's service-type mask. The FAB shows only when the CJHY bit is
        // set in the driver's type.
        if ((Settings.getInstance().getDriver().getServiceType() & ServiceTypes.ServiceType.CJHY.getValue()) > 0 ) {
            stopReceiveCjhyOrderFb.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUnFinishDrivingRecord() {
        // Reloads the record. On success it re-sorts the dispatches and finishes loading. On
        // failure it shows the error, speaks it, and leaves the screen, because there is no record
        // to show.
        TaskCenterCJC.getInstance().refreshUnfinishedTask(new TaskCenterCJC.OPTaskListener() {
            @Override
            public void onReturn(boolean success, String err) {
                if (success) {
                    if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                        sortList(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches());
                    }
                    loadOver(true);
                } else {
                    ToastyUtil.showWarning(err);
                    BaiduTtsSpeakUtil.getInstance().speak(err);
                    getBaseActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * 执行状态为40的调度移到列表末尾
     */
    private void sortList(List<Dispatch> list) {
        // Stable partition in place on the record's own list. For example, [A on board, B, C on
        // board, D] becomes [B, D, A, C]. Removing through the iterator avoids a
        // concurrent-modification error during the loop.
        Iterator<Dispatch> iter = list.iterator();
        List<Dispatch> tmp = new ArrayList<Dispatch>();
        while (iter.hasNext()) {
            Dispatch dispatch = iter.next();
            if (dispatch.getExecuteState() == ExecuteState.CONFIRM_ON_BOARD) {
                iter.remove();
                tmp.add(dispatch);
            }
        }
        list.addAll(tmp);
    }

    /**
     * 位置变化 重新刷新
     */
    private void refreshTravelOrderMarker() {
        // Draws one marker per order that is dispatched and scheduled: at the pickup point before
        // boarding and at the destination after. Known markers are moved and new ones created.
        // Finally the camera fits all markers.
        for (Dispatch dispatch : TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches()) {
            if (dispatch.getExecuteState() >= ExecuteState.DISPATCHED) {
                // Any dispatched entry stops camera following, even when its order info is missing
                // and no marker is drawn for it.
                if (flowMe) {
                    flowMe = false;
                }
                TravelOrder travelOrder = dispatch.getOrderInfo();
                if (travelOrder == null) {
                    continue;
                }
                if (dispatch.getState() >= DispatchState.SCHEDULED) {
                    LatLng latLng = null;
                    if (dispatch.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
                        latLng = new LatLng(travelOrder.getFromLocaleLat(), travelOrder.getFromLocaleLng());
                    } else {
                        latLng = new LatLng(travelOrder.getToLocaleLat(), travelOrder.getToLocaleLng());
                    }
                    if (baseMapFragment.containsMarkerKey(travelOrder.getId())) {
                        baseMapFragment.updateMarker(travelOrder.getId(), latLng, null);
                    } else {
                        // The current dispatch gets the selected icon. While its passenger is not
                        // yet aboard (below 40), it also gets a passenger marker keyed by the
                        // order's creator id, placed at the same pickup point. Before the trip has
                        // loaded (the map may load first) none is current yet.
                        if (dispatch.equals(TaskCenterCJC.getInstance().getCurrentDispatch())) {
                            baseMapFragment.createMarker(travelOrder.getId(), latLng, R.drawable.point_select,
                                    true);
                            if (dispatch.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
                                baseMapFragment.createMarker(travelOrder.getCreateId(), latLng,
                                        R.drawable.panssenger_select, false, false);
                            }
                        } else {
                            baseMapFragment.createMarker(travelOrder.getId(), latLng, R.drawable.point_default,
                                    true);
                        }
                    }
                }
            }
        }
        // The camera is fitted even when no marker was added or moved in this pass.
        baseMapFragment.changeCameraByMarkers();
    }

    /**
     * Plans one driving route from the current fix through the unfinished dispatches. The point
     * list comes from TravelOrder.getLatLonPoints: its last point is the target and the others are
     * waypoints. For points P1, P2, P3 the route runs from the driver via P1 and P2 to P3. The
     * result comes back asynchronously.
     */
    private void calculateLine() {
        LatLng curLocation = CFLocation.getInstance().getLastKnownLatLng();
        if (curLocation == null) {
            ToastUtil.show("暂未获取到当前位置信息，请稍后重试");
        } else {
            clearDrivingRouteOverlay();
            if (mRouteSearch == null) {
                mRouteSearch = new RouteSearch(getContext());
                mRouteSearch.setRouteSearchListener(this);
            }
            if (TaskCenterCJC.getInstance().getUnfinishedTravelOrders().size() != 0) {
                LoadingMini.getInstance().showLoading("正在规划线路...");
                flowMe = false;
                // Sorts the task center's own list in place, nearest first by DistanceComparator.
                // That is why get(0) is the nearest dispatch, which then becomes selected in the
                // list.
                Collections.sort(TaskCenterCJC.getInstance().getUnfinishedDispatchs(), new DistanceComparator(curLocation));
                viewExecuteTravelOrder.selectTravelOrder(TaskCenterCJC.getInstance().getUnfinishedDispatchs().get(0).getOrderId());
                List<LatLonPoint> points = TravelOrder.getLatLonPoints(TaskCenterCJC.getInstance().getUnfinishedDispatchs());
                // With no points no query is sent, so the loading shown above is hidden here
                // instead of in onDriveRouteSearched.
                if (points.size() == 0) {
                    ToastUtil.show(getBaseActivity(), "规划线路失败");
                    LoadingMini.getInstance().hideLoading();
                    return;
                }
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        CFAMapUtil.convertToLatLonPoint(curLocation),
                        points.get(points.size() - 1));
                RouteSearch.DriveRouteQuery query = null;
                // A single point is only the target, so no waypoints are passed. The value 2 is
                // the AMap drive strategy passed to the query.
                if (points.size() == 1) {
                    // 起止点
                    // 驾车路线规划
                    query = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                            null, null, "");
                } else {
                    // The last point is already the target, so it is removed before the rest
                    // become waypoints.
                    points.remove(points.size() - 1);
                    query = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                            points, null, "");
                }
                // The loading shown above is hidden in onDriveRouteSearched on every outcome.
                mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
            }
        }
    }

    private void clearDrivingRouteOverlay() {
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay = null;
        }
    }

    /**
     * Shows the record's from and to names in the title, redraws every order row, then sets the
     * buttons and FABs for the current state.
     */
    private void startTask() {
        titlebar.setTitleText("正在听单（" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getFcName() + "-" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTcName() + "）", -1, 0);

        viewExecuteTravelOrder.updateAllOrder();
        updateActionBtnAndTitleAndFab();
    }

    /**
     * Applies one added or removed dispatch. An addition adds a row and redraws the order markers.
     * A removal drops the row, the passenger and order markers, and refits the camera. The
     * selection then moves to the current dispatch or the first unfinished one.
     */
    private void refresh(boolean add, Dispatch dp) {
        if (add) {
            viewExecuteTravelOrder.addOrder(new TravelOrderHeadModel(dp));
        } else {
            viewExecuteTravelOrder.removeOrder(new TravelOrderHeadModel(dp));
            // Markers are keyed by the creator id and the order id, so without order info the
            // passenger marker key is unknown and the markers are left as they are.
            if (dp.getOrderInfo() != null) {
                baseMapFragment.removeMarker(dp.getOrderInfo().getCreateId());
                baseMapFragment.removeMarker(dp.getOrderId());
                baseMapFragment.changeCameraByMarkers();
            }
        }
        if (TaskCenterCJC.getInstance().getCurrentDispatch() != null) {
            viewExecuteTravelOrder.selectTravelOrder(TaskCenterCJC.getInstance().getCurrentDispatch().getOrderId());
        } else {
            if (!TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
                viewExecuteTravelOrder.selectTravelOrder(TaskCenterCJC.getInstance().getUnfinishedDispatchs().get(0).getOrderId());
            }
        }
        if (add) {
            refreshTravelOrderMarker();
        }
        // With no dispatches left, the camera follows the driver again, the next fix rebuilds the
        // map, and the waiting state is drawn, which starts the timer.
        if (TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            flowMe = true;
            isFirstLocation = true;
            updateActionBtnAndTitleAndFab();
        }
    }

    /**
     * Central redraw of the buttons, the title and the FABs. The carry FAB reflects isEnableCarry.
     * With no dispatches, it shows either the finished texts or the waiting state, and it disables
     * the order, navigation and route FABs. Otherwise it stops the timer and picks texts by the
     * current dispatch's execute state. A missing current dispatch or order info leaves texts and
     * FABs unchanged.
     */
    private void updateActionBtnAndTitleAndFab() {
        if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().isEnableCarry()) {
            stopReceiveCjhyOrderFb.setImageResource(R.drawable.fab_stop);
            stopReceiveCjhyOrderFb.setLabelText("关闭货运");
        } else {
            stopReceiveCjhyOrderFb.setImageResource(R.drawable.fab_play);
            stopReceiveCjhyOrderFb.setLabelText("启用货运");
        }

        if (TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.OVER) {
                titlebar.setTitleText("行程结束", -1, 0);
                actionRightBtn.setText("继续听单");
                actionLeftBtn.setText("结束行程");
            } else {
                // timerStart does nothing while a timer runs, so repeated redraws during waiting
                // keep the count going instead of resetting it.
                timerStart();
                titlebar.setTitleText("正在听单（" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getFcName() + "-" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTcName() + "）", -1, 0);
                actionRightBtn.setText("结束行程");
            }
            orderFb.setEnabled(false);
            navFb.setEnabled(false);
            routeFb.setEnabled(false);
        } else {
            timerStop();
            Dispatch currentDispatch = TaskCenterCJC.getInstance().getCurrentDispatch();
            if (currentDispatch != null) {
                TravelOrder currentTravelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
                if (currentTravelOrder != null) {
                    orderFb.setEnabled(true);
                    navFb.setEnabled(true);
                    routeFb.setEnabled(true);
                    switch (currentDispatch.getExecuteState()) {
                        case ExecuteState.DISPATCHED:
                            // 去接乘客
                            titlebar.setTitleText(WordDesUtil.titleWord1(currentTravelOrder), -1, 0);
                            actionLeftBtn.setText(WordDesUtil.leftBtnWord1(currentTravelOrder));
                            actionRightBtn.setText(WordDesUtil.rightBtnWord1(currentTravelOrder));
                            break;
                        case ExecuteState.ARRIVE_FROM_LOCAL:
                            //乘客上车
                            titlebar.setTitleText(WordDesUtil.titleWord1(currentTravelOrder), -1, 0);
                            actionLeftBtn.setText(WordDesUtil.leftBtnWord2(currentTravelOrder));
                            actionRightBtn.setText(WordDesUtil.rightBtnWord2(currentTravelOrder));
                            break;
                        case ExecuteState.CONFIRM_ON_BOARD:
                            //去目的地
                            titlebar.setTitleText(WordDesUtil.titleWord2(currentTravelOrder), -1, 0);
                            // In the DISABLE record state the buttons offer driving to and
                            // arriving at the destination. rightActionClick checks the same state
                            // to call arriveToLocal instead of startSendCustomer.
                            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.DISABLE) {
                                actionLeftBtn.setText("前往" + currentTravelOrder.getContactTel().substring(7) + "的目的地");
                                actionRightBtn.setText("到达目的地");
                            } else {
                                actionLeftBtn.setText(WordDesUtil.titleWord2(currentTravelOrder));
                                actionRightBtn.setText(WordDesUtil.titleWord2(currentTravelOrder));
                            }
                            // Redraws the markers so that an on-board order's marker is created at
                            // its destination.
                            refreshTravelOrderMarker();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Acts only when no dispatch is left and the record is OVER, leaving the screen. In every
     * other state the left button shows text only.
     */
    private void leftActionClick() {
        //执行调度为空
        if (TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.OVER) {
                getBaseActivity().onBackPressed();
            }
        }
    }

    /**
     * Both parts run on each click. The first handles an empty dispatch list, either republishing
     * after a finished record or confirming the end of a running one. The second acts only when a
     * current dispatch exists.
     */
    private void rightActionClick() {
        //执行调度为空
        if (TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.OVER) {
                checkYY();
            } else {
                TaskCenterCJC.getInstance().stopTask("是否结束行程", new TaskCenterCJC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean success, String err) {
                        if (success) {
                            getBaseActivity().onBackPressed();
                        }
                    }
                });
            }
        }

        Dispatch currentDispatch = TaskCenterCJC.getInstance().getCurrentDispatch();
        if (currentDispatch != null) {
            switch (currentDispatch.getExecuteState()) {
                // Reports arrival at the pickup point. The result code goes to updateCurrentPage.
                case ExecuteState.DISPATCHED:
                    //开始等待乘客
                    TaskCenterCJC.getInstance().arriveFromLocal(new TaskCenterCJC.ExecuteListener() {
                        @Override
                        public void onReturn(int state) {
                            updateCurrentPage(state);
                        }
                    });
                    break;
                case ExecuteState.ARRIVE_FROM_LOCAL:
                    //乘客上车
                    TaskCenterCJC.getInstance().driverConfirmOnBoard(new TaskCenterCJC.ExecuteListener() {
                        @Override
                        public void onReturn(int state) {
                            if (state == 0) {
                                TravelOrder travelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
                                if (travelOrder == null) {
                                    return;
                                }
                                baseMapFragment.removeMarker(travelOrder.getCreateId());
                                baseMapFragment.removeMarker(TaskCenterCJC.getInstance().getCurrentDispatch().getOrderId());
                            }
                            updateCurrentPage(state);
                        }
                    });
                    break;
                case ExecuteState.CONFIRM_ON_BOARD:
                    //去目的地
                    if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getState() == DrivingRecordState.DISABLE) {
                        //结束单子
                        TaskCenterCJC.getInstance().arriveToLocal(new TaskCenterCJC.ExecuteListener() {
                            @Override
                            public void onReturn(int state) {
                                if (state == 0) {
                                    TravelOrder travelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
                                    if (travelOrder != null) {
                                        baseMapFragment.removeMarker(travelOrder.getCreateId());
                                        TaskCenterCJC.getInstance().removeTask(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getId(), travelOrder.getId());
                                        if (TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
                                            clearDrivingRouteOverlay();
                                            flowMe = true;
                                        }
                                        // The detail page opens only when a "travel_detail" menu
                                        // entry is available to the driver.
                                        if (MenuUtil.getMenuBySubName("travel_detail") != null) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("travelOrderId", travelOrder.getId());
                                            params.put("orderServiceType", travelOrder.getType() + "");
                                            // The URL is the domain plus the menu's trimmed path,
                                            // with travelOrderId and orderServiceType added as
                                            // query parameters.
                                            String url = StringUtil.urlAddParams(BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("travel_detail").getUrl().trim(), params);
                                            Intent intent = new Intent(MyActivityManager.getInstance().currentActivity(), HybridActivity.class);
                                            intent.putExtra("url", url);
                                            MyActivityManager.getInstance().currentActivity().startActivity(intent);
                                            viewExecuteTravelOrder.updateAllOrder();
                                            updateActionBtnAndTitleAndFab();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Outside the DISABLE state only the server call is made, and a success
                        // code 0 just redraws the buttons.
                        TaskCenterCJC.getInstance().startSendCustomer(new TaskCenterCJC.ExecuteListener() {
                            @Override
                            public void onReturn(int state) {
                                if (state == 0) {
                                    updateActionBtnAndTitleAndFab();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查是否已有预约行程，再决定是否发布新行程
     */
    private void checkYY() {

        // Asks the server for booked records. An empty list publishes at once. Otherwise a dialog
        // shows the first record's planned time, and choice 0 publishes while -1 hides the
        // loading.
        LoadingMini.getInstance().showLoading("正在提交...");
        RequestUtilV2.request(UrlMapping.checkHasYYRecord_CJC(), new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity response) {
                if (response.isSuccess()) {

                    List<DrivingRecord> list = response.pareToArray("drivingRecord", DrivingRecord.class);
                    if (list.isEmpty()) {
                        startSFCBeforeLocation();
                    } else {
                        String date = "";
                        if (list.size() > 0) {
                            date = " " + list.get(0).getPlanTime() + " 的";
                        }
                        AlertViewUtil.showAlertView("行程提示", "您已有一个" + date + "预约行程，是否继续发布?", "取消", "发布", new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    startSFCBeforeLocation();
                                }
                                if (position == -1) {
                                    LoadingMini.getInstance().hideLoading();
                                }
                            }
                        });
                        // The loading is hidden as soon as the dialog is shown, before the driver
                        // picks an option.
                        LoadingMini.getInstance().hideLoading();
                    }
                } else {
                    // The request itself shows the failure; the spinner goes so the driver can try again.
                    LoadingMini.getInstance().hideLoading();
                }
            }
        });
    }

    /**
     * Publishing needs a fresh fix. The cached "net_work_state" flag from SharedPreferences, false
     * when absent, must be true, then a fix is forced and publishing continues in
     * onLocationChange. While startSFCFlag is set, repeated calls do nothing.
     */
    private void startSFCBeforeLocation() {
        if (!startSFCFlag) {
            boolean netWorkState = (boolean) SPUtil.get(getContext(), "net_work_state", false);
            if (!netWorkState) {
                ToastUtil.show("当前网络较弱，请到开阔地带重试！");
            } else {
                LoadingMini.getInstance().showLoading("正在请求定位...");
                startSFCFlag = true;
                CFLocation.getInstance().forceLocation();
            }
        }
    }

    /**
     * Checks the service area. Its callback supplies the route, and the trip is created from the
     * last fix's area code and the route's oid. On success the screen is drawn for the new record
     * and the route is spoken. On failure the error is spoken. The loading is hidden in both
     * cases.
     */
    private void startSFC() {
        DriverReport driverReport = new DriverReport();
        driverReport.checkInServiceArea(getContext(), new DriverReport.callBackInterface() {
            @Override
            public void reportRoute(final Route route) {
                LoadingMini.getInstance().showLoading("正在提交...");
                TaskCenterCJC.getInstance().createTask(CFLocation.getInstance().getLastKnownLocation().getAdCode(), route.getOid(), new TaskCenterCJC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean success, String err) {
                        if (success) {
                            startTask();
                            BaiduTtsSpeakUtil.getInstance().speak("发布行程，行程" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getFcName() + "到" + TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTcName());
                        } else {
                            BaiduTtsSpeakUtil.getInstance().speak(err);
                        }
                        LoadingMini.getInstance().hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Code 0 updates the current dispatch's row and redraws. ERROR_DATA_CHANGED reloads the
     * record, re-sorts it and redraws everything, or leaves the screen if the reload fails. Any
     * other code changes nothing here.
     */
    private void updateCurrentPage(int bizCode) {
        if (bizCode == 0) {
            viewExecuteTravelOrder.updateTravelOrder(TaskCenterCJC.getInstance().getCurrentDispatch());
            updateActionBtnAndTitleAndFab();
        } else if (bizCode == ResponseEntity.ERROR_DATA_CHANGED) {
            //订单已经取消
            TaskCenterCJC.getInstance().refreshUnfinishedTask(new TaskCenterCJC.OPTaskListener() {
                @Override
                public void onReturn(boolean success, String err) {
                    if (success) {
                        if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                            sortList(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches());
                        }
                        viewExecuteTravelOrder.updateAllOrder();
                        updateActionBtnAndTitleAndFab();
                    } else {
                        ToastyUtil.showWarning(err);
                        BaiduTtsSpeakUtil.getInstance().speak(err);
                        getBaseActivity().onBackPressed();
                    }
                }
            });
        }
    }

    private void navi(LatLng latLng) {
        try {
            NaviPara naviPara = new NaviPara();

            // Style 0 and the target point are all that is passed to AMapUtils.openAMapNavi.
            naviPara.setNaviStyle(0);
            naviPara.setTargetPoint(latLng);

            AMapUtils.openAMapNavi(naviPara, getContext());
        } catch (AMapException e) {
            ToastyUtil.showWarning(e.getErrorMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            ToastyUtil.showWarning("获取导航终点失败");
        }
    }

    /**
     * Resets the count and starts a Timer whose first tick runs at once, then one every 1000 ms
     * after each run. Each tick increments on the timer thread and posts TIMER to mHandler for the
     * text.
     */
    private void timerStart() {
        if (timer == null) {
            timer = new Timer();
            second = 0;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (timer != null) {
                        second++;
                        mHandler.sendEmptyMessage(TIMER);
                    }
                }
            }, 0, 1000);
        }
    }

    private void timerStop() {
        // Cancelling and nulling the timer also makes any tick already queued skip the increment
        // through the null check in run; a tick already handed to mHandler is dropped too.
        if (timer != null) {
            timer.cancel();
            timer = null;
            mHandler.removeMessages(TIMER);
        }
    }

    @Override
    public void onLocationChange(LatLng latLng, int rotateAngle) {
        // A pending publish consumes the flag at once, so only one startSFC is queued. That call
        // runs 500 ms later on a new Handler, with the loading hidden first.
        if (startSFCFlag) {
            startSFCFlag = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingMini.getInstance().hideLoading();
                    startSFC();
                }
            }, 500);
        }
        // Distance is in metres. Fixes 0.8 m apart leave sensor angles in use, while 1.5 m
        // switches to a bearing from movement for good.
        if (!autoAngle && !isFirstLocation && AMapUtils.calculateLineDistance(lastLatLng, latLng) > 1) {
            autoAngle = true;
        }
        if (autoAngle && !isFirstLocation) {
            // Rotates the marker to the bearing from the previous fix to this one.
            baseMapFragment.updateLocaitonMarker((float) CFAMapUtil.getAngle(lastLatLng, latLng));
        }
        lastLatLng = latLng;
        // The first fix centres the camera at zoom 15 and creates the driver marker. When the
        // record has no travel orders, the map is cleared first, so stale markers from earlier
        // orders disappear.
        if (isFirstLocation) {
            isFirstLocation = false;

            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                baseMapFragment.changeCamera(latLng, 15);
                baseMapFragment.createLocationMarker(latLng, R.drawable.map_icon_fast, rotateAngle);
                refreshTravelOrderMarker();
            } else {
                baseMapFragment.clearAll();
                baseMapFragment.changeCamera(latLng, 15);
                baseMapFragment.createLocationMarker(latLng, R.drawable.map_icon_fast, rotateAngle);
            }
        } else {
            // Later fixes only move the marker. flowMe decides whether the camera moves with it.
            if (flowMe) {
                baseMapFragment.updateLocaitonMarker(latLng);
            } else {
                baseMapFragment.updateLocaitonMarkerNoChangeCamera(latLng);
            }
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {
        // Sensor headings are used only until autoAngle switches to headings from movement.
        if (!autoAngle) {
            baseMapFragment.updateLocaitonMarker(rotateAngle);
        }
    }

    @Override
    public void onCityChange(Address address) {

    }

    //所有路线规划查询的结果回调
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only the first returned path is drawn, replacing any earlier overlay, and then the
        // camera fits the markers. Empty or missing paths show the no-result text, and AMap error
        // codes go to AmapToastUtil.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    if (drivingRouteOverlay != null) {
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay = null;
                    }
                    drivingRouteOverlay = new DrivingRouteOverlay(getContext(),
                            baseMapFragment.getMap(), drivePath, result.getStartPos(),
                            result.getTargetPos());
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();

                    baseMapFragment.changeCameraByMarkers();
                } else {
                    ToastUtil.show(getContext(), R.string.no_result);
                }
            } else {
                ToastUtil.show(getContext(), R.string.no_result);
            }
        } else {
            AmapToastUtil.showerror(getBaseApplication(), errorCode);
        }
        // Hides the loading shown in calculateLine on every outcome of the search.
        LoadingMini.getInstance().hideLoading();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }


    /**
     * Whole-task and booked-task notifications are ignored. List changes arrive one dispatch at a
     * time through onUnfinishedTaskItemChanged.
     */
    @Override
    public void onUnfinishedTaskChanged() {

    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch dispatch) {
        refresh(add, dispatch);
    }

    @Override
    public void onYYTaskChanged() {

    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {
        //更新底部控件 更新地图数据
        updateActionBtnAndTitleAndFab();
        changeCurrentMarker(dispatch);
    }

    @Override
    public void onRejectForChange(Dispatch dispatch) {
        // Only the affected row is redrawn. Buttons and markers stay as they are.
        viewExecuteTravelOrder.updateTravelOrder(dispatch);
    }

    private void changeCurrentMarker(Dispatch dispatch) {
        // Every unfinished order marker is reset to the default icon and its passenger marker
        // removed before the new current one is highlighted. Dispatches without order info have
        // no passenger marker, and the current one then gets no passenger marker either.
        for (Dispatch tmp : TaskCenterCJC.getInstance().getUnfinishedDispatchs()) {
            if (tmp.getOrderInfo() != null) {
                baseMapFragment.removeMarker(tmp.getOrderInfo().getCreateId());
            }
            baseMapFragment.updateMarker(tmp.getOrderId(), null, R.drawable.point_default);
        }
        baseMapFragment.updateMarker(dispatch.getOrderId(), null, R.drawable.point_select);
        if (dispatch.getOrderInfo() == null) {
            return;
        }
        LatLng fromLocaleXY = new LatLng(dispatch.getOrderInfo().getFromLocaleLat(), dispatch.getOrderInfo()
                .getFromLocaleLng());
        if (dispatch.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
            baseMapFragment.createMarker(dispatch.getOrderInfo().getCreateId(), fromLocaleXY,
                    R.drawable.panssenger_select, false, false);
        }
    }

    @Override
    public void onMarkerClick(String markerId) {
        // Clicking the current order's marker does nothing. Other marker ids select a list entry
        // only when they equal an unfinished dispatch's order id, so passenger markers keyed by
        // creator id select nothing unless that id happens to match.
        if (markerId.equals(TaskCenterCJC.getInstance().getCurrentTravelOrder().getId())) {
            return;
        }
        Iterator<Dispatch> iterator = TaskCenterCJC.getInstance().getUnfinishedDispatchs().iterator();
        while (iterator.hasNext()) {
            Dispatch dispatch = iterator.next();
            if (dispatch.getOrderId().equals(markerId)) {
                viewExecuteTravelOrder.selectTravelOrder(markerId);
                break;
            }
        }

    }

    @Override
    public void onTransferParam(FragmentParam fp) {
        // Params without a service type carry passenger positions. CJC or CJHY params carry
        // boarding and payment events. Other service types are ignored.
        if (fp != null) {
            Integer serviceType = fp.getInteger("serviceType");
            if (serviceType == null) {
                switch (fp.getType()) {
                    case MessageType.PASSENGER_LOCATION:
                        String customerId = fp.getString("customerId");
                        // Moves the passenger marker of the first dispatch still going to pick up
                        // whose creator matches customerId. The scan stops at the first dispatch
                        // without order info.
                        for (Dispatch tmp : TaskCenterCJC.getInstance().getUnfinishedDispatchs()) {
                            TravelOrder temTravelOrder = tmp.getOrderInfo();
                            if (temTravelOrder == null) {
                                break;
                            }
                            //去接乘客
                            if (tmp.getExecuteState() == ExecuteState.DISPATCHED) {
                                if (temTravelOrder.getCreateId().equals(customerId)) {
                                    baseMapFragment.updateMarker(customerId, new LatLng(fp.getDouble("latitude"), fp.getDouble("longitude")), null);
                                    break;
                                }
                            }
                        }
                        break;

                }
            } else if (serviceType == ServiceTypes.ServiceType.CJC.getValue() || serviceType == ServiceTypes.ServiceType
                    .CJHY.getValue()) {
                switch (fp.getType()) {
                    case MessageType.TRAVEL_GET_ON_CAR://乘客上车 去目的地
                        String orderId = fp.getString("orderId");
                        Iterator<Dispatch> iterator = TaskCenterCJC.getInstance().getUnfinishedDispatchs().iterator();
                        while (iterator.hasNext()) {
                            Dispatch dispatch = iterator.next();
                            if (dispatch.getOrderId().equals(orderId)) {
                                // The state is set locally before the order-info check, so even a
                                // dispatch without order info counts as on board from here on.
                                dispatch.setExecuteState(ExecuteState.CONFIRM_ON_BOARD);
                                TravelOrder travelOrder = dispatch.getOrderInfo();
                                if (travelOrder == null) {
                                    return;
                                }
                                baseMapFragment.removeMarker(travelOrder.getCreateId());
                                baseMapFragment.removeMarker(orderId);
                                // Removes the pickup markers, announces boarding, and redraws the
                                // buttons, which redraws the markers at the destination, and the
                                // row.
                                BaiduTtsSpeakUtil.getInstance().speak(WordDesUtil.driverConfirmOnBoardWord2(travelOrder));
                                updateActionBtnAndTitleAndFab();
                                viewExecuteTravelOrder.updateTravelOrder(dispatch);
                                break;
                            }
                        }
                        break;
                    case MessageType.TRAVEL_PAY_SUCCESS:
                        viewExecuteTravelOrder.updateCurrentTravelOrder();
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every FAB handler except orderFb with an empty list and stopReceiveCjhyOrderFb closes
        // the menu right away. The carry item closes it when the confirm dialog returns.
        switch (v.getId()) {
            case R.id.actionFab:
                actionFab.toggle(true);
                break;
            case R.id.actionLeftBtn:
                leftActionClick();
                break;
            case R.id.actionRightBtn:
                rightActionClick();
                break;
            case R.id.navFb:
                //去接乘客还是去目的地 想导航 直接调用高德
                if (TaskCenterCJC.getInstance().getCurrentDispatch() != null) {
                    if (TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo() != null) {
                        TravelOrder travelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
                        // Navigation targets the pickup point before boarding and the destination
                        // after, as the markers do.
                        if (TaskCenterCJC.getInstance().getCurrentDispatch().getExecuteState() < ExecuteState.CONFIRM_ON_BOARD) {
                            navi(new LatLng(travelOrder.getFromLocaleLat(), travelOrder.getFromLocaleLng()));
                        } else {
                            navi(new LatLng(travelOrder.getToLocaleLat(), travelOrder.getToLocaleLng()));
                        }
                    }
                }
                actionFab.toggle(true);
                break;
            case R.id.orderFb:
                if (!TaskCenterCJC.getInstance().getUnfinishedDispatchs().isEmpty()) {
                    // The dialog gets the task center's own dispatch list, and the final argument
                    // 0 is passed to TravelListTaskDialog.
                    TravelListTaskDialog taskDialog = new TravelListTaskDialog(getContext(), TaskCenterCJC.getInstance().getUnfinishedDispatchs(), 0);
                    taskDialog.show();
                    actionFab.toggle(true);
                }
                break;
            case R.id.refreshFb:
                refreshUnFinishDrivingRecord();
                actionFab.toggle(true);
                break;
            case R.id.routeFb:
                calculateLine();
                actionFab.toggle(true);
                break;
            case R.id.stopReceiveCjhyOrderFb:
                // 关闭、启用货运
                String tips;
                // The prompt matches the current carry state. The dialog checks the state again on
                // confirm, so it acts on the state at that moment.
                if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().isEnableCarry()) {
                    tips = "是否关闭货运，关闭之后你将不能接收到货运订单";
                } else {
                    tips = "是否启用货运，启用之后你可以接收货运订单";
                }
                AlertViewUtil.showAlertView("操作提示", tips, "取消", "确定", new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        actionFab.toggle(true);
                        // Position 0 is the option that runs the switch. Either result code
                        // triggers a redraw so the FAB label matches isEnableCarry.
                        if (position == 0) {
                            if (TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().isEnableCarry()) {
                                TaskCenterCJC.getInstance().disableCarry(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getId(), new TaskCenterCJC.ExecuteListener() {
                                    @Override
                                    public void onReturn(int state) {
                                        updateActionBtnAndTitleAndFab();
                                    }
                                });
                            } else {
                                TaskCenterCJC.getInstance().enableCarry(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getId(), new TaskCenterCJC.ExecuteListener() {
                                    @Override
                                    public void onReturn(int state) {
                                        updateActionBtnAndTitleAndFab();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
