/*
 * Keeps the driver's task state for this module in one shared object: an unfinished (active)
 * driving record, a sorted list of reservation records, the dispatch currently chosen for
 * execution, and a list of dispatches still waiting for the driver to confirm them. Public
 * operations send requests through RequestUtilV2 and, in their response callbacks, update that
 * shared state and then notify the registered TaskCenterListener objects, the single
 * NeedConfirmOrdersListener, or a listener passed to that one call. loadAllTask fills both the
 * unfinished record and the reservation list before it rebuilds the confirmation list. The execute
 * actions (arrive, on board, arrive at destination, pay, cancel) work on the dispatch chosen
 * through setCurrentDispatch, so one must be selected first. Actions that show an alert act only
 * when the clicked item position is 0, and several also speak their result through the TTS helper.
 */
package com.bellevik.driver.module.cqpc.work;

import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.DrivingRecordState;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskCenterCQPC {

    private static final String TAG = TaskCenterCQPC.class.getSimpleName();

    private static TaskCenterCQPC instance = null;

    /**
     * Creates the single instance on first use. Every caller of getInstance shares the same
     * records, selection, listener list and confirmation list, so a change made from one screen is
     * seen by all of them.
     */
    public static TaskCenterCQPC getInstance(){
        if(instance == null){
            instance = new TaskCenterCQPC();
        }
        return instance;
    }
    /**
     * 当前已经报到的行程
     */
    private volatile DrivingRecord unfinishedDrivingRecord = null;
    /**
     * 预约订单列表
     */
    private volatile List<DrivingRecord> yyDrivingRecords = new ArrayList<>();
    /**
     * The reservation loop iterates a copy, as its screen closes itself inside the callback; the
     * other loops iterate this list directly.
     */
    private volatile List<TaskCenterListener> listeners = new ArrayList<>();

    /**
     * The contains check (by equals) keeps each listener in the list once, so registering the same
     * object twice still gives one set of callbacks.
     */
    public void addListener(TaskCenterListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(TaskCenterListener listener){
        listeners.remove(listener);
    }

    /**
     * Drops every listener, including those registered by other screens, not only the caller's
     * own.
     */
    public void clearListener(){
        listeners.clear();
    }

    /**
     * Tells each listener that the unfinished record was replaced, cleared or changed state. The
     * listeners then read the new state through the getters. It is called after createTask,
     * activateTask and stopTask, and when a refresh fails.
     */
    public void notifyUnfinishedListeners(){
        for (TaskCenterListener listener : listeners) {
            listener.onUnfinishedTaskChanged();
        }
    }

    /**
     * Reports a single dispatch that was added (add is true) or removed (add is false) in the
     * unfinished record, and passes the dispatch itself so a list can update one row instead of
     * reloading.
     */
    private void notifyUnfinishedItemListeners(boolean add, Dispatch op){
        for(TaskCenterListener listener : listeners){
            listener.onUnfinishedTaskItemChanged(add, op);
        }
    }

    /**
     * Fired after the reservation list changes through a reload, a removal, an activation or a
     * successful grab.
     */
    public void notifyYYListeners(){
        for (TaskCenterListener listener : new ArrayList<>(listeners)) {
            listener.onYYTaskChanged();
        }
    }

    public DrivingRecord getUnfinishedDrivingRecord() {
        return unfinishedDrivingRecord;
    }

    public List<TravelOrder> getUnfinishedTravelOrders() {
        // With no unfinished record this returns a new empty list instead of null, so callers can
        // iterate without a null check. Items added to that empty list go nowhere.
        return unfinishedDrivingRecord == null ? new ArrayList<>() : unfinishedDrivingRecord.getTravelOrders();
    }

    public List<Dispatch> getUnfinishedDispatchs() {
        // Same null handling as getUnfinishedTravelOrders, but for the dispatches that the execute
        // and cancel paths work on.
        return unfinishedDrivingRecord == null ? new ArrayList<>() : unfinishedDrivingRecord.getDispatches();
    }

    public List<DrivingRecord> getYYDrivingRecords(){
        // Returns the field itself. findYY later replaces the field with a new list, so a
        // reference kept from an earlier call no longer follows later loads.
        return yyDrivingRecords;
    }

    public boolean hasTask(){
        // True when there is an active record or at least one reservation record. For example, an
        // empty reservation list with no active record gives false.
        return (unfinishedDrivingRecord!=null || yyDrivingRecords.size()>0);
    }

    public boolean hasUnfinishedTask(){
        return unfinishedDrivingRecord != null;
    }

    /**
     * 需要确认的订单
     */
    private volatile List<Dispatch> needConfirmOrders = new ArrayList<>();
    /**
     * Holds only one listener. A later set replaces the previous one, and setting null stops
     * notifications.
     */
    private volatile NeedConfirmOrdersListener needConfirmOrdersListener = null;
    public List<Dispatch> getNeedConfirmOrders(){
        return needConfirmOrders;
    }

    public void setNeedConfirmOrdersListener(NeedConfirmOrdersListener listener){
        this.needConfirmOrdersListener = listener;
    }

    /**
     * Loads the active record and the reservation list at the same time, then rebuilds the
     * confirmation list once both have answered. The result listener gets true only if neither
     * request failed.
     */
    public void loadAllTask(final LoadAllTaskListener listener){
        // A one-element array lets the anonymous observer change the flag, because a local
        // captured by an inner class must be effectively final.
        final boolean[] hasError = {false};
        Observable<DrivingRecord> o1 = findPromptly();
        Observable<List<DrivingRecord>> o2 = findYY();
        // merge completes only after both sources complete. Each source stores its result straight
        // into a field and emits an item only on failure, so onComplete runs once both requests
        // have answered. For example, if findPromptly fails and findYY succeeds, hasError becomes
        // true, the warning toast shows, the confirmation list is left as it was, and the listener
        // gets false.
        Observable.merge(o1, o2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }
                @Override
                public void onNext(@NonNull Object o) {
                    // The sources never emit records as items. Only the "errorFlag" string can
                    // reach this point, and it marks that one of the two requests failed.
                    if(o instanceof String && o.equals("errorFlag")){
                        hasError[0] = true;
                    }
                }
                @Override
                public void onError(@NonNull Throwable e) {
                }
                @Override
                public void onComplete() {
                    // The confirmation list is rebuilt only when both loads succeeded. On failure
                    // the old list stays, even though one of the fields may already hold new data.
                    if(hasError[0]){
                        ToastyUtil.showWarning("数据异常，请重试");
                    } else {
                        getAllNeedConfirmOrders();
                    }
                    if(listener != null){
                        listener.onReturn(!hasError[0]);
                    }
                }
            });
    }

    /**
     * Works like loadAllTask but reloads only the reservation list. The rebuild still walks the
     * current unfinished record, so confirmations from the active trip are kept.
     */
    public void loadYYTask(final LoadAllTaskListener listener){
        final boolean[] hasError = {false};
        Observable<List<DrivingRecord>> o2 = findYY();
        o2.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }
                @Override
                public void onNext(@NonNull Object o) {
                    if(o instanceof String && o.equals("errorFlag")){
                        hasError[0] = true;
                    }
                }
                @Override
                public void onError(@NonNull Throwable e) {
                }
                @Override
                public void onComplete() {
                    if(hasError[0]){
                        ToastyUtil.showWarning("数据异常，请重试");
                    } else {
                        getAllNeedConfirmOrders();
                    }
                    if(listener != null){
                        listener.onReturn(!hasError[0]);
                    }
                }
            });
    }

    /**
     * Reacts to a new order for a record. An order for the active record is fetched and merged on
     * its own, and any other record id is fetched whole into the reservation list. Empty or null
     * ids are logged and ignored.
     */
    public void addTask(final String drivingRecordId, final String travelOrderId){
        if(StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(travelOrderId)){
            Log.w(TAG, "addTask args null");
            return;
        }
        // Example: the active record is R1 and holds orders O1 and O2. addTask(R1, O2) returns
        // with no request, addTask(R1, O3) fetches only O3's dispatch, and addTask(R2, O9) reloads
        // record R2. With no active record every call takes the reload path.
        if(hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())){
            for (TravelOrder item : unfinishedDrivingRecord.getTravelOrders()) {
                if(item.getId().equals(travelOrderId)){
                    return;
                }
            }
            loadTravelOrderById(travelOrderId,drivingRecordId);
        } else {
            loadDrivingRecord(drivingRecordId);
        }
    }

    /**
     * Fetches the dispatch for one order in a record and appends it to the active record's
     * dispatches, then marks it as needing confirmation and tells the item listeners.
     */
    private void loadTravelOrderById(final String orderId, final String drivingRecordId){
        Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("drivingRecordId", drivingRecordId);
        RequestUtilV2.request(UrlMapping.findValidByDrivingIdAndOrderId(), param, false, false,new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if(entity.isSuccess()){
                    // The response field "dispatch" is parsed as a Dispatch. A null result means
                    // the body did not hold one, and it is only logged.
                    Dispatch dispatch = entity.pareToObject("dispatch", Dispatch.class);
                    if(dispatch != null){
                        // The trip may have been stopped or cleared while the request was in
                        // flight; the order is then dropped.
                        if(!hasUnfinishedTask()){
                            return;
                        }
                        // Guards against a duplicate that arrived while the request was in flight:
                        // if the order is already in the record, nothing is added and no listener
                        // is told.
                        for (TravelOrder item : unfinishedDrivingRecord.getTravelOrders()) {
                            if(item.getId().equals(dispatch.getOrderInfo().getId())){
                                return;
                            }
                        }
                        // The order matters. The dispatch goes on the confirmation list first,
                        // then joins the record, then the passenger total is counted again from
                        // the updated list, and only then are listeners told, so they read a
                        // consistent record.
                        addNeedConfirmOrders(dispatch);
                        unfinishedDrivingRecord.getDispatches().add(dispatch);
                        updateUnfinishedDrivingRecordHasPassenger();
                        notifyUnfinishedItemListeners(true, dispatch);
                    } else {
                        Log.d(TAG, "loadTravelOrderById 数据格式错误");
                    }

                } else {
                    // Only network errors retry. Each one schedules the same request again after
                    // 2000 ms through a Handler made in this callback, and this code sets no limit
                    // on the number of tries. Other business errors are dropped without any
                    // notice.
                    if(entity.getBizCode() == ResponseEntity.ERROR_NETWORK_ERROR){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadTravelOrderById(orderId, drivingRecordId);
                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * Takes an order out of a record. For a reservation record it reloads the whole record; for
     * the active record it removes the matching dispatch locally. Ids that match neither record do
     * nothing.
     */
    public void removeTask(final String drivingRecordId, final String travelOrderId){
        if(StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(travelOrderId)){
            Log.w(TAG, "args can not be null");
            return;
        }
        int index = indexOfYYDrivingRecord(drivingRecordId);
        // In the reservation branch travelOrderId is not used. The entry is removed at once and
        // the record is fetched again, so what comes back reflects the server's view after the
        // order left it.
        if(index >= 0){
            yyDrivingRecords.remove(index);
            loadDrivingRecord(drivingRecordId);
        } else {
            if (hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())) {
                Dispatch removedDispatch = null;
                // The iterator allows removal while walking the list. Only the first dispatch
                // whose order id matches is removed.
                Iterator<Dispatch> iter = unfinishedDrivingRecord.getDispatches().iterator();
                while (iter.hasNext()){
                    Dispatch dispatch = iter.next();
                    if(dispatch.getOrderId().equals(travelOrderId)){
                        removedDispatch = dispatch;
                        iter.remove();
                        break;
                    }
                }

                if (removedDispatch != null) {
                    // The confirmation list and the passenger total are updated before listeners
                    // hear of the removal.
                    removeNeedConfirmOrders(removedDispatch);
                    updateUnfinishedDrivingRecordHasPassenger();
                    // The selection is cleared by writing the field directly, not through
                    // setCurrentDispatch, so onCurrentDispatchChange is not fired. Listeners learn
                    // of it only through the item notification that follows.
                    if(removedDispatch.equals(currentDispatch)){
                        currentDispatch = null;
                    }
                    notifyUnfinishedItemListeners(false, removedDispatch);
                }
            }
        }
    }

    /**
     * Fetches one record and merges it into the reservation list, retrying on network errors every
     * 2000 ms the way loadTravelOrderById does.
     */
    private void loadDrivingRecord(final String drivingRecordId){
        Map<String, String> param = new HashMap<>();
        param.put("drivingRecordId", drivingRecordId);
        RequestUtilV2.request(UrlMapping.findValidByDrivingIdForDriver(), param, false, false, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if(entity.isSuccess()){
                    DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                    if(drivingRecord == null){
                        Log.d(TAG, "loadDrivingRecord 数据格式错误");
                    } else {
                        // remove drops any entry that DrivingRecord.equals matches with the
                        // fetched record, and the fetched copy is then added at the end. This
                        // replaces an old copy or inserts a new one without creating duplicates
                        // under that equals.
                        yyDrivingRecords.remove(drivingRecord);
                        yyDrivingRecords.add(drivingRecord);
                        // The list is sorted again after each insert, so the order given by
                        // DrivingRecordComparatorCQPC holds no matter where the record was added.
                        Collections.sort(yyDrivingRecords, new DrivingRecordComparatorCQPC());
                        // The confirmation list is rebuilt so that unconfirmed dispatches of the
                        // fetched record appear on it.
                        getAllNeedConfirmOrders();
                        notifyYYListeners();
                    }

                } else {
                    if(entity.getBizCode() == ResponseEntity.ERROR_NETWORK_ERROR){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadDrivingRecord(drivingRecordId);
                            }
                        }, 2000);
                    } else {
                        // A non-network failure still notifies, so a screen where removeTask has
                        // already dropped the entry refreshes even though nothing is added back.
                        notifyYYListeners();
                    }
                }
            }
        });
    }

    /**
     * Starts listening for orders ("report") for a city and service type at the current position.
     * On success the returned record becomes the active one.
     */
    public void createTask(String cityCode, String serviceTypeId, final OPTaskListener listener){
        assert listener != null;
        // Uses the last cached fix from CFLocation and does not wait for a new one. Latitude and
        // longitude are sent as decimal strings through Double.toString.
        AMapLocation aMapLocation = CFLocation.getInstance().getLastKnownLocation();
        Map<String, String> param = new HashMap<>();
        param.put("cityCode", cityCode);
        param.put("serviceTypeId", serviceTypeId);
        param.put("lat", Double.toString(aMapLocation.getLatitude()));
        param.put("lng", Double.toString(aMapLocation.getLongitude()));

        RequestUtilV2.request(UrlMapping.startListenOrder_CQPC(), param, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if(entity.isSuccess()){
                    // The field is assigned before the null check, so a response that cannot be
                    // parsed leaves no active record and the caller gets a failure.
                    unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                    if(unfinishedDrivingRecord == null){
                        listener.onReturn(false, "报道听单失败，数据异常");
                    } else {
                        notifyUnfinishedListeners();
                        listener.onReturn(true, "");
                    }
                } else {
                    // A failure that carries a server message reports that message and also passes
                    // a JUMP_TO_TASK_EXECUTE parameter to MainFragment, with the business code as
                    // serviceType and the message as tips. A failure without a message returns
                    // only a fixed network-failure text.
                    if(!StringUtil.IsEmptyOrNullString(entity.getMsg())){
                        listener.onReturn(false, entity.getMsg());
                        FragmentParam fp = new FragmentParam(TransferParameter.JUMP_TO_TASK_EXECUTE);
                        fp.put("serviceType", entity.getBizCode());
                        fp.put("tips", entity.getMsg());
                        BaseApplication.instance().transferParam(MainFragment.class.getName(), fp);
                    } else {
                        listener.onReturn(false, "报道听单失败，网络不通");
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then turns a reservation record into the active record. It moves the
     * record out of the reservation list and tells both groups of listeners.
     */
    public void activateTask(final String drivingRecordId, final OPTaskListener listener){
        assert listener != null;
        AlertViewUtil.showAlertView(
            "激活确认",
            "是否激活当前预约行程？",
            "取消", "激活",
            new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Only position 0 sends the request. Any other position just closes the alert,
                    // and the result listener is never called.
                    if (position == 0) {
                        LoadingMini.getInstance().showLoading("正在激活...");
                        Map<String, String> map = new HashMap<>();
                        map.put("drivingRecordId", drivingRecordId);
                        RequestUtilV2.request(UrlMapping.startYYRecord_CQPC(), map,false, false, new RequestOnceV2.ResponseListener() {
                            @Override
                            public void onResponse(ResponseEntity entity) {
                                LoadingMini.getInstance().hideLoading();
                                if(entity.isSuccess()){
                                    // As in createTask, a response that cannot be parsed leaves
                                    // the active record null.
                                    unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                                    if(unfinishedDrivingRecord == null){
                                        listener.onReturn(false,"激活预约订单失败，数据异常");
                                    } else {
                                        notifyUnfinishedListeners();
                                        // The activated record is removed from the reservation
                                        // list by id because it is now the active one. Reservation
                                        // listeners are told only if it was actually present.
                                        int index = indexOfYYDrivingRecord(drivingRecordId);
                                        if(index >= 0){
                                            yyDrivingRecords.remove(index);
                                            notifyYYListeners();
                                        }
                                        listener.onReturn(true, "");
                                    }
                                } else {
                                    // On ERROR_DATA_CHANGED the server message is toasted and the
                                    // local reservation entry is removed, because the server no
                                    // longer treats it as a reservation in its old state.
                                    if(entity.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED){
                                        ToastUtil.show(BaseApplication.getAppContext(), entity.getMsg());
                                        int index = indexOfYYDrivingRecord(drivingRecordId);
                                        if(index >= 0){
                                            yyDrivingRecords.remove(index);
                                            notifyYYListeners();
                                        }
                                        listener.onReturn(false,"激活预约订单失败，预约出车记录状态已变更");
                                    } else {
                                        // Any other error is passed to MainFragment with the
                                        // business code and message, the same way a failed
                                        // createTask does it.
                                        FragmentParam fp = new FragmentParam(TransferParameter.JUMP_TO_TASK_EXECUTE);
                                        fp.put("serviceType", entity.getBizCode());
                                        fp.put("tips", entity.getMsg());
                                        BaseApplication.instance().transferParam(MainFragment.class.getName(), fp);
                                        listener.onReturn(false, entity.getMsg());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        );
    }

    /**
     * Stops listening for the active record after a confirmation alert. With no active record it
     * reports success at once without showing the alert.
     */
    public void stopTask(String tips, final OPTaskListener listener){
        if(hasUnfinishedTask()){
            AlertViewUtil.showAlertView(
                "行程确认",
                 tips,
                "取消", "确认",
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            LoadingMini.getInstance().showLoading("正在提交");
                            Map<String, String> param = new HashMap<>();
                            // The record id is read when the button is pressed, not when stopTask
                            // was called, so it always names the record that is active at that
                            // moment.
                            param.put("drivingRecordId", unfinishedDrivingRecord.getId());
                            RequestUtilV2.request(UrlMapping.stop_CQPC(), param, new RequestOnceV2.ResponseListener() {
                                @Override
                                public void onResponse(ResponseEntity entity) {
                                    LoadingMini.getInstance().hideLoading();
                                    if(entity.isSuccess()){
                                        DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                                        if(drivingRecord == null) {
                                            BaiduTtsSpeakUtil.getInstance().speak("停止听单失败");
                                            if(listener != null) {
                                                listener.onReturn(false, "停止听单失败");
                                            }
                                        } else {
                                            // These are two separate state checks. DISABLE keeps
                                            // the record but marks it disabled, and OVER clears
                                            // it. If the returned state is neither, both branches
                                            // are skipped, the listener is not called and nothing
                                            // is spoken.
                                            if(drivingRecord.getState().equals(DrivingRecordState.DISABLE)){
                                                unfinishedDrivingRecord.setState(DrivingRecordState.DISABLE);
                                                notifyUnfinishedListeners();
                                                BaiduTtsSpeakUtil.getInstance().speak("停止听单");
                                                if(listener != null) {
                                                    listener.onReturn(true, "");
                                                }
                                            }
                                            if(drivingRecord.getState().equals(DrivingRecordState.OVER)){
                                                unfinishedDrivingRecord = null;
                                                notifyUnfinishedListeners();
                                                BaiduTtsSpeakUtil.getInstance().speak("停止听单");
                                                if(listener != null) {
                                                    listener.onReturn(true, "");
                                                }
                                            }
                                        }
                                    } else {
                                        BaiduTtsSpeakUtil.getInstance().speak("停止听单失败");
                                        if(listener != null) {
                                            listener.onReturn(false, "停止听单失败");
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            );
        } else {
            if(listener != null) {
                listener.onReturn(true, "");
            }
        }
    }

    /**
     * Stops one reservation record right away, with no alert, using the same stop endpoint as
     * stopTask. Success removes the given object from the reservation list by equals without
     * reading the response body.
     */
    public void stopScheduleTask(final DrivingRecord drivingRecord, final OPTaskListener listener){
        LoadingMini.getInstance().showLoading("正在提交");
        Map<String, String> param = new HashMap<>();
        param.put("drivingRecordId", drivingRecord.getId());
        RequestUtilV2.request(UrlMapping.stop_CQPC(), param, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                LoadingMini.getInstance().hideLoading();
                if(entity.isSuccess()) {
                    yyDrivingRecords.remove(drivingRecord);
                    notifyYYListeners();
                    if(listener != null) {
                        listener.onReturn(true, "");
                    }
                } else {
                    if(listener != null) {
                        listener.onReturn(false, "停止听单失败");
                    }
                }
            }
        });
    }

    /**
     * Fetches the active record again to bring it in line with the server. Any failure drops the
     * local record and asks the driver to report again.
     */
    public void refreshUnfinishedTask(final OPTaskListener listener){
        assert listener != null;
        if(!hasUnfinishedTask()){
            listener.onReturn(false, "请重新报道！");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("drivingRecordId", unfinishedDrivingRecord.getId());
            RequestUtilV2.request(UrlMapping.findValidByDrivingIdForDriver(), map, false, false, new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    if(entity.isSuccess()){
                        // On success the record is replaced and the confirmation list rebuilt, but
                        // unfinished listeners are not notified here. The caller learns of it only
                        // through its own listener.
                        unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                        if(unfinishedDrivingRecord == null){
                            listener.onReturn(false,"获取数据失败，数据异常");
                        } else {
                            getAllNeedConfirmOrders();
                            listener.onReturn(true, "");
                        }
                    } else {
                        // Every failure, including a network error, clears the active record and
                        // tells listeners. The server message is used when present, otherwise a
                        // fixed re-report prompt.
                        unfinishedDrivingRecord = null;
                        notifyUnfinishedListeners();
                        listener.onReturn(false, StringUtil.IsEmptyOrNullString(entity.getMsg()) ? "请重新报道！" : entity.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Linear search by record id. It returns the first matching index, or -1 when none matches,
     * and callers check for index >= 0.
     */
    private int indexOfYYDrivingRecord(String drivingRecordId){
        for(int i=0; i<yyDrivingRecords.size(); i++){
            if(yyDrivingRecords.get(i).getId().equals(drivingRecordId)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds only if no equal dispatch is already listed, and the listener fires only when something
     * was really added.
     */
    private void addNeedConfirmOrders(Dispatch dispatch){
        if(!needConfirmOrders.contains(dispatch)){
            needConfirmOrders.add(dispatch);
            if(needConfirmOrdersListener != null){
                needConfirmOrdersListener.onOrdersChanged();
            }
        }
    }

    private void removeNeedConfirmOrders(Dispatch dispatch){
        // The listener fires only when remove found and removed an entry.
        if(needConfirmOrders.remove(dispatch) && needConfirmOrdersListener != null){
            needConfirmOrdersListener.onOrdersChanged();
        }
    }

    /**
     * Appends each unconfirmed dispatch of the record without a duplicate check. The callers clear
     * the list first, so one rebuild lists each such dispatch once.
     */
    private void LoopDrivingRecordForNeedConfirmOrders(DrivingRecord record){
        for (Dispatch dispatch : record.getDispatches()) {
            if(!dispatch.getIsConfirmed()){
                needConfirmOrders.add(dispatch);
            }
        }
    }

    /**
     * Rebuilds the confirmation list from scratch using the active record and then every
     * reservation record. Example: the active record has A (confirmed) and B (unconfirmed), and a
     * reservation has C (unconfirmed); the result is [B, C]. The listener fires even when the
     * result is empty.
     */
    private void getAllNeedConfirmOrders(){
        needConfirmOrders.clear();
        if(hasUnfinishedTask()){
            LoopDrivingRecordForNeedConfirmOrders(unfinishedDrivingRecord);
        }

        for (DrivingRecord item : yyDrivingRecords) {
            LoopDrivingRecordForNeedConfirmOrders(item);
        }

        if(needConfirmOrdersListener != null){
            needConfirmOrdersListener.onOrdersChanged();
        }
    }

    /**
     * Marks every unconfirmed dispatch of the record as confirmed. The flag lives on the dispatch
     * objects, so later rebuilds skip them.
     */
    private void LoopDrivingRecordForClearNeedConfirmOrders(DrivingRecord record){
        for (Dispatch dispatch : record.getDispatches()) {
            if(!dispatch.getIsConfirmed()){
                dispatch.setIsConfirmed(true);
            }
        }
    }

    /**
     * Confirms every dispatch in every known record and empties the list. It does not call the
     * listener.
     */
    public void clearNeedConfirmOrders(){
        if(hasUnfinishedTask()){
            LoopDrivingRecordForClearNeedConfirmOrders(unfinishedDrivingRecord);
        }
        for (DrivingRecord item : yyDrivingRecords) {
            LoopDrivingRecordForClearNeedConfirmOrders(item);
        }
        needConfirmOrders.clear();
    }

    /**
     * Confirms only the dispatches whose order id is found inside travelOrderIds and puts the
     * other unconfirmed ones back on the list. The check is String.contains, a substring test on
     * the one string, not a list lookup.
     */
    private void LoopDrivingRecordForClearNeedConfirmOrders(DrivingRecord record, String travelOrderIds){
        for (Dispatch dispatch : record.getDispatches()) {
            if(!dispatch.getIsConfirmed()){
                if(travelOrderIds.contains(dispatch.getOrderId())){
                    dispatch.setIsConfirmed(true);
                } else {
                    needConfirmOrders.add(dispatch);
                }
            }
        }
    }

    /**
     * Clears the list and rebuilds it from what stays unconfirmed. Example: with ids "A,B" and
     * unconfirmed dispatches for A, B and C, A and B are confirmed, the list becomes [C] and the
     * listener fires. If only A and B were pending, the list ends empty and the listener is not
     * called.
     */
    public void clearNeedConfirmOrders(String travelOrderIds){
        needConfirmOrders.clear();
        if(hasUnfinishedTask()){
            LoopDrivingRecordForClearNeedConfirmOrders(unfinishedDrivingRecord, travelOrderIds);
        }

        for (DrivingRecord item : yyDrivingRecords) {
            LoopDrivingRecordForClearNeedConfirmOrders(item, travelOrderIds);
        }

        if(needConfirmOrdersListener != null && !needConfirmOrders.isEmpty()){
            needConfirmOrdersListener.onOrdersChanged();
        }
    }

    /**
     * Wraps the request for the active record in a cold Observable, so the request is sent only on
     * subscribe. On success it writes the field and only completes; on failure it emits
     * "errorFlag" and then completes.
     */
    public Observable<DrivingRecord> findPromptly(){
        return Observable.create(new ObservableOnSubscribe<DrivingRecord>()
        {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception
            {
                RequestUtilV2.request(UrlMapping.FIND_PROMPTLY_CQPC(), new RequestOnceV2.ResponseListener() {
                    @Override
                    public void onResponse(ResponseEntity entity) {
                        if(entity.isSuccess()){
                            // A response with no record, or one that cannot be parsed, leaves the
                            // field null without raising the error flag.
                            unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                        } else {
                            e.onNext("errorFlag");
                        }
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as findPromptly, for the reservation list.
     */
    public Observable<List<DrivingRecord>> findYY(){
        return Observable.create(new ObservableOnSubscribe<List<DrivingRecord>>()
        {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception
            {
                RequestUtilV2.request(UrlMapping.FIND_YY_CQPC(), new RequestOnceV2.ResponseListener() {
                    @Override
                    public void onResponse(ResponseEntity entity) {
                        if(entity.isSuccess()){
                            // The field is replaced by the list from pareToArray. Unlike
                            // loadDrivingRecord, no sort is applied here.
                            yyDrivingRecords = entity.pareToArray("drivingRecord", DrivingRecord.class);
                        } else {
                            e.onNext("errorFlag");
                        }
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * Adds an order straight to the active record and sends the record id with it. With no active
     * record it fails at once and sends no request.
     */
    public void pushLjOrderToDriverRecord(String orderId, OPTaskListener listener){
        if(unfinishedDrivingRecord == null){
            listener.onReturn(false, "立即出行行程为空");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("drivingRecordId", unfinishedDrivingRecord.getId());
            params.put("orderId", orderId);
            RequestUtilV2.request(UrlMapping.driverCreate_CQPC(), params, new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    if (entity.isSuccess()){
                        Dispatch dispatch =  entity.pareToObject("dispatch", Dispatch.class);
                        if(dispatch == null){
                            // No dispatch was added, so the caller gets a failure with a
                            // data-error message.
                            listener.onReturn(false, "数据异常");
                            return;
                        }
                        // The new dispatch joins the active record and the passenger total is
                        // counted again before listeners are told.
                        unfinishedDrivingRecord.getDispatches().add(dispatch);
                        updateUnfinishedDrivingRecordHasPassenger();
                        // When nothing is selected, the pushed dispatch becomes the selection. It
                        // is set directly, so onCurrentDispatchChange is not fired.
                        if(currentDispatch == null){
                            currentDispatch = dispatch;
                        }
                        notifyUnfinishedItemListeners(true, dispatch);
                    }
                    // The reported result follows entity.isSuccess() together with the server
                    // message. On failure the local state is left unchanged.
                    listener.onReturn(entity.isSuccess(), entity.getMsg());
                }
            });
        }
    }

    /**
     * Grabs an order, optionally into a given reservation record, and then reloads the reservation
     * list to pick it up.
     */
    public void pushYYOrderToDriverRecord(String orderId, String drivingRecordId, OPTaskListener listener){
        Map<String, String> params = new HashMap<>();
        // A blank record id is left out, so the request then carries only orderId.
        if(!StringUtil.isBlank(drivingRecordId)){
            params.put("drivingRecordId", drivingRecordId);
        }
        params.put("orderId", orderId);
        RequestUtilV2.request(UrlMapping.driverCreate_CQPC(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()){
                    Dispatch dispatch =  entity.pareToObject("dispatch", Dispatch.class);
                    if(dispatch == null){
                        listener.onReturn(false, "数据异常");
                        return;
                    }
                    // The returned dispatch is not added locally; the whole reservation list is
                    // reloaded instead. The listener's result follows the reload, so if the grab
                    // succeeds and the reload fails, the listener gets false with the failure
                    // text.
                    loadYYTask(new LoadAllTaskListener() {
                        @Override
                        public void onReturn(boolean success) {
                            listener.onReturn(success, success ? "抢单成功" : "抢单失败");
                            if(success) {
                                notifyYYListeners();
                            }
                        }
                    });
                } else {
                    listener.onReturn(entity.isSuccess(), entity.getMsg());
                }
            }
        });
    }

    /**
     * The dispatch that the execute actions work on. It is set by setCurrentDispatch, by
     * pushLjOrderToDriverRecord when empty, and cleared by removeTask when its dispatch is
     * removed.
     */
    private volatile Dispatch currentDispatch = null;

    public TravelOrder getCurrentTravelOrder() {
        // Returns null when nothing is selected, otherwise the order info of the selected
        // dispatch, which may itself be null.
        return currentDispatch==null ? null : currentDispatch.getOrderInfo();
    }

    public Dispatch getCurrentDispatch() {
        return currentDispatch;
    }

    /**
     * Stores the selection, which may be null, and tells every listener, passing the new value.
     */
    public void setCurrentDispatch(Dispatch currentDispatch) {
        this.currentDispatch = currentDispatch;
        for (TaskCenterListener listener : listeners) {
            listener.onCurrentDispatchChange(currentDispatch);
        }
    }

    /**
     * After a confirmation alert, reports to the server that the driver has arrived at the pickup
     * point for the selected dispatch, and records the ARRIVE_FROM_LOCAL state locally on success.
     */
    public void arriveFromLocal(final ExecuteListener listener){
        if(checkSelected()){
            // The order info is read now. If it is null the method returns silently with no alert
            // and the listener is not called.
            final TravelOrder travelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
            if (travelOrder == null) return;
            // A dispatch in REASSIGNMENT cannot be acted on. The driver gets a warning on screen
            // and by voice, no request is sent, and the listener is not called.
            if(TaskCenterCQPC.getInstance().getCurrentDispatch().getState() == DispatchState.REASSIGNMENT){
                ToastyUtil.showWarning("当前行程正在提交改派中,请联系管理员审核！");
                BaiduTtsSpeakUtil.getInstance().speak("当前行程正在提交改派中,请联系管理员审核！");
            } else {
                AlertViewUtil.showAlertView(
                        "行程确认",
                        "是否确认到达上车地点？",
                        "取消", "确认",
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    LoadingMini.getInstance().showLoading("正在提交...");
                                    HashMap<String, String> map = new HashMap<>();
                                    // currentDispatch is read again when the button is pressed, so
                                    // a selection changed while the alert was open decides which
                                    // dispatch is sent.
                                    map.put("dispatchId", currentDispatch.getId());
                                    RequestUtilV2.request(UrlMapping.arriveFromLocal(), map, new RequestOnceV2.ResponseListener() {
                                        @Override
                                        public void onResponse(ResponseEntity entity) {
                                            LoadingMini.getInstance().hideLoading();
                                            if (entity.isSuccess()) {
                                                currentDispatch.setExecuteState(ExecuteState.ARRIVE_FROM_LOCAL);
                                                // substring(7) keeps the contact phone from index 7
                                                // onward. For an 11-character number that is its
                                                // last 4 characters, which are spoken.
                                                BaiduTtsSpeakUtil.getInstance().speak("已到达乘客\"" + travelOrder.getContactTel().substring(7) + "\"指定上车地点!");
                                            } else {
                                                BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                                            }
                                            if (listener != null) {
                                                // The listener gets the business code whether or not
                                                // the request succeeded, so callers branch on that
                                                // code.
                                                listener.onReturn(entity.getBizCode());
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }

    /**
     * Same flow as arriveFromLocal, for confirming that the passenger is on board. It includes the
     * REASSIGNMENT block and, on success, sets the CONFIRM_ON_BOARD state.
     */
    public void driverConfirmOnBoard(final ExecuteListener listener){
        if(checkSelected()){
            final TravelOrder travelOrder = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo();
            if (travelOrder == null) return;
            if(TaskCenterCQPC.getInstance().getCurrentDispatch().getState() == DispatchState.REASSIGNMENT){
                ToastyUtil.showWarning("当前行程正在提交改派中,请联系管理员审核！");
                BaiduTtsSpeakUtil.getInstance().speak("当前行程正在提交改派中,请联系管理员审核！");
            } else {
                AlertViewUtil.showAlertView(
                        "行程确认",
                        "确认乘客已经上车？",
                        "取消",
                        "确认",
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == 0) {
                                    LoadingMini.getInstance().showLoading("正在提交...");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("dispatchId", currentDispatch.getId());
                                    RequestUtilV2.request(UrlMapping.driverConfirmOnBoard(), map, new RequestOnceV2.ResponseListener() {
                                        @Override
                                        public void onResponse(ResponseEntity entity) {
                                            LoadingMini.getInstance().hideLoading();
                                            if (entity.isSuccess()) {
                                                currentDispatch.setExecuteState(ExecuteState.CONFIRM_ON_BOARD);
                                                BaiduTtsSpeakUtil.getInstance().speak("乘客\"" + travelOrder.getContactTel().substring(7) + "\"已经上车!");
                                            } else {
                                                BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                                            }
                                            if (listener != null) {
                                                listener.onReturn(entity.getBizCode());
                                            }
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }


    /**
     * Reports arrival at the destination after a confirmation alert. Unlike the two steps before
     * it, it has no REASSIGNMENT check, and the order info is read only after a successful
     * response.
     */
    public void arriveToLocal(final ExecuteListener listener){
        if(checkSelected()){
            AlertViewUtil.showAlertView(
                    "行程确认",
                    "确认已经到达目的地点？",
                    "取消",
                    "确认",
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                LoadingMini.getInstance().showLoading("正在提交...");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("dispatchId", currentDispatch.getId());
                                RequestUtilV2.request(UrlMapping.arriveToLocal(), map, new RequestOnceV2.ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseEntity entity) {
                                        LoadingMini.getInstance().hideLoading();
                                        if (entity.isSuccess()) {
                                            TravelOrder travelOrder =  currentDispatch.getOrderInfo();
                                            // When order info is null at this point, the method
                                            // returns before the state change and before the
                                            // listener call.
                                            if(travelOrder == null) return;
                                            currentDispatch.setExecuteState(ExecuteState.ARRIVE_TO_LOCAL);
                                            BaiduTtsSpeakUtil.getInstance().speak("乘客\"" + travelOrder.getContactTel().substring(7) + "\"到达目的地!");
                                        }
                                        if (listener != null) {
                                            listener.onReturn(entity.getBizCode());
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Asks the server to confirm payment for the selected order. The focus flag is sent as the
     * string "true" or "false", and the retry from the alert sends true.
     */
    public void confirmPay(final ExecuteListener listener, final boolean focus){
        if(checkSelected()){
            LoadingMini.getInstance().showLoading("正在提交...");
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", currentDispatch.getOrderId());
            map.put("focus", String.valueOf(focus));

            RequestUtilV2.request(UrlMapping.confirmPay(), map, new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    LoadingMini.getInstance().hideLoading();
                    if(entity.isSuccess()){
                        // With null order info the success path returns early and the listener is
                        // not called.
                        if(currentDispatch.getOrderInfo() == null) return;
                        currentDispatch.getOrderInfo().setIsConfirmPay(true);
                        if (listener != null) {
                            listener.onReturn(entity.getBizCode());
                        }
                    } else if(entity.getBizCode() == 2){
                        AlertViewUtil.showAlertView(
                                "收款确认",
                                entity.getMsg(),
                                "取消", "互助免单",
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if (position == 0) {
                                            // The retry runs the whole of confirmPay again,
                                            // including the selection check and the loading
                                            // indicator. If it returns code 2 again, the alert
                                            // shows again.
                                            confirmPay(
                                                    new ExecuteListener() {
                                                        @Override
                                                        public void onReturn(int bizCode) {
                                                            if(bizCode == ResponseEntity.NORMAL_SUCCESS) {
                                                                if(currentDispatch.getOrderInfo() == null) return;
                                                                currentDispatch.getOrderInfo().setIsConfirmPay(true);
                                                            }
                                                            if (listener != null) {
                                                                listener.onReturn(bizCode);
                                                            }
                                                        }
                                                    }, true
                                            );
                                        }
                                    }
                                });
                    } else if (listener != null) {
                        listener.onReturn(entity.getBizCode());
                    }
                }
            });
        }
    }

    /**
     * Cancels the selected order in the active record after a confirmation alert, and on success
     * removes its dispatch locally through removeTask.
     */
    public void cancelOrder(final ExecuteListener listener){
        if(checkSelected()){
            AlertViewUtil.showAlertView(
                    "行程确认",
                    "是否取消当前订单？",
                    "取消", "确认",
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // The trip may have been stopped or dropped while the dialog was
                            // open; there is then no record to cancel the order in.
                            if (position == 0 && hasUnfinishedTask()) {
                                LoadingMini.getInstance().showLoading("正在取消...");
                                // Both ids are captured when the button is pressed, so the
                                // response removes the cancelled pair even if the selection or the
                                // record changes while the request is in flight.
                                final String orderId = currentDispatch.getOrderId();
                                final String drivingRecordId = unfinishedDrivingRecord.getId();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("travelOrderId", orderId);
                                map.put("drivingRecordId", drivingRecordId);
                                map.put("reason", "司机取消");
                                RequestUtilV2.request(UrlMapping.CQPC_driverCancelDispatch(), map, new RequestOnceV2.ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseEntity entity) {
                                        LoadingMini.getInstance().hideLoading();
                                        if (entity.isSuccess()) {
                                            // The dispatch is dropped locally only after the
                                            // server confirms the cancellation, and only while
                                            // its record is still the unfinished one.
                                            removeTask(drivingRecordId, orderId);
                                        }
                                        if (listener != null) {
                                            listener.onReturn(entity.getBizCode());
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Cancels an order named by explicit ids and does not need a selection. On success removeTask
     * either reloads the reservation record or drops the dispatch from the active record,
     * depending on which one the id matches.
     */
    public void cancelScheduleOrder(final String orderId, final String drivingRecordId, final ExecuteListener listener){
        AlertViewUtil.showAlertView(
                "行程确认",
                "是否取消当前订单？",
                "取消", "确认",
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            LoadingMini.getInstance().showLoading("正在取消...");
                            HashMap<String, String> map = new HashMap<>();
                            map.put("travelOrderId", orderId);
                            map.put("drivingRecordId", drivingRecordId);
                            map.put("reason", "司机取消");
                            RequestUtilV2.request(UrlMapping.CQPC_driverCancelDispatch(), map, new RequestOnceV2.ResponseListener() {
                                @Override
                                public void onResponse(ResponseEntity entity) {
                                    LoadingMini.getInstance().hideLoading();
                                    if (entity.isSuccess()) {
                                        removeTask(drivingRecordId, orderId);
                                    }
                                    if (listener != null) {
                                        listener.onReturn(entity.getBizCode());
                                    }
                                }
                            });
                        }
                    }
                });

    }

    public void passengerCanNotGenOnCar(final ExecuteListener listener){
        // Only runs the selection check, which shows the prompt when nothing is selected. The
        // listener is never called.
        if(checkSelected()){}
    }

    /**
     * Sets the record's passenger count to the sum of getHasPassenger over its dispatches and
     * skips those with null order info. Example: three dispatches giving 1, 0 and 2, plus one with
     * no order info, give 3.
     */
    private void updateUnfinishedDrivingRecordHasPassenger(){
        if(unfinishedDrivingRecord != null){
            int hasPassenger = 0;
            for (Dispatch dispatch : unfinishedDrivingRecord.getDispatches()) {
                TravelOrder travelOrder = dispatch.getOrderInfo();
                if(travelOrder != null){
                    hasPassenger += travelOrder.getHasPassenger();
                }
            }
            unfinishedDrivingRecord.setHasPassenger(hasPassenger);
        }
    }

    /**
     * Guard used by every execute action. With nothing selected it shows an info toast and returns
     * false, and the caller does nothing more.
     */
    private boolean checkSelected(){
        if(currentDispatch == null){
            ToastyUtil.showInfo("请选择一个订单进行操作");
            return false;
        }
        return true;
    }

    /**
     * Shared callbacks for screens that show task state. Every registered listener gets every
     * event.
     */
    public interface TaskCenterListener{
        void onUnfinishedTaskChanged();
        void onUnfinishedTaskItemChanged(boolean add, Dispatch op);
        void onYYTaskChanged();
        void onCurrentDispatchChange(Dispatch currentDispatch);

    }

    /**
     * Reports whether every load in the batch succeeded.
     */
    public interface LoadAllTaskListener{
        void onReturn(boolean success);
    }

    /**
     * Result of a single operation. When success is false, msg holds text to show the driver; on
     * success it may be empty.
     */
    public interface OPTaskListener{
        void onReturn(boolean success, String msg);
    }

    /**
     * Receives the raw business code from an execute request, so callers compare it with
     * ResponseEntity constants.
     */
    public interface ExecuteListener{
        void onReturn(int bizCode);
    }

    /**
     * Signals that the confirmation list changed. The listener reads the list through
     * getNeedConfirmOrders.
     */
    public interface NeedConfirmOrdersListener{
        void onOrdersChanged();
    }
}
