/*
 * Holds the driver's in-memory task state for this service type: one unfinished driving record
 * (the session that is listening for orders), a list of reservation driving records, the currently
 * selected dispatch and a list of dispatches not yet confirmed. Server replies, reached through
 * RequestUtilV2 callbacks, replace or patch that state, and the change is then announced to the
 * registered TaskCenterListeners. loadAllTask merges two Observables whose subscribe bodies write
 * the record fields directly, then rebuilds the unconfirmed list once both replies are in.
 * Per-order steps (arrive at pickup, confirm on board, arrive at destination, confirm pay) act on
 * the dispatch chosen through setCurrentDispatch. Most steps first ask in an alert, then send a
 * request, update the local record on success, speak a message and return the server's bizCode.
 */
package com.bellevik.driver.module.cjc.work;

import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cjc.WordDesUtil;
import com.bellevik.driver.module.cqpc.work.DrivingRecordComparatorCQPC;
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
import com.jalvivik.aframework.widget.alert.AlertView;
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

/**
 * Used as a single shared object from getInstance; callers reach the same record lists, listeners
 * and selection through it, and several methods here call back into getInstance themselves.
 */
public class TaskCenterCJC {

    private static final String TAG = TaskCenterCJC.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and never cleared by this class, so its state
     * lasts for the life of the process.
     */
    private static TaskCenterCJC instance = null;

    /**
     * Null means no listening session. createTask, activateTask, findPromptly and
     * refreshUnfinishedTask assign it straight from a parsed reply, so a reply that fails to parse
     * also leaves it null; stopTask on CANCEL and a failed refresh clear it.
     */
    private volatile DrivingRecord unfinishedDrivingRecord = null;
    /**
     * loadDrivingRecord keeps this sorted with DrivingRecordComparatorCQPC after each
     * single-record reload, while findYY swaps in the parsed array as it arrives, unsorted.
     */
    private volatile List<DrivingRecord> yyDrivingRecords = new ArrayList<>();

    /**
     * Kept free of duplicates by addListener; each notify method walks it in insertion order.
     */
    private volatile List<TaskCenterListener> listeners = new ArrayList<>();

    /**
     * Dispatches whose getIsConfirmed() is false, gathered from the unfinished record and every
     * reservation record. The field is never reassigned, only cleared and refilled, so the list
     * handed out by getNeedConfirmOrders stays current.
     */
    private volatile List<Dispatch> needConfirmOrders = new ArrayList<>();
    /**
     * Only one listener is held; a later setNeedConfirmOrdersListener call replaces the previous
     * one, and null stops the notices.
     */
    private volatile NeedConfirmOrdersListener listener = null;

    /**
     * The dispatch the per-order actions operate on; null means nothing is chosen, and
     * checkSelected then blocks those actions with a toast.
     */
    private volatile Dispatch currentDispatch = null;

    /**
     * Implemented by pages that show tasks; each callback matches one kind of change, so a page
     * can redraw only what changed.
     */
    public interface TaskCenterListener {
        void onUnfinishedTaskChanged();
        void onYYTaskChanged();
        /**
         * add is true when a dispatch was appended to the unfinished record and false when one was
         * removed; the dispatch passed is the one affected.
         */
        void onUnfinishedTaskItemChanged(boolean add, Dispatch travelOrder);
        void onCurrentDispatchChange(Dispatch dispatch);

        /**
         * Fired by rejectForChange after the dispatch's state has already been updated to the
         * value sent in.
         */
        void onRejectForChange(Dispatch dispatch);
    }

    /**
     * Builds the instance on the first call and returns the same one after that.
     */
    public static TaskCenterCJC getInstance() {
        if (instance == null) {
            instance = new TaskCenterCJC();
        }
        return instance;
    }

    /**
     * contains uses the listener's equals, so registering the same page twice still yields one
     * callback per event.
     */
    public void addListener(TaskCenterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskCenterListener listener) {
        listeners.remove(listener);
    }

    public void clearListener() {
        listeners.clear();
    }

    /**
     * Calls every listener in place on the live list, so a listener that removes itself during
     * this call changes the list being walked.
     */
    public void notifyUnfinishedListeners() {
        for (TaskCenterListener listener : listeners) {
            listener.onUnfinishedTaskChanged();
        }
    }

    /**
     * Used only for single-dispatch changes to the unfinished record, after its dispatches and
     * passenger count are already updated.
     */
    private void notifyUnfinishedItemListeners(boolean add, Dispatch travelOrder) {
        for (TaskCenterListener listener : listeners) {
            listener.onUnfinishedTaskItemChanged(add, travelOrder);
        }
    }

    public void notifyYYListeners() {
        // A copy, as a listener may leave on the news (the reservation page closes and removes itself).
        for (TaskCenterListener listener : new ArrayList<>(listeners)) {
            listener.onYYTaskChanged();
        }
    }

    /**
     * Passes the dispatch whose reassignment request was rejected, with its new state already set.
     */
    public void notifyRejectForChangeListeners(Dispatch dispatch) {
        for (TaskCenterListener listener : listeners) {
            listener.onRejectForChange(dispatch);
        }
    }

    public DrivingRecord getUnfinishedDrivingRecord() {
        return unfinishedDrivingRecord;
    }

    /**
     * Replaces the record and notifies, but leaves needConfirmOrders alone; call a reload if the
     * unconfirmed list must follow.
     */
    public void setUnfinishedDrivingRecord(DrivingRecord drivingRecord) {
        unfinishedDrivingRecord = drivingRecord;
        notifyUnfinishedListeners();
    }

    /**
     * Returns a new empty list when there is no session, so callers can iterate without a null
     * check; otherwise it returns what the record itself holds.
     */
    public List<TravelOrder> getUnfinishedTravelOrders() {
        return unfinishedDrivingRecord == null ? new ArrayList<TravelOrder>() : unfinishedDrivingRecord.getTravelOrders();
    }

    public List<Dispatch> getUnfinishedDispatchs() {
        return unfinishedDrivingRecord == null ? new ArrayList<Dispatch>() : unfinishedDrivingRecord.getDispatches();
    }

    public List<DrivingRecord> getYYDrivingRecords() {
        return yyDrivingRecords;
    }

    /**
     * True when either a listening session exists or at least one reservation record is loaded.
     */
    public boolean hasTask() {
        return unfinishedDrivingRecord != null || yyDrivingRecords.size() > 0;
    }

    public boolean hasUnfinishedTask() {
        return unfinishedDrivingRecord != null;
    }

    /**
     * Returns the field itself, not a copy, so callers see every later clear and add.
     */
    public List<Dispatch> getNeedConfirmOrders() {
        return needConfirmOrders;
    }

    public void setNeedConfirmOrdersListener(NeedConfirmOrdersListener listener) {
        this.listener = listener;
    }

    /**
     * Both source Observables emit only the String "errorFlag", and only on failure, then
     * complete; merge completes after both have completed, so onComplete runs once with both
     * replies in. Example: the immediate-order reply succeeds and the reservation reply fails, so
     * one flag arrives, hasError[0] becomes true, a warning toast shows, the unconfirmed list is
     * not rebuilt and the listener gets false.
     */
    public void loadAllTask(final LoadAllTaskListener listener) {
        // A one-element array, because the anonymous Observer can only capture a final local yet
        // must set this flag from onNext.
        final boolean hasError[] = new boolean[] {false};
        Observable observablePromptly = findPromptly();
        Observable observableYY = findYY();
        // subscribeOn runs the subscribe bodies, which send the two requests, on the io scheduler;
        // observeOn brings onNext and onComplete back to the main thread, where the toast and the
        // listener are called.
        Observable.merge(observablePromptly, observableYY).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object flag) {
                // The records themselves are never emitted; findPromptly and findYY write the
                // fields directly, so the stream only carries this failure marker.
                if(flag instanceof String && flag.equals("errorFlag")) {
                    hasError[0] = true;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                if(hasError[0]) {
                    ToastyUtil.showWarning("数据异常，请重试");
                } else {
                    // Rebuilt only when both requests succeeded, since a failed source has left
                    // its field as it was before.
                    getAllNeedConfirmOrders();
                }
                if(listener != null) {
                    listener.onReturn(!hasError[0]);
                }
            }
        });
    }

    /**
     * Same flow as loadAllTask with just the reservation request, so the unfinished record is not
     * refetched, though the rebuild still reads it.
     */
    public void loadYYTask(final LoadAllTaskListener listener) {
        final boolean hasError[] = new boolean[] {false};
        Observable observableYY = findYY();
        observableYY.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Object flag) {
                if(flag instanceof String && flag.equals("errorFlag")) {
                    hasError[0] = true;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {
                if(hasError[0]) {
                    ToastyUtil.showWarning("数据异常，请重试");
                } else {
                    getAllNeedConfirmOrders();
                }
                if(listener != null) {
                    listener.onReturn(!hasError[0]);
                }
            }
        });
    }

    /**
     * Reacts to a new order on a record. If the record is the current session, the order is
     * fetched on its own and appended, unless it is already among the travel orders; any other
     * record id is treated as a reservation and reloaded whole. Empty or null ids are only logged.
     */
    public void addTask(final String drivingRecordId, final String travelOrderId) {
        if(StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(travelOrderId)) {
            Log.w(TAG, "addTask args null");
        } else {
            // 是未完成的系统派单
            if(hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())) {
                for (TravelOrder travelOrder : unfinishedDrivingRecord.getTravelOrders()) {
                    // The check reads getTravelOrders while new entries are added to
                    // getDispatches, so both views of the record must agree for a repeated push to
                    // be ignored.
                    if(travelOrder.getId().equals(travelOrderId)) {
                        return;
                    }
                }
                loadUnfinishedTravelOrderById(travelOrderId,drivingRecordId);
            } else {
                loadDrivingRecord(drivingRecordId);
            }
        }
    }

    // 加载未完成订单数据
    private void loadUnfinishedTravelOrderById(final String orderId,final String drivingRecordId) {
        // The server finds the dispatch by both ids; the reply's "dispatch" object carries its own
        // order info, which is what the duplicate check below compares.
        Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("drivingRecordId",drivingRecordId);
        RequestUtilV2.request(UrlMapping.findValidByDrivingIdAndOrderId_CJC(), param, false, false, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {
                    Dispatch dispatch = entity.pareToObject("dispatch",Dispatch.class);
                    if(dispatch != null){
                        // The unfinished record may have ended, or gained the same order, while this
                        // request was in flight; the checks stop it from being added to no record,
                        // to another one or twice.
                        if(!hasUnfinishedTask() || !drivingRecordId.equals(unfinishedDrivingRecord.getId())) {
                            return;
                        }
                        for (TravelOrder item : unfinishedDrivingRecord.getTravelOrders()) {
                            if(item.getId().equals(dispatch.getOrderInfo().getId())) {
                                return;
                            }
                        }
                        // Order matters: the dispatch joins the unconfirmed list, then the record,
                        // then the passenger count is recomputed, and only then are listeners
                        // told, so they read an updated record.
                        addNeedConfirmOrders(dispatch);
                        unfinishedDrivingRecord.getDispatches().add(dispatch);
                        updateUnfinishedDrivingRecordHasPassenger();
                        notifyUnfinishedItemListeners(true, dispatch);
                    }else{
                        Log.d(TAG,"loadTravelOrderById 数据格式错误");
                    }
                } else {
                    // 状态不合法
                    if (entity.getBizCode() == ResponseEntity.ERROR_NETWORK_ERROR) {
                        // 两秒后循环请求
                        new Handler().postDelayed(new Runnable() {
                            // Re-enters with the same ids every two seconds for as long as the
                            // reply is a network error, and the staleness checks run again on the
                            // eventual success; any other failure code drops the order without
                            // notice.
                            public void run() {
                                loadUnfinishedTravelOrderById(orderId,drivingRecordId);
                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * Checks reservations first: a matching reservation record is removed locally and refetched,
     * so it returns with the order gone if the server still serves it. Otherwise the order is
     * removed from the session record by order id. An id in neither place does nothing.
     */
    public void removeTask(final String drivingRecordId, final String travelOrderId) {
        if(StringUtil.IsEmptyOrNullString(drivingRecordId) || StringUtil.IsEmptyOrNullString(travelOrderId)) {
            Log.w(TAG, "args can not be null");
        } else {
            // 是预约订单
            int removeYYIndex = indexOfYYDrivingRecord(drivingRecordId);
            if(removeYYIndex >= 0) {
                // The list entry goes before the refetch, so if the refetch later fails with a
                // non-network code, pages are still told and show the record gone.
                yyDrivingRecords.remove(removeYYIndex);
                loadDrivingRecord(drivingRecordId);
            } else {
                // 是未完成的系统派单
                if(hasUnfinishedTask() && drivingRecordId.equals(unfinishedDrivingRecord.getId())) {
                    Dispatch removeTravelOrder = null;
                    // An explicit iterator allows removal while looping; the loop stops at the
                    // first dispatch with this order id, so any later duplicate stays.
                    for (Iterator<Dispatch> iter = unfinishedDrivingRecord.getDispatches().iterator(); iter.hasNext();) {
                        Dispatch tmp = iter.next();
                        if(tmp.getOrderId().equals(travelOrderId)) {
                            removeTravelOrder = tmp;
                            iter.remove();
                            break;
                        }
                    }

                    // Null when no dispatch carried the order id, in which case nothing is
                    // recomputed and no listener is called.
                    if(removeTravelOrder != null) {
                        removeNeedConfirmOrders(removeTravelOrder);
                        updateUnfinishedDrivingRecordHasPassenger();
                        // 删除的是当前选中的订单
                        if(currentDispatch != null && currentDispatch.equals(removeTravelOrder)) {
                            currentDispatch = null;
                        }
                        notifyUnfinishedItemListeners(false, removeTravelOrder);
                    }
                } else {
                    return;
                }
            }
        }
    }


    /**
     * Fetches one record and merges it into the reservation list. remove drops an entry equal to
     * the fetched record so re-adding it does not leave two, and the sort then restores the
     * comparator's order. Example: list [A, B] and B is reloaded, so B is removed, B' is appended
     * and the sort puts it back in place.
     */
    private void loadDrivingRecord(final String drivingRecordId) {
        Map<String, String> param = new HashMap<>();
        param.put("drivingRecordId", drivingRecordId);
        RequestUtilV2.request(UrlMapping.findValidByDrivingIdForDriver_CJC(), param, false, false, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {
                    DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                    if (drivingRecord == null) {
                        Log.d(TAG,"loadDrivingRecord 数据格式错误");
                    } else {
                        // Relies on DrivingRecord.equals matching the older copy; if it does not
                        // match, both copies stay in the list.
                        yyDrivingRecords.remove(drivingRecord);
                        yyDrivingRecords.add(drivingRecord);
                        Collections.sort(yyDrivingRecords, new DrivingRecordComparatorCQPC());

                        // The unconfirmed list is rebuilt from both sources before pages are told,
                        // so a page redrawn on the notice sees its counts already updated.
                        getAllNeedConfirmOrders();
                        notifyYYListeners();
                    }
                } else {
                    // 状态不合法
                    if (entity.getBizCode() == ResponseEntity.ERROR_NETWORK_ERROR) {
                        // 两秒后循环请求
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadDrivingRecord(drivingRecordId);
                            }
                        }, 2000);
                    } else {
                        // Sent on a non-network failure too, so pages refresh after a removal done
                        // in removeTask even though the record could not be refetched.
                        notifyYYListeners();
                    }
                }
            }
        });
    }

    /**
     * Starts a listening session at the driver's position. On success the reply's record becomes
     * the unfinished record. On failure with a message, that message goes to the listener and,
     * with the bizCode, is passed to MainFragment as a JUMP_TO_TASK_EXECUTE parameter; an empty
     * message gets a fixed network failure text instead.
     */
    public void createTask(String cityCode,final String serviceTypeId, final OPTaskListener listener) {
        // listener is called below without null checks, so callers must pass one.
        assert listener != null;

        // Uses the last cached fix rather than asking for a new one; its latitude and longitude
        // are sent as decimal strings.
        AMapLocation aMapLocation = CFLocation.getInstance().getLastKnownLocation();
        Map<String, String> param = new HashMap<>();
        param.put("cityCode",cityCode);
        param.put("serviceTypeId",serviceTypeId);
        param.put("lat", Double.toString(aMapLocation.getLatitude()));
        param.put("lng", Double.toString(aMapLocation.getLongitude()));

        RequestUtilV2.request(UrlMapping.startListenOrder_CJC(), param, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                if (entity.isSuccess()) {
                    // Assigned before the null check, so a reply that does not parse clears any
                    // earlier session as well as reporting failure.
                    unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                    if (unfinishedDrivingRecord == null) {
                        listener.onReturn(false, "报道听单失败，数据异常");
                    } else {
                        notifyUnfinishedListeners();
                        listener.onReturn(true, "");
                    }
                } else {
                    if (!StringUtil.IsEmptyOrNullString(entity.getMsg())) {
                        listener.onReturn(false, entity.getMsg());

                        FragmentParam param = new FragmentParam(TransferParameter.JUMP_TO_TASK_EXECUTE);
                        param.put("serviceType", entity.getBizCode());
                        param.put("tips", entity.getMsg());
                        BaseApplication.instance().transferParam(MainFragment.class.getName(), param);
                    } else {
                        listener.onReturn(false, "报道听单失败，网络不通");
                    }
                }
            }
        });
    }

    /**
     * Turns a reservation record into the unfinished record after the driver confirms in an alert.
     * On success the record leaves the reservation list; on ERROR_DATA_CHANGED it is dropped
     * locally too, since the server says its state moved on; other failures go to MainFragment as
     * in createTask.
     */
    public void activateTask(final String drivingRecordId, final OPTaskListener listener) {
        assert listener != null;
        AlertViewUtil.showAlertView("激活确认", "是否激活当前预约订单？", "取消", "激活", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                AlertView alertView = (AlertView) o;
                // The alert is closed before anything else, so the loading view shown next is not
                // stacked on it.
                alertView.dismissImmediately();

                // Only position 0 sends the request; any other position just closes the alert.
                if(position == 0) {
                    LoadingMini.getInstance().showLoading("正在激活...");
                    Map<String, String> map = new HashMap<>();
                    map.put("drivingRecordId", drivingRecordId);
                    RequestUtilV2.request(UrlMapping.startYYRecord_CJC(), map, false, false, new RequestOnceV2.ResponseListener() {
                        @Override
                        public void onResponse(ResponseEntity entity) {
                            LoadingMini.getInstance().hideLoading();
                            if (entity.isSuccess()) {
                                unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                                if (unfinishedDrivingRecord == null) {
                                    listener.onReturn(false, "激活预约订单失败，数据异常");
                                } else {
                                    // Unfinished listeners are told first, then reservation
                                    // listeners only if the record was actually in the list, and
                                    // last the caller.
                                    notifyUnfinishedListeners();
                                    int removeYYIndex = indexOfYYDrivingRecord(drivingRecordId);
                                    if(removeYYIndex >= 0) {
                                        yyDrivingRecords.remove(removeYYIndex);
                                        notifyYYListeners();
                                    }
                                    listener.onReturn(true, "");
                                }
                            } else {

                                // The server's message is shown as-is in a toast, while the caller
                                // gets a fixed text saying the record's state has changed.
                                if(entity.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED) {
                                    ToastUtil.show(BaseApplication.getAppContext(), entity.getMsg());
                                    int removeYYIndex = indexOfYYDrivingRecord(drivingRecordId);
                                    if(removeYYIndex >= 0) {
                                        yyDrivingRecords.remove(removeYYIndex);
                                        notifyYYListeners();
                                    }
                                    listener.onReturn(false, "激活预约订单失败，预约出车记录状态已变更");
                                } else {
                                    listener.onReturn(false, entity.getMsg());
                                    FragmentParam param = new FragmentParam(TransferParameter.JUMP_TO_TASK_EXECUTE);
                                    param.put("serviceType", entity.getBizCode());
                                    param.put("tips", entity.getMsg());
                                    BaseApplication.instance().transferParam(MainFragment.class.getName(), param);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Ends the current session after confirmation in an alert showing tips. With no session it
     * reports success at once. The reply's state picks the outcome: DISABLE keeps the record but
     * marks it disabled, CANCEL drops it; for any other state neither branch runs and the listener
     * is not called.
     */
    public void stopTask(final String tips, final OPTaskListener listener) {
        if(hasUnfinishedTask()) {
            AlertViewUtil.showAlertView("订单确认", tips, "取消", "确认", new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if(position == 0) {
                        LoadingMini.getInstance().showLoading("正在提交");
                        Map<String, String> param = new HashMap<>();
                        // The record id is read when the button is pressed, not when the alert was
                        // opened.
                        param.put("drivingRecordId", unfinishedDrivingRecord.getId());

                        RequestUtilV2.request(UrlMapping.stop_CJC(), param, new RequestOnceV2.ResponseListener() {
                            @Override
                            public void onResponse(ResponseEntity entity) {
                                LoadingMini.getInstance().hideLoading();
                                if (entity.isSuccess()) {
                                    DrivingRecord drivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                                    if (drivingRecord == null) {
                                        BaiduTtsSpeakUtil.getInstance().speak("停止听单失败");
                                        if (listener != null) {
                                            listener.onReturn(false, "停止听单失败");
                                        }
                                    } else {
                                        // The local record is updated rather than replaced, so
                                        // dispatches still being carried out stay reachable while
                                        // new orders stop.
                                        if(drivingRecord.getState().equals(DrivingRecordState.DISABLE)) {
                                            unfinishedDrivingRecord.setState(DrivingRecordState.DISABLE);
                                            notifyUnfinishedListeners();
                                            BaiduTtsSpeakUtil.getInstance().speak("停止听单");
                                            if (listener != null) {
                                                listener.onReturn(true, "");
                                            }
                                        }

                                        if(drivingRecord.getState().equals(DrivingRecordState.CANCEL)) {
                                            // Clearing the field makes hasUnfinishedTask false, so
                                            // later per-session calls see no session.
                                            unfinishedDrivingRecord = null;
                                            notifyUnfinishedListeners();
                                            BaiduTtsSpeakUtil.getInstance().speak("停止听单");
                                            if (listener != null) {
                                                listener.onReturn(true, "");
                                            }
                                        }
                                    }
                                } else {
                                    BaiduTtsSpeakUtil.getInstance().speak("停止听单失败");
                                    if (listener != null) {
                                        listener.onReturn(false, "停止听单失败");
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } else {
            if(listener != null) {
                listener.onReturn(true, "");
            }
        }
    }

    /**
     * Refetches the current session. Success replaces the record and rebuilds the unconfirmed
     * list, reporting only through the listener; failure clears the session, notifies unfinished
     * listeners and passes on the server message, or a prompt to start again when the message is
     * empty.
     */
    public void refreshUnfinishedTask(OPTaskListener listener) {
        assert listener != null;
        if(!hasUnfinishedTask()){
            listener.onReturn(false, "请重新报道！");
        }else{
            // A final copy, so the anonymous callback can capture the parameter.
            final OPTaskListener listener2= listener;
            HashMap<String, String> map = new HashMap<>();
            map.put("drivingRecordId", unfinishedDrivingRecord.getId());
            RequestUtilV2.request(UrlMapping.findValidByDrivingIdForDriver_CJC(), map, false, false, new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    if (entity.isSuccess()) {
                        unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                        if (unfinishedDrivingRecord == null) {
                            listener2.onReturn(false, "获取数据失败，数据异常");
                        } else {
                            getAllNeedConfirmOrders();
                            listener2.onReturn(true, "");
                        }
                    } else {
                        unfinishedDrivingRecord = null;
                        notifyUnfinishedListeners();
                        listener2.onReturn(false, StringUtil.IsEmptyOrNullString(entity.getMsg()) ? "请重新报道！" : entity.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Linear scan for the first record with this id; returns -1 when none matches, which every
     * caller tests with >= 0 before removing.
     */
    private int indexOfYYDrivingRecord(String drivingRecordId) {
        int removeYYIndex = -1;
        for(int i = 0; i < yyDrivingRecords.size(); i++) {
            if(yyDrivingRecords.get(i).getId().equals(drivingRecordId)) {
                removeYYIndex = i;
                break;
            }
        }
        return removeYYIndex;
    }

    /**
     * The contains check keeps a dispatch from being listed twice, and the listener hears only of
     * a real change.
     */
    private void addNeedConfirmOrders(Dispatch dispatch) {
        if(!needConfirmOrders.contains(dispatch)) {
            needConfirmOrders.add(dispatch);
            if(this.listener != null) {
                this.listener.onOrdersChanged();
            }
        }
    }

    /**
     * remove returns true only when the dispatch was present, so nothing is announced for a
     * dispatch that was never listed.
     */
    private void removeNeedConfirmOrders(Dispatch dispatch) {
        if(needConfirmOrders.remove(dispatch)) {
            if(this.listener != null) {
                this.listener.onOrdersChanged();
            }
        }
    }

    /**
     * Appends without clearing or checking duplicates; callers clear the list first so each
     * dispatch appears once per rebuild.
     */
    private void LoopDrivingRecordForNeedConfirmOrders(DrivingRecord drivingRecord) {
        for(Dispatch dispatch : drivingRecord.getDispatches()) {
            if(!dispatch.getIsConfirmed()) {
                needConfirmOrders.add(dispatch);
            }
        }
    }

    /**
     * Full rebuild: clear, then add the session's unconfirmed dispatches, then each reservation
     * record's in list order. The listener is told even when the result is empty, so its badge
     * drops to zero.
     */
    private void getAllNeedConfirmOrders() {
        needConfirmOrders.clear();
        if(hasUnfinishedTask()) {
            LoopDrivingRecordForNeedConfirmOrders(unfinishedDrivingRecord);
        }

        for(DrivingRecord drivingRecord : yyDrivingRecords) {
            LoopDrivingRecordForNeedConfirmOrders(drivingRecord);
        }

        if(listener != null) {
            listener.onOrdersChanged();
        }
    }


    /**
     * Marks each dispatch confirmed on the local object only; no request is sent.
     */
    private void LoopDrivingRecordForClearNeedConfirmOrders(DrivingRecord drivingRecord) {
        for(Dispatch dispatch : drivingRecord.getDispatches()) {
            if(!dispatch.getIsConfirmed()) {
                dispatch.setIsConfirmed(true);
            }
        }
    }

    /**
     * Marks every dispatch in both sources confirmed and empties the list, without telling the
     * listener.
     */
    public void clearNeedConfirmOrders() {
        if(hasUnfinishedTask()) {
            LoopDrivingRecordForClearNeedConfirmOrders(unfinishedDrivingRecord);
        }

        for(DrivingRecord drivingRecord : yyDrivingRecords) {
            LoopDrivingRecordForClearNeedConfirmOrders(drivingRecord);
        }

        needConfirmOrders.clear();
    }

    /**
     * travelOrderIds is one String and the match is String.contains on it, so an order id matches
     * if it occurs anywhere in that text; for example "3" is found in "12,34". Unmatched
     * unconfirmed dispatches go back into the list.
     */
    private void LoopDrivingRecordForClearNeedConfirmOrders(DrivingRecord drivingRecord, String travelOrderIds) {
        for (Dispatch dispatch : drivingRecord.getDispatches()) {
            if(!dispatch.getIsConfirmed()) {
                if(travelOrderIds.contains(dispatch.getOrderId())) {
                    dispatch.setIsConfirmed(true);
                } else {
                    needConfirmOrders.add(dispatch);
                }
            }
        }
    }

    /**
     * Confirms only the named orders and rebuilds the list from what stays unconfirmed. The
     * listener is told only when some remain; if the list ends up empty, it gets no notice.
     */
    public void clearNeedConfirmOrders(String travelOrderIds) {
        needConfirmOrders.clear();
        if(hasUnfinishedTask()) {
            LoopDrivingRecordForClearNeedConfirmOrders(unfinishedDrivingRecord, travelOrderIds);
        }

        for (DrivingRecord drivingRecord : yyDrivingRecords) {
            LoopDrivingRecordForClearNeedConfirmOrders(drivingRecord, travelOrderIds);
        }

        if(listener != null && !needConfirmOrders.isEmpty()) {
            listener.onOrdersChanged();
        }
    }

    /**
     * 加载立即用车数据
     */
    public Observable<DrivingRecord> findPromptly(){
        // Sends the request only when subscribed, not when created, so nothing happens until
        // loadAllTask subscribes. On success the parsed record is stored in the field and nothing
        // is emitted; on failure the raw emitter sends the "errorFlag" String despite the declared
        // element type. Either way it completes.
        return Observable.create(new ObservableOnSubscribe<DrivingRecord>() {
            @Override
            public void subscribe(final ObservableEmitter e) throws Exception {
                RequestUtilV2.request(UrlMapping.findPromptlyByDrivingId_CJC(), new RequestOnceV2.ResponseListener() {
                    @Override
                    public void onResponse(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            // A successful reply without a parsable record leaves the field null,
                            // which reads as no active session.
                            unfinishedDrivingRecord = entity.pareToObject("drivingRecord", DrivingRecord.class);
                        }else{
                            e.onNext("errorFlag");
                        }
                        e.onComplete();
                    }
                });
            }
        });
    }

    /**
     * 加载预约出车数据
     */
    public Observable<List<DrivingRecord>> findYY(){
        // Same pattern as findPromptly: the reservation request is sent when subscribed, the
        // parsed array replaces the whole list reference on success, "errorFlag" is emitted on
        // failure, and the stream completes either way.
        return Observable.create(new ObservableOnSubscribe<List<DrivingRecord>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter e) throws Exception {
                RequestUtilV2.request(UrlMapping.findYYByDrivingId_CJC(), new RequestOnceV2.ResponseListener() {

                    @Override
                    public void onResponse(ResponseEntity entity) {
                        if (entity.isSuccess()) {
                            // Replacing the reference means any list a caller got earlier from
                            // getYYDrivingRecords no longer reflects later changes.
                            yyDrivingRecords = entity.pareToArray("drivingRecord",DrivingRecord.class);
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
     * Null both when nothing is selected and when the selected dispatch has no order info.
     */
    public TravelOrder getCurrentTravelOrder() {
        return currentDispatch == null ? null : currentDispatch.getOrderInfo();
    }

    public Dispatch getCurrentDispatch() {
        return currentDispatch;
    }

    /**
     * Every listener is told even if the same dispatch is set again; null is passed on as-is when
     * the selection is cleared.
     */
    public void setCurrentDispatch(Dispatch currentDispatch) {
        this.currentDispatch = currentDispatch;
        for(TaskCenterListener listener : listeners) {
            listener.onCurrentDispatchChange(currentDispatch);
        }
    }

    /**
     * Asks to have the selected dispatch reassigned. It reads currentDispatch without
     * checkSelected, so a dispatch must already be chosen. Success marks it REASSIGNMENT, which
     * blocks arriveFromLocal and driverConfirmOnBoard, and reports 0; failure reports -1. listener
     * is used without a null check.
     */
    public void requestForChange(String reason, final ExecuteListener listener) {
        LoadingMini.getInstance().showLoading("正在提交...");
        Map<String, String> params = new HashMap<>();
        //申请改派其实申请的是dispatch的改派
        params.put("dispatchId", currentDispatch.getId());
        params.put("reason", reason);
        RequestUtilV2.request(UrlMapping.dispatch_requestForChange(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                LoadingMini.getInstance().hideLoading();
                if (entity.isSuccess()) {
                    currentDispatch.setState(DispatchState.REASSIGNMENT);
                    ToastyUtil.showSuccess("你的改派请求已经提交，请等待管理员审核!");
                    BaiduTtsSpeakUtil.getInstance().speak("你的改派请求已经提交，请等待管理员审核!");
                    listener.onReturn(0);
                }else{
                    listener.onReturn(-1);
                }
            }
        });
    }

    /**
     * First execution step for the selected dispatch. Nothing happens with no selection or no
     * order info, and a dispatch awaiting reassignment gets a spoken warning instead. Otherwise,
     * after confirmation, the server is told and the dispatch moves to ARRIVE_FROM_LOCAL; the
     * bizCode is returned on success and failure alike.
     */
    public void arriveFromLocal(final ExecuteListener listener) {
        if(checkSelected()) {
            // Goes through getInstance, which is this same object, so it reads the same
            // currentDispatch field.
            final TravelOrder travelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
            if(travelOrder != null) {
                if(TaskCenterCJC.getInstance().getCurrentDispatch().getState() == DispatchState.REASSIGNMENT){
                    ToastyUtil.showWarning("当前订单正在提交改派中,请联系管理员审核！");
                    BaiduTtsSpeakUtil.getInstance().speak("当前订单正在提交改派中,请联系管理员审核！");
                }else{
                    AlertViewUtil.showAlertView("订单确认", WordDesUtil.arriveFromLocalWord1(travelOrder), "取消", "确认", new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if(position == 0) {
                                LoadingMini.getInstance().showLoading("正在提交...");
                                HashMap<String, String> map = new HashMap<>();
                                // currentDispatch is read again when the button is pressed, so the
                                // id sent belongs to whatever is selected at that moment.
                                map.put("dispatchId", currentDispatch.getId());
                                RequestUtilV2.request(UrlMapping.arriveFromLocal(), map, new RequestOnceV2.ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseEntity entity) {
                                        LoadingMini.getInstance().hideLoading();
                                        if (entity.isSuccess()) {
                                            // Only the local execute state changes here; the
                                            // travelOrder captured earlier is used just for the
                                            // spoken text.
                                            currentDispatch.setExecuteState(ExecuteState.ARRIVE_FROM_LOCAL);
                                            BaiduTtsSpeakUtil.getInstance().speak(WordDesUtil.arriveFromLocalWord2(travelOrder));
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
    }

    /**
     * Same checks and flow as arriveFromLocal, moving the selected dispatch to CONFIRM_ON_BOARD;
     * startSendCustomer requires this state for every dispatch.
     */
    public void driverConfirmOnBoard(final ExecuteListener listener) {
        if(checkSelected()) {
            final TravelOrder travelOrder = TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo();
            if(travelOrder != null) {
                if(TaskCenterCJC.getInstance().getCurrentDispatch().getState() == DispatchState.REASSIGNMENT){
                    ToastyUtil.showWarning("当前订单正在提交改派中,请联系管理员审核！");
                    BaiduTtsSpeakUtil.getInstance().speak("当前订单正在提交改派中,请联系管理员审核！");
                }else{
                    AlertViewUtil.showAlertView("订单确认", WordDesUtil.driverConfirmOnBoardWord1(travelOrder), "取消", "确认", new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if(position == 0) {
                                LoadingMini.getInstance().showLoading("正在提交...");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("dispatchId", currentDispatch.getId());
                                RequestUtilV2.request(UrlMapping.driverConfirmOnBoard(), map, new RequestOnceV2.ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseEntity entity) {
                                        LoadingMini.getInstance().hideLoading();
                                        if (entity.isSuccess()) {
                                            currentDispatch.setExecuteState(ExecuteState.CONFIRM_ON_BOARD);
                                            BaiduTtsSpeakUtil.getInstance().speak(WordDesUtil.driverConfirmOnBoardWord2(travelOrder));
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
    }

    /**
     * 开始送乘客（对该车下的所有订单）
     */
    public void startSendCustomer(final ExecuteListener listener) {
        // Execute states are compared as ordered numbers: the first dispatch below
        // CONFIRM_ON_BOARD stops the action with a warning naming its order and a -1 result. An
        // empty dispatch list passes the check.
        List<Dispatch> checkList = getUnfinishedDispatchs();
        for (Dispatch dispatch: checkList){
            if(dispatch.getExecuteState() < ExecuteState.CONFIRM_ON_BOARD){
                ToastyUtil.showWarning(WordDesUtil.startSendCustomerWord1(dispatch.getOrderInfo()));
                BaiduTtsSpeakUtil.getInstance().speak(WordDesUtil.startSendCustomerWord1(dispatch.getOrderInfo()));
                if(listener != null) {
                    listener.onReturn(-1);
                }
                return;
            }
        }

        AlertViewUtil.showAlertView("操作提示", "是否确认开始送乘客？", "取消", "确认", new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position == 0){
                    LoadingMini.getInstance().showLoading("正在提交...");
                    Map<String,String> params = new HashMap<>();
                    // The request covers the whole session record, not just the selected dispatch,
                    // which is why every dispatch was checked above.
                    params.put("drivingRecordId", unfinishedDrivingRecord.getId());
                    RequestUtilV2.request(UrlMapping.driving_sendCustomer_CJC(), params, new RequestOnceV2.ResponseListener() {
                        @Override
                        public void onResponse(ResponseEntity entity) {
                            LoadingMini.getInstance().hideLoading();
                            if(entity.isSuccess()){
                                BaiduTtsSpeakUtil.getInstance().speak("开始送乘客");
                                // Marking the record DISABLE locally matches what stopTask does
                                // for that state. On failure nothing is spoken and the listener is
                                // not called.
                                unfinishedDrivingRecord.setState(DrivingRecordState.DISABLE);
                                if(listener != null) {
                                    listener.onReturn(entity.getBizCode());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks the selected dispatch arrived at its destination after confirmation. When the reply
     * data is the String "allArrive", the server reports every dispatch arrived and the session
     * record is set OVER first. If the dispatch has no order info, the method returns before
     * updating it or calling the listener.
     */
    public void arriveToLocal(final ExecuteListener listener) {
        if(checkSelected()) {
            AlertViewUtil.showAlertView("订单确认", "确认已经到达目的地点？", "取消", "确认", new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if(position == 0) {
                        LoadingMini.getInstance().showLoading("正在提交...");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("dispatchId", currentDispatch.getId());
                        RequestUtilV2.request(UrlMapping.arriveToLocal(), map, new RequestOnceV2.ResponseListener() {
                            @Override
                            public void onResponse(ResponseEntity entity) {
                                LoadingMini.getInstance().hideLoading();
                                if (entity.isSuccess()) {
                                    if(entity.getData() != null && entity.getData() instanceof String){
                                        String isAll = (String)entity.getData();
                                        //所有dispatches都到达，更新当前的drivingRecord状态
                                        if(!StringUtil.isBlank(isAll) && isAll.equals("allArrive")){
                                            unfinishedDrivingRecord.setState(DrivingRecordState.OVER);
                                        }
                                    }
                                    TravelOrder travelOrder = currentDispatch.getOrderInfo();
                                    if (travelOrder == null) return;
                                    currentDispatch.setExecuteState(ExecuteState.ARRIVE_TO_LOCAL);
                                    BaiduTtsSpeakUtil.getInstance().speak(WordDesUtil.arriveToLocalWord1(travelOrder));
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
     * Confirms payment for the selected dispatch's order. focus is sent as "true" or "false".
     * Success marks the order paid and reports the bizCode. bizCode 2 opens a second alert with
     * the server message; its position 0 calls this again with focus true, and the wrapper
     * forwards the result. Other failures call no listener.
     */
    public void confirmPay(final ExecuteListener listener,boolean focus) {
        if(checkSelected()) {
            LoadingMini.getInstance().showLoading("正在提交...");
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", currentDispatch.getOrderId());
            map.put("focus", String.valueOf(focus));
            RequestUtilV2.request(UrlMapping.confirmPay(), map, new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    LoadingMini.getInstance().hideLoading();
                    if (entity.isSuccess()) {
                        // With no order info the success is not reported to the listener.
                        if(currentDispatch.getOrderInfo() != null){
                            currentDispatch.getOrderInfo().setIsConfirmPay(true);
                            if (listener != null) {
                                listener.onReturn(entity.getBizCode());
                            }
                        }
                    } else {
                        // Example: a first call with focus false returns bizCode 2, the driver
                        // takes position 0, confirmPay(inner, true) succeeds and returns 0, the
                        // wrapper sets the paid flag and passes 0 to the original listener.
                        if(entity.getBizCode() == 2){
                            AlertViewUtil.showAlertView("收款确认", entity.getMsg(), "取消", "互助免单", new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if(position == 0){
                                            confirmPay(new ExecuteListener() {
                                                @Override
                                                public void onReturn(int bizCode) {
                                                    // The nested call's success branch has already set
                                                    // the flag before calling here; this sets it again
                                                    // when bizCode is 0.
                                                    if(bizCode == 0){
                                                        if(currentDispatch.getOrderInfo() == null) return;
                                                        currentDispatch.getOrderInfo().setIsConfirmPay(true);
                                                    }
                                                    if (listener != null) {
                                                        listener.onReturn(bizCode);
                                                    }
                                                }
                                            },true);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The request names the given record id, but success updates the local unfinished record, so
     * the two must be the same record. The bizCode goes to the listener either way.
     */
    public void enableCarry(final String drivingId,final ExecuteListener listener) {
        LoadingMini.getInstance().showLoading("正在提交...");
        HashMap<String, String> map = new HashMap<>();
        map.put("drivingRecordId", drivingId);
        RequestUtilV2.request(UrlMapping.driving_enableCarry_CJC(), map, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                LoadingMini.getInstance().hideLoading();
                if(entity.isSuccess()){
                    unfinishedDrivingRecord.setEnableCarry(true);
                    BaiduTtsSpeakUtil.getInstance().speak("开始接收货运订单");
                }else{
                    BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                }
                if(listener != null){
                    listener.onReturn(entity.getBizCode());
                }
            }
        });
    }

    /**
     * Mirror of enableCarry: clears the carry flag on the unfinished record after the server
     * accepts; the spoken text is the server message on failure.
     */
    public void disableCarry(String drivingId,final ExecuteListener listener) {
        LoadingMini.getInstance().showLoading("正在提交...");
        HashMap<String, String> map = new HashMap<>();
        map.put("drivingRecordId", drivingId);
        RequestUtilV2.request(UrlMapping.driving_disableCarry_CJC(), map, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity entity) {
                LoadingMini.getInstance().hideLoading();
                if(entity.isSuccess()){
                    unfinishedDrivingRecord.setEnableCarry(false);
                    BaiduTtsSpeakUtil.getInstance().speak("停止接收货运订单");
                }else{
                    BaiduTtsSpeakUtil.getInstance().speak(entity.getMsg());
                }
                if(listener != null){
                    listener.onReturn(entity.getBizCode());
                }
            }
        });
    }

    /**
     * Sums getHasPassenger over every dispatch's order, skipping dispatches without order info;
     * for example three orders with 1, 0 and 2 give 3. Called after each add or remove so the
     * record's count follows its dispatches.
     */
    private void updateUnfinishedDrivingRecordHasPassenger(){
        if(unfinishedDrivingRecord != null){
            int hasPassenger = 0;
            for (Dispatch dispatch : unfinishedDrivingRecord.getDispatches()){
                TravelOrder travelOrder = dispatch.getOrderInfo();
                if(travelOrder != null){
                    hasPassenger += travelOrder.getHasPassenger();
                }
            }
            unfinishedDrivingRecord.setHasPassenger(hasPassenger);
        }
    }

    /**
     * Shows a toast and returns false when nothing is selected; the per-order actions proceed only
     * when it returns true.
     */
    public boolean checkSelected(){
        if(currentDispatch == null) {
            ToastyUtil.showInfo("请选择一个订单进行操作");
            return false;
        }
        return true;
    }

    /**
     * 拒绝改派
     */
    public void rejectForChange(String drivingRecordId, String dispatchId,int state) {
        // Looks in the session record first, then in each reservation record with this id, and
        // stops at the first dispatch with the id. substring(7) keeps every character from index 7
        // on; for an 11-character number that is the last four, and these are spoken to the
        // driver.
        if(unfinishedDrivingRecord != null && drivingRecordId.equals(unfinishedDrivingRecord.getId())){
            //从未完成订单中查找匹配的订单
            for(Dispatch dispatch : unfinishedDrivingRecord.getDispatches()){
                if(dispatch.getId().equals(dispatchId)){
                    dispatch.setState(state);
                    String desStr = "管理员拒绝了尾号'"+dispatch.getOrderInfo().getContactTel().substring(7)+"'改派请求";
                    ToastyUtil.showWarning(desStr);
                    BaiduTtsSpeakUtil.getInstance().speak(desStr);
                    notifyRejectForChangeListeners(dispatch);
                    return;
                }
            }
        }
        // After the session search finds nothing, reservation records are checked; an id found in
        // neither place changes nothing and tells no listener.
        if(yyDrivingRecords != null){
            for(DrivingRecord drivingRecord : yyDrivingRecords){
                if(drivingRecord.getId().equals(drivingRecordId)){
                    for(Dispatch dispatch : drivingRecord.getDispatches()){
                        if(dispatch.getId().equals(dispatchId)){
                            dispatch.setState(state);
                            String desStr = "管理员拒绝了尾号'"+dispatch.getOrderInfo().getContactTel().substring(7)+"'改派请求";
                            ToastyUtil.showWarning(desStr);
                            BaiduTtsSpeakUtil.getInstance().speak(desStr);
                            notifyRejectForChangeListeners(dispatch);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Told whenever needConfirmOrders is rebuilt or changes by one entry; the list itself is read
     * through getNeedConfirmOrders.
     */
    public interface NeedConfirmOrdersListener {
        void onOrdersChanged();
    }

    /**
     * success is false when either merged request failed.
     */
    public interface LoadAllTaskListener {
        void onReturn(boolean success);
    }

    /**
     * message is empty on success and holds the server text or a fixed failure text otherwise.
     */
    public interface OPTaskListener {
        void onReturn(boolean success, String message);
    }

    /**
     * bizCode is the server's code from the reply, except in requestForChange and
     * startSendCustomer's check, which report 0 or -1 themselves.
     */
    public interface ExecuteListener {
        void onReturn(int bizCode);
    }
}
