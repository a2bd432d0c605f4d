/*
 * Runs the in-trip screen for a carpool driving record. It shows the record's dispatches in a list
 * view and on an embedded map, and moves the current dispatch through its execute states when the
 * driver taps the right action button. The data lives in the TaskCenterCQPC singleton: this
 * fragment reads it, asks it for state changes, and reacts to its callbacks (item added or
 * removed, current dispatch changed) and to push messages arriving through onTransferParam.
 * CFLocation fixes move the driver marker and, on the first fix, place the camera and order
 * markers. Listeners attach in loadOver after the record is loaded and detach in onDestroy.
 */
package com.bellevik.driver.module.cqpc;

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
import com.bellevik.driver.fragment.BaseMapFragment;
import com.bellevik.driver.model.TravelOrderHeadModel;
import com.bellevik.driver.module.cqpc.view.ViewCqpcExecuteTravelOrder;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.utils.DistanceComparator;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.DrivingRecordState;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.OrderSourceType;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.model.msg.MessageType;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.AmapToastUtil;
import com.jalvivik.aframework.vendor.amap.CFAMapUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.DrivingRouteOverlay;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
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
 * Acts as its own listener for location, marker clicks, route search, task center and button
 * clicks. Only the map-loaded and button listeners are set before data loads; the task center,
 * marker and location listeners are added in loadOver.
 */
public class CqpcTaskExecuteFragment extends ProgressTitleFragmentEx
        implements CFLocation.LocationChangeListener, BaseMapFragment.OnMarkerClickListener, RouteSearch.OnRouteSearchListener,
        TaskCenterCQPC.TaskCenterListener, View.OnClickListener {


    private View rootView;

    private ViewCqpcExecuteTravelOrder viewExecuteTravelOrder;
    private BaseMapFragment baseMapFragment;

    private TextView actionLeftBtn;
    private TextView actionRightBtn;

    private FloatingActionMenu actionFab;
    private FloatingActionButton orderFb;
    private FloatingActionButton navFb;
    private FloatingActionButton stopReceiveOrderFb;
    private FloatingActionButton routeFb;
    private FloatingActionButton refreshFb;

    /**
     * True until the next location fix draws the map from scratch (camera, driver marker, order
     * markers). refresh sets it back to true when the last unfinished dispatch goes away.
     */
    private boolean isFirstLocation = true;
    /**
     * When true, each location fix also moves the camera to the driver. It turns false once order
     * markers are drawn or a route is planned, so the camera keeps framing them, and true again
     * when nothing is left to serve or the route is cleared.
     */
    private boolean flowMe = true;
    /**
     * Stays false until the driver has moved more than one metre between two fixes. After that,
     * the marker heading comes from the movement between fixes instead of the device rotate angle.
     */
    private boolean autoAngle = false;
    /**
     * The previous fix, used for both the distance check and the heading angle in
     * onLocationChange.
     */
    private LatLng lastLatLng = null;
    /**
     * The route drawn by the last successful drive search. It is kept so it can be removed before
     * a new one is drawn or when the trip empties.
     */
    private DrivingRouteOverlay drivingRouteOverlay = null;
    /**
     * Created on the first route request and reused after that, with this fragment as its result
     * listener.
     */
    private RouteSearch mRouteSearch = null;

    /**
     * The message code the timer task posts to mHandler.
     */
    static final int TIMER = 1110;
    /**
     * Non-null only while the waiting counter runs. timerStart checks it so a second timer is
     * never scheduled.
     */
    private Timer timer = null;
    /**
     * Seconds counted since the current timer was created. It is reset only when a new Timer is
     * made.
     */
    private int second = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map is a child fragment placed into R.id.map. The other methods draw on it through
        // baseMapFragment.
        baseMapFragment = BaseMapFragment.newInstance(getContext());

        baseMapFragment.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // If a fix is already cached when the map finishes loading, it is replayed through
                // onLocationChange. The first-location drawing then happens without waiting for
                // the next GPS update.
                LatLng latLng = CFLocation.getInstance().getLastKnownLatLng();
                if (latLng != null) {
                    onLocationChange(latLng, CFLocation.getInstance().getLastKnownRotateAngle());
                }
            }
        });

        getChildFragmentManager().beginTransaction().replace(R.id.map, baseMapFragment, "base_map_fragment").commit();

    }

    @Override
    public void onDestroy() {
        TaskCenterCQPC.getInstance().removeListener(this);
        CFLocation.getInstance().removeListener(this);
        timerStop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in rootView and only handed to setContentView in
        // onActivityCreated. The view returned here is the base class's own frame.
        rootView = inflater.inflate(R.layout.fragment_city_carpool_task_execute, null);
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setContentView must come before initTitleBar and the super call, so the base class shows
        // this layout when its lifecycle continues.
        setContentView(rootView);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        super.obtainData();
        // With isNew false the record is fetched from the server first. Otherwise the record
        // already cached in TaskCenterCQPC is used as is, and loading finishes at once.
        if (!getArguments().getBoolean("isNew")) {
            refreshUnFinishDrivingRecord();
        } else {
            // Dispatches waiting at the pickup point are pushed to the end only when the record
            // has travel orders. An empty record is left untouched.
            if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                sortList(TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches());
            }
            loadOver(true);
        }
    }

    @Override
    public void loadOver(boolean isSuccess) {
        super.loadOver(isSuccess);
        if (isSuccess) {
            // Registration waits for a successful load so that callbacks never see a half-loaded
            // record. A failed load registers nothing, and onDestroy's remove calls then have
            // nothing to undo.
            TaskCenterCQPC.getInstance().addListener(this);
            baseMapFragment.setOnMarkerClickListener(this);
            CFLocation.getInstance().addListener(this);
            this.setTransferParamListener();
            // startTask fills the title, the list view and the action buttons from the record now
            // in TaskCenterCQPC.
            startTask();
        }
    }

    private void initTitleBar() {
        titlebar.setTitleText("正在听单...", -1, 0);
        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The left title button acts like the system back action, so the hosting activity
                // decides how to leave.
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initView() {
        viewExecuteTravelOrder = rootView.findViewById(R.id.viewExecuteTravelOrder);
        actionLeftBtn = rootView.findViewById(R.id.actionLeftBtn);
        actionRightBtn = rootView.findViewById(R.id.actionRightBtn);
        actionFab = rootView.findViewById(R.id.actionFab);
        orderFb = rootView.findViewById(R.id.orderFb);
        navFb = rootView.findViewById(R.id.navFb);
        stopReceiveOrderFb = rootView.findViewById(R.id.stopReceiveOrderFb);
        routeFb = rootView.findViewById(R.id.routeFb);
        refreshFb = rootView.findViewById(R.id.refreshFb);

        actionLeftBtn.setOnClickListener(this);
        actionRightBtn.setOnClickListener(this);

        // Tapping outside the open menu closes it. Each menu item's click case also calls toggle
        // so the menu folds after an action.
        actionFab.setClosedOnTouchOutside(true);
        actionFab.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionFab.toggle(true);
            }
        });

        orderFb.setOnClickListener(this);
        navFb.setOnClickListener(this);
        stopReceiveOrderFb.setOnClickListener(this);
        routeFb.setOnClickListener(this);
        refreshFb.setOnClickListener(this);

    }


    /**
     * Reloads the unfinished record from TaskCenterCQPC. On failure the error is shown, spoken
     * aloud, and the page is left, because the screen cannot run without a record. On success
     * loadOver(true) runs, so it must not be called again before onDestroy without registering
     * listeners twice.
     */
    private void refreshUnFinishDrivingRecord() {

        TaskCenterCQPC.getInstance().refreshUnfinishedTask(new TaskCenterCQPC.OPTaskListener() {
            @Override
            public void onReturn(boolean success, String err) {
                if (success) {
                    if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                        sortList(TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches());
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


    // Moves dispatches in execute state 30 to the end of the list
    private void sortList(List<Dispatch> list) {

        // An iterator is used so matching items can be removed while walking the list; removing
        // through the list inside a for-each loop would throw ConcurrentModificationException.
        // Example: [A DISPATCHED, B ARRIVE_FROM_LOCAL, C CONFIRM_ON_BOARD] becomes [A, C, B], and
        // the other items keep their relative order.
        Iterator<Dispatch> iter = list.iterator();
        List<Dispatch> tmp = new ArrayList();

        while (iter.hasNext()) {
            Dispatch dispatch = iter.next();

            if (dispatch.getExecuteState().intValue() == ExecuteState.ARRIVE_FROM_LOCAL) {
                iter.remove();
                tmp.add(dispatch);
            }
        }
        // The list is changed in place, so callers see the new order through TaskCenterCQPC.
        list.addAll(tmp);
    }

    /**
     * Draws or moves one point marker per order, keyed by the order id. It skips dispatches whose
     * execute state is below DISPATCHED or whose dispatch state is below SCHEDULED, and those with
     * no order info. The point sits at the pickup before the passenger boards and at the
     * destination from CONFIRM_ON_BOARD on.
     */
    private void refreshTravelOrderMarker() {

        for (Dispatch dispatch : TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches()) {
            if (dispatch.getExecuteState().intValue() < ExecuteState.DISPATCHED) {
                continue;
            }
            // Camera following stops as soon as any dispatch has reached DISPATCHED, even if its
            // marker is skipped by the checks below.
            if (flowMe)
                flowMe = false;
            TravelOrder travelOrder = dispatch.getOrderInfo();
            if (travelOrder == null) {
                continue;
            }
            if (dispatch.getState().intValue() < DispatchState.SCHEDULED)
                continue;
            LatLng latLng;
            if (dispatch.getExecuteState().intValue() < ExecuteState.CONFIRM_ON_BOARD) {
                latLng = new LatLng(travelOrder.getFromLocaleLat(), travelOrder.getFromLocaleLng());
            } else {
                latLng = new LatLng(travelOrder.getToLocaleLat(), travelOrder.getToLocaleLng());
            }
            // An existing marker is only moved, so its icon (selected or default) stays.
            // changeCurrentMarker is what switches icons.
            if (baseMapFragment.containsMarkerKey(travelOrder.getId())) {
                baseMapFragment.updateMarker(travelOrder.getId(), latLng, null);
            } else {
                if (dispatch.equals(TaskCenterCQPC.getInstance().getCurrentDispatch())) {
                    // Only the current dispatch also gets a passenger marker, keyed by the order's
                    // createId. PASSENGER_LOCATION pushes later move it by that key.
                    baseMapFragment.createMarker(travelOrder.getId(), latLng, R.drawable.point_select, true);
                    baseMapFragment.createMarker(travelOrder.getCreateId(), latLng, R.drawable.panssenger_select, false, false);
                } else {
                    baseMapFragment.createMarker(travelOrder.getId(), latLng, R.drawable.point_default, true);
                }
            }
        }
        // The camera refits to all markers after every redraw.
        baseMapFragment.changeCameraByMarkers();
    }

    /**
     * Plans one drive route from the driver's position through every unfinished order point. The
     * sorted list decides the point order: the last point becomes the destination and the rest
     * become waypoints. The result arrives asynchronously in onDriveRouteSearched, which also
     * hides the loading dialog shown here.
     */
    private void calculateLine() {

        LatLng curLocation = CFLocation.getInstance().getLastKnownLatLng();
        if (curLocation == null) {
            ToastUtil.show("暂未获取到当前位置信息，请稍后重试");
            return;
        }
        // The old route is removed even if planning stops early below, so a stale route never
        // stays on the map.
        clearDrivingRouteOverlay();
        if (mRouteSearch == null) {
            mRouteSearch = new RouteSearch(getContext());
            mRouteSearch.setRouteSearchListener(this);
        }

        // Returns before the loading dialog is shown, so there is nothing to hide on this path.
        if (TaskCenterCQPC.getInstance().getUnfinishedTravelOrders().size() == 0)
            return;

        LoadingMini.getInstance().showLoading("正在规划线路...");

        flowMe = false;
        // The dispatch list returned by the task center is sorted with DistanceComparator anchored
        // at the current location. The nearest entry after sorting is then selected in the list
        // view.
        Collections.sort(TaskCenterCQPC.getInstance().getUnfinishedDispatchs(), new DistanceComparator(curLocation));
        viewExecuteTravelOrder.selectTravelOrder(TaskCenterCQPC.getInstance().getUnfinishedDispatchs().get(0).getOrderId());
        List<LatLonPoint> points = TravelOrder.getLatLonPoints(TaskCenterCQPC.getInstance().getUnfinishedDispatchs());
        if (points.size() == 0) {
            ToastUtil.show(getBaseActivity(), "规划线路失败");
            LoadingMini.getInstance().hideLoading();
            return;
        }
        // Example with three points P1, P2, P3: the destination is P3 and, after P3 is removed
        // from the list, P1 and P2 are passed as waypoints. With one point there are no waypoints.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(CFAMapUtil.convertToLatLonPoint(curLocation), points.get(points.size() - 1));
        RouteSearch.DriveRouteQuery query = null;
        if (points.size() == 1) {
            query = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                    null, null, "");
        } else {
            points.remove(points.size() - 1);
            query = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                    points, null, "");
        }
        mRouteSearch.calculateDriveRouteAsyn(query);
    }


    /**
     * removeFromMap is called before the reference is dropped so the polyline does not stay drawn
     * on the map.
     */
    private void clearDrivingRouteOverlay() {
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay = null;
        }

    }

    private void startTask() {
        // Until a dispatch is current, the title shows the listening text with the record's
        // getFcName value.
        titlebar.setTitleText("正在听单（" + TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getFcName() + "）", -1, 0);
        viewExecuteTravelOrder.updateAllOrder();
        updateActionBtnAndTitleAndFab();
    }


    /**
     * Applies one item change from the task center to the list view and the map. An add redraws
     * all order markers. A removal deletes both markers of that order (the passenger marker by
     * createId, the point by order id) and refits the camera. Afterwards the current dispatch is
     * selected, or the first unfinished one if there is no current dispatch.
     */
    private void refresh(boolean add, Dispatch dp) {

        if (add) {
            viewExecuteTravelOrder.addOrder(new TravelOrderHeadModel(dp));

        } else {
            viewExecuteTravelOrder.removeOrder(new TravelOrderHeadModel(dp));
            if (dp.getOrderInfo() != null) {
                baseMapFragment.removeMarker(dp.getOrderInfo().getCreateId());
                baseMapFragment.removeMarker(dp.getOrderId());
                baseMapFragment.changeCameraByMarkers();
            }
        }
        if (TaskCenterCQPC.getInstance().getCurrentDispatch() != null) {
            viewExecuteTravelOrder.selectTravelOrder(TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderId());
        } else {
            if (!TaskCenterCQPC.getInstance().getUnfinishedDispatchs().isEmpty()) {
                viewExecuteTravelOrder.selectTravelOrder(TaskCenterCQPC.getInstance().getUnfinishedDispatchs().get(0).getOrderId());
            }
        }
        if (add)
            refreshTravelOrderMarker();

        // When the last dispatch is gone, the flags are reset so the next fix recentres on the
        // driver, and the buttons switch to the waiting layout, which starts the timer.
        if (TaskCenterCQPC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            flowMe = true;
            isFirstLocation = true;
            updateActionBtnAndTitleAndFab();
        }


    }

    /**
     * Sets the title, the action button texts, the menu items and the waiting timer from the task
     * center's state. With nothing unfinished, the timer runs and every menu item except refresh
     * and order list stays disabled until a dispatch arrives.
     */
    private void updateActionBtnAndTitleAndFab() {

        if (TaskCenterCQPC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            timerStart();
            titlebar.setTitleText("正在听单（" + TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getFcName() + "）", -1, 0);
            actionRightBtn.setText("结束行程");
            orderFb.setEnabled(false);
            navFb.setEnabled(false);
            stopReceiveOrderFb.setEnabled(false);
            routeFb.setEnabled(false);
        } else {
            timerStop();
            Dispatch currentDispatch = TaskCenterCQPC.getInstance().getCurrentDispatch();
            // Without a current dispatch or its order info, the method returns early. The menu
            // items and texts then keep whatever they showed before, although the timer has
            // already been stopped.
            if (currentDispatch == null)
                return;
            TravelOrder currentTravelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
            if (currentTravelOrder == null)
                return;

            orderFb.setEnabled(true);
            navFb.setEnabled(true);
            // Stop-receiving is offered only while the record state is not DISABLE.
            if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getState().equals(DrivingRecordState.DISABLE)) {
                stopReceiveOrderFb.setEnabled(false);
            } else {
                stopReceiveOrderFb.setEnabled(true);
            }
            routeFb.setEnabled(true);

            switch (currentDispatch.getExecuteState()) {
                case ExecuteState.DISPATCHED:
                    titlebar.setTitleText("接乘客", -1, 0);
                    // substring(7) keeps the phone number from index 7 to the end. For an
                    // 11-character number like 13800001234 that is the last four characters, 1234.
                    actionLeftBtn.setText("前往" + currentTravelOrder.getContactTel().substring(7) + "的上车地点");
                    actionRightBtn.setText("到达上车地点");
                    break;
                case ExecuteState.ARRIVE_FROM_LOCAL:
                    titlebar.setTitleText("接乘客", -1, 0);
                    actionLeftBtn.setText("等待乘客" + currentTravelOrder.getContactTel().substring(7) + "上车");
                    // Orders not created by the system wait for the passenger's own boarding
                    // confirmation. System-created orders let the driver confirm boarding.
                    if (currentTravelOrder.getSource() != OrderSourceType.FROM_SYSTEM)
                        actionRightBtn.setText("等待乘客确认上车");
                    else
                        actionRightBtn.setText("确认乘客上车");
                    break;
                case ExecuteState.CONFIRM_ON_BOARD:
                    titlebar.setTitleText("送乘客", -1, 0);
                    actionLeftBtn.setText("前往" + currentTravelOrder.getContactTel().substring(7) + "的目的地");
                    actionRightBtn.setText("到达目的地");
                    break;
                case ExecuteState.ARRIVE_TO_LOCAL:
                    titlebar.setTitleText("订单完成", -1, 0);
                    actionLeftBtn.setText("结束行程");
                    actionRightBtn.setText("结束行程");
                    break;
            }
        }
    }


    /**
     * Sends the next execute-state step for the current dispatch: DISPATCHED leads to arriving at
     * pickup, ARRIVE_FROM_LOCAL to boarding, and CONFIRM_ON_BOARD to arriving at the destination.
     * Each step reports back through updateCurrentPage or its own handling. A dispatch in any
     * other state gets no request from this button.
     */
    private void rightActionClick() {

        if (TaskCenterCQPC.getInstance().getUnfinishedDispatchs().isEmpty()) {
            // With no unfinished dispatch, the button ends the trip after a confirmation prompt
            // and leaves the page once stopTask succeeds.
            TaskCenterCQPC.getInstance().stopTask("是否结束行程", new TaskCenterCQPC.OPTaskListener() {
                @Override
                public void onReturn(boolean success, String err) {
                    if (success) {
                        getBaseActivity().onBackPressed();
                    }
                }
            });
        }
        Dispatch currentDispatch = TaskCenterCQPC.getInstance().getCurrentDispatch();
        if (currentDispatch != null) {
            switch (currentDispatch.getExecuteState()) {

                case ExecuteState.DISPATCHED:
                    // updateCurrentPage handles both success and the data-changed error.
                    TaskCenterCQPC.getInstance().arriveFromLocal(new TaskCenterCQPC.ExecuteListener() {
                        @Override
                        public void onReturn(final int bizCode) {
                            updateCurrentPage(bizCode);
                        }
                    });
                    break;

                case ExecuteState.ARRIVE_FROM_LOCAL:
                    TaskCenterCQPC.getInstance().driverConfirmOnBoard(new TaskCenterCQPC.ExecuteListener() {
                        @Override
                        public void onReturn(final int bizCode) {
                            if (bizCode == ResponseEntity.NORMAL_SUCCESS) {
                                // The order is read again from the task center's current dispatch
                                // at callback time, not taken from the dispatch that was current
                                // when the button was tapped.
                                TravelOrder travelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
                                if (travelOrder == null)
                                    return;
                                // After boarding, the pickup point and passenger markers are no
                                // longer needed. The destination marker is drawn on the next full
                                // marker redraw.
                                baseMapFragment.removeMarker(travelOrder.getCreateId());
                                baseMapFragment.removeMarker(TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderId());
                            }
                            updateCurrentPage(bizCode);
                        }
                    });
                    break;

                case ExecuteState.CONFIRM_ON_BOARD:
                    TaskCenterCQPC.getInstance().arriveToLocal(new TaskCenterCQPC.ExecuteListener() {
                        @Override
                        public void onReturn(final int bizCode) {
                            if (bizCode == ResponseEntity.NORMAL_SUCCESS) {
                                TravelOrder travelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
                                if (travelOrder == null) {
                                    return;
                                }

                                baseMapFragment.removeMarker(travelOrder.getCreateId());
                                // The finished order is dropped from the task center. If that was
                                // the last one, the route is cleared and the camera follows the
                                // driver again.
                                TaskCenterCQPC.getInstance().removeTask(TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getId(), travelOrder.getId());
                                if (TaskCenterCQPC.getInstance().getUnfinishedDispatchs().isEmpty()) {
                                    clearDrivingRouteOverlay();
                                    flowMe = true;
                                }

                                // The detail page opens only when a menu entry named travel_detail
                                // exists. Its URL is the domain plus the menu's trimmed path, with
                                // the order id and service type added as query parameters.
                                if (MenuUtil.getMenuBySubName("travel_detail") != null) {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("travelOrderId", travelOrder.getId());
                                    params.put("orderServiceType", "" + travelOrder.getType());
                                    String url = StringUtil.urlAddParams(BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("travel_detail").getUrl().trim(), params);
                                    // The intent is started from the activity currently tracked by
                                    // MyActivityManager rather than from this fragment.
                                    Intent intent = new Intent(MyActivityManager.getInstance().currentActivity(), HybridActivity.class);
                                    intent.putExtra("url", url);
                                    MyActivityManager.getInstance().currentActivity().startActivity(intent);
                                    viewExecuteTravelOrder.updateAllOrder();
                                    updateActionBtnAndTitleAndFab();
                                }
                            }
                        }
                    });
                    break;

            }
        }


    }


    /**
     * On NORMAL_SUCCESS, only the current dispatch's row and the buttons are refreshed. On
     * ERROR_DATA_CHANGED, the whole record is reloaded from the server, re-sorted and redrawn, and
     * a reload failure leaves the page the same way refreshUnFinishDrivingRecord does. Any other
     * code leaves the screen unchanged here.
     */
    private void updateCurrentPage(int bizCode) {

        if (bizCode == ResponseEntity.NORMAL_SUCCESS) {
            viewExecuteTravelOrder.updateTravelOrder(TaskCenterCQPC.getInstance().getCurrentDispatch());
            updateActionBtnAndTitleAndFab();

        } else if (bizCode == ResponseEntity.ERROR_DATA_CHANGED) {
            TaskCenterCQPC.getInstance().refreshUnfinishedTask(new TaskCenterCQPC.OPTaskListener() {
                @Override
                public void onReturn(boolean success, String err) {
                    if (success) {
                        if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                            sortList(TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches());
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


    /**
     * Hands the target point to the AMap app's navigation through AMapUtils.openAMapNavi with navi
     * style 0. An AMapException shows its own error message, and any other failure shows a generic
     * warning.
     */
    private void navi(LatLng latLng) {

        try {
            NaviPara naviPara = new NaviPara();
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


    private void timerStart() {

        if (timer == null) {
            timer = new Timer();
            second = 0;
            // TimerTask runs on a background thread, so it only counts and posts TIMER. mHandler
            // changes the button text on the looper the handler was created on. With delay 0 the
            // first tick fires at once, so the first text shows 1 second.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A tick already running after timerStop sees null and posts nothing.
                    if (timer != null) {
                        second++;
                        mHandler.sendEmptyMessage(TIMER);
                    }
                }
            }, 0, 1000);
        }
    }

    private void timerStop() {

        if (timer != null) {
            // cancel stops future ticks, and clearing the field lets the next timerStart create a
            // fresh timer that counts from zero.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that
     * constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER:
                    actionLeftBtn.setText("听单等待(" + second + "秒)");
                    break;
            }
        }
    };


    @Override
    public void onLocationChange(LatLng latLng, int rotateAngle) {

        if (!autoAngle && !isFirstLocation) {
            // Example: fixes 0.5 m apart keep the sensor angle, while a jump of 3 m turns on
            // movement-based heading for all later fixes.
            if (AMapUtils.calculateLineDistance(lastLatLng, latLng) > 1) {
                autoAngle = true;
            }
        }

        if (autoAngle && !isFirstLocation) {
            // The bearing from the previous fix to this one becomes the marker rotation.
            double angle = CFAMapUtil.getAngle(lastLatLng, latLng);
            baseMapFragment.updateLocaitonMarker((float) angle);
        }
        lastLatLng = latLng;

        if (isFirstLocation) {
            isFirstLocation = false;
            if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getTravelOrders().size() > 0) {
                baseMapFragment.changeCamera(latLng, 15);
                baseMapFragment.createLocationMarker(latLng, R.drawable.map_icon_fast, rotateAngle);
                refreshTravelOrderMarker();
            } else {
                // With no travel orders, the map is wiped so markers left from earlier orders
                // disappear before the driver marker is placed.
                baseMapFragment.clearAll();
                baseMapFragment.changeCamera(latLng, 15);
                baseMapFragment.createLocationMarker(latLng, R.drawable.map_icon_fast, rotateAngle);
            }

        } else {
            // Later fixes move the camera with the marker only while flowMe is true.
            if (flowMe)
                baseMapFragment.updateLocaitonMarker(latLng);
            else
                baseMapFragment.updateLocaitonMarkerNoChangeCamera(latLng);
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {
        // Once movement-based heading is on, sensor angle updates are ignored so the two sources
        // do not fight.
        if (!autoAngle) {
            baseMapFragment.updateLocaitonMarker(rotateAngle);
        }
    }


    @Override
    public void onCityChange(Address address) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only a success code with at least one path draws a route, and only the first path is
        // used. Every outcome, including errors, reaches hideLoading below, which closes the
        // dialog from calculateLine.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    DrivePath drivePath = result.getPaths().get(0);
                    if (drivingRouteOverlay != null) {
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay = null;
                    }
                    drivingRouteOverlay = new DrivingRouteOverlay(
                            getContext(), baseMapFragment.getMap(), drivePath,
                            result.getStartPos(),
                            result.getTargetPos());
                    // The new overlay is cleared once before addToMap, so any elements it already
                    // placed are not drawn twice.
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
        LoadingMini.getInstance().hideLoading();
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onUnfinishedTaskChanged() {

    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch op) {

        // Item changes from the task center go straight to refresh, which handles both adding and
        // removing.
        refresh(add, op);
    }

    @Override
    public void onYYTaskChanged() {

    }

    @Override
    public void onCurrentDispatchChange(Dispatch dp) {
        // The buttons follow the new current dispatch, and its markers are switched to the
        // selected icons.
        updateActionBtnAndTitleAndFab();
        changeCurrentMarker(dp);
    }

    private void changeCurrentMarker(Dispatch dp) {

        // Every unfinished dispatch is reset to the default marker first, then only dp is
        // highlighted and given a passenger marker at its pickup point. A dispatch without order
        // info has no passenger marker.
        for (Dispatch dispatch : TaskCenterCQPC.getInstance().getUnfinishedDispatchs()) {
            if (dispatch.getOrderInfo() != null)
                baseMapFragment.removeMarker(dispatch.getOrderInfo().getCreateId());
            baseMapFragment.updateMarker(dispatch.getOrderId(), null, R.drawable.point_default);
        }

        // The new current order's point marker switches to the selected icon. This only has an
        // effect if a marker with that order id already exists.
        baseMapFragment.updateMarker(dp.getOrderId(), null, R.drawable.point_select);
        if (dp.getOrderInfo() == null)
            return;
        // The passenger marker is always placed at the pickup coordinates, whatever the execute
        // state.
        LatLng fromLocaleXY = new LatLng(dp.getOrderInfo().getFromLocaleLat(), dp.getOrderInfo().getFromLocaleLng());
        baseMapFragment.createMarker(dp.getOrderInfo().getCreateId(),
                fromLocaleXY,
                R.drawable.panssenger_select, false, false);
    }


    @Override
    public void onMarkerClick(String key) {

        // A click on the current order's marker changes nothing. Any other key selects the
        // matching unfinished order in the list, and keys that match no order id, such as
        // passenger markers, are ignored.
        if (key.equals(TaskCenterCQPC.getInstance().getCurrentTravelOrder().getId()))
            return;

        for (Dispatch dispatch : TaskCenterCQPC.getInstance().getUnfinishedDispatchs()) {
            if (!dispatch.getOrderId().equals(key))
                continue;

            viewExecuteTravelOrder.selectTravelOrder(key);
            break;

        }
    }


    /**
     * Handles push messages passed to the fragment after loadOver registered it. Messages without
     * serviceType carry passenger positions. Messages whose serviceType equals the CQPC value
     * carry order events, and those of other service types are dropped.
     */
    @Override
    public void onTransferParam(FragmentParam param) {

        if (param == null)
            return;
        Integer serviceType = param.getInteger("serviceType");
        if (serviceType == null) {
            switch (param.getType()) {

                // The passenger marker is keyed by the order's createId, so it moves only for a
                // dispatch still in DISPATCHED whose creator id equals customerId. Only the first
                // match is moved.
                case MessageType.PASSENGER_LOCATION:

                    String customerId = param.getString("customerId");
                    for (Dispatch dp : TaskCenterCQPC.getInstance().getUnfinishedDispatchs()) {
                        TravelOrder travelOrder = dp.getOrderInfo();
                        if (travelOrder == null) {
                            return;
                        }
                        if (dp.getExecuteState().intValue() != ExecuteState.DISPATCHED)
                            continue;
                        if (!travelOrder.getCreateId().equals(customerId))
                            continue;

                        LatLng latLng = new LatLng(param.getDouble("latitude"), param.getDouble("longitude"));
                        baseMapFragment.updateMarker(customerId, latLng, null);
                        break;
                    }
                    break;

            }

        } else {
            if (serviceType.intValue() == ServiceTypes.ServiceType.CQPC.getValue()) {
                switch (param.getType()) {

                    // A passenger boarding from their own device. The local dispatch is set to
                    // CONFIRM_ON_BOARD without a server call, its pickup and passenger markers are
                    // removed, the phone suffix is announced by voice, and the buttons and that
                    // row are refreshed.
                    case MessageType.TRAVEL_GET_ON_CAR: {
                        String orderId = param.getString("orderId");
                        for (Dispatch dispatch : TaskCenterCQPC.getInstance().getUnfinishedDispatchs()) {

                            if (!dispatch.getOrderId().equals(orderId))
                                continue;
                            dispatch.setExecuteState(ExecuteState.CONFIRM_ON_BOARD);
                            TravelOrder travelOrder = dispatch.getOrderInfo();
                            if (travelOrder == null)
                                return;
                            baseMapFragment.removeMarker(travelOrder.getCreateId());
                            baseMapFragment.removeMarker(orderId);

                            BaiduTtsSpeakUtil.getInstance().speak("乘客尾号\"" + travelOrder.getContactTel().substring(7) + "\"已经上车!");
                            updateActionBtnAndTitleAndFab();
                            viewExecuteTravelOrder.updateTravelOrder(dispatch);
                            break;
                        }
                    }
                    break;

                    case MessageType.TRAVEL_PAY_SUCCESS: {
                        // After a payment message, only the list row of the current order is
                        // redrawn.
                        viewExecuteTravelOrder.updateCurrentTravelOrder();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every menu item's case closes the menu with toggle(true) after its action. The action right
     * button advances the current dispatch.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.actionFab:
                actionFab.toggle(true);
                break;

            case R.id.actionRightBtn:
                rightActionClick();
                break;

            case R.id.navFb:

                if (TaskCenterCQPC.getInstance().getCurrentDispatch() != null && TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo() != null) {
                    TravelOrder travelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
                    // Before boarding, navigation targets the pickup point, and from
                    // CONFIRM_ON_BOARD on it targets the destination. Without a current dispatch
                    // or order info, nothing is opened.
                    if (TaskCenterCQPC.getInstance().getCurrentDispatch().getExecuteState().intValue() < ExecuteState.CONFIRM_ON_BOARD) {
                        navi(new LatLng(travelOrder.getFromLocaleLat(), travelOrder.getFromLocaleLng()));
                    } else {
                        navi(new LatLng(travelOrder.getToLocaleLat(), travelOrder.getToLocaleLng()));
                    }
                }

                actionFab.toggle(true);
                break;

            case R.id.orderFb:
                actionFab.toggle(true);
                break;

            case R.id.routeFb:
                // Route planning is asynchronous, so the menu closes while the search is still
                // running.
                calculateLine();
                actionFab.toggle(true);
                break;

            case R.id.refreshFb:
                // This reload calls loadOver(true) on success, which also runs the listener
                // registration again.
                refreshUnFinishDrivingRecord();
                actionFab.toggle(true);
                break;

            case R.id.stopReceiveOrderFb:

                // Asks for confirmation through the task center and disables the stop item only if
                // stopping succeeded. On refusal or failure the item stays enabled.
                TaskCenterCQPC.getInstance().stopTask("是否停止接单", new TaskCenterCQPC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean success, String err) {
                        if (success) {
                            stopReceiveOrderFb.setEnabled(false);
                        }
                    }
                });
                actionFab.toggle(true);
                break;
        }

    }
}
