/*
 * Shows the driver's report screen, whose title reflects whether TaskCenterCJC has an unfinished
 * task, and starts a trip from its main button. If a task is already running, the button jumps
 * straight into it; otherwise the server is asked for existing booked records, the driver may
 * confirm, and a forced location fix is requested. The location callback, guarded by startSFCFlag,
 * checks the service area and creates the task. On success it jumps to the execution screen and
 * announces the route by speech. All screen changes go through transferParam to MainFragment with
 * a JUMP param, and the task and location listeners registered here are removed in onDestroy.
 */
package com.bellevik.driver.module.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.model.DriverReport;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.cqpc.CqpcMainFragment;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.Constants;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.Route;
import com.bellevik.res_framework.model.ServiceTypes;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.util.SPUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amap.model.Address;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertViewUtil;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;

import java.util.List;

public class ReportFragment extends BaseFragment implements TaskCenterCJC.TaskCenterListener,CFLocation.LocationChangeListener  {

    /**
     * Root of the inflated layout; init looks up the buttons on it, so it must be set before init
     * runs.
     */
    View view;

    TextView reportTitle;

    /**
     * True only between a forced location request and the next location callback. It stops
     * repeated taps from issuing more requests while a fix is pending, and makes sure only the
     * first fix after a request starts a trip.
     */
    boolean startSFCFlag=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the root element in the XML are
        // not applied against the container.
        view = inflater.inflate(R.layout.reprot_fragment,null);
        reportTitle = (TextView) view.findViewById(R.id.report_title);
        // Runs after view and reportTitle are assigned, because init reads both.
        init();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransferParamListener();
        // Registration here is matched by removeListener in onDestroy, so the singleton keeps no
        // reference to a destroyed fragment.
        TaskCenterCJC.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Both singletons are unhooked before the base class tears down, so no task or location
        // callback reaches this fragment afterwards.
        TaskCenterCJC.getInstance().removeListener(this);
        CFLocation.getInstance().removeListener(this);
        super.onDestroy();
    }

    private  void init(){
        // This location listener is added on every view creation (a second add is ignored) and
        // removed in onDestroy.
        CFLocation.getInstance().addListener(this);
        // The same title choice is repeated in onUnfinishedTaskChanged and the REPORT_REFRESH
        // case, so all three must change together.
        if(!TaskCenterCJC.getInstance().hasUnfinishedTask()) {
            reportTitle.setText(getResources().getString(R.string.report));
        }else{
            reportTitle.setText("任务中");
        }
        View sfcBtn = view.findViewById(R.id.sfc_btn);
        sfcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that CommonUtil.isFastDoubleClick reports as too close together are
                // dropped, so one press cannot launch two server checks.
                if(!CommonUtil.isFastDoubleClick()){
                    checkYY();
                }
            }
        });
        View cityCarpoolBtn = view.findViewById(R.id.cityCarpoolBtn);
        cityCarpoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtil.isFastDoubleClick()) {
                    // The JUMP param asks MainFragment to show CqpcMainFragment inside this
                    // fragment's container.
                    FragmentParam param1 = new FragmentParam(TransferParameter.JUMP);
                    param1.put("layoutId", getContainerResourcesId());
                    param1.put("fragmentName", CqpcMainFragment.class.getName());
                    getBaseApplication().transferParam(MainFragment.class.getName(), param1);
                }
            }
        });
        // Bitmask test on the driver's service type: with a service type of 6 (binary 110) and a
        // bit value of 4, 6 & 4 = 4 > 0, so the button is shown. Otherwise its visibility stays as
        // the layout sets it.
        if((Settings.getInstance().getDriver().getServiceType()& ServiceTypes.ServiceType.CQPC.getValue())>0){
            cityCarpoolBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With a running task there is no server call and the screen jumps to it directly. Otherwise
     * booked records are fetched first, with a loading indicator that every branch below must
     * hide.
     */
    private void checkYY(){
        if (TaskCenterCJC.getInstance().hasUnfinishedTask()){
            jumpToSFC();
        }else {
            LoadingMini.getInstance().showLoading("正在提交...");
            RequestUtilV2.request(UrlMapping.checkHasYYRecord_CJC(), new RequestOnceV2.ResponseListener() {
                @Override
                public void onResponse(ResponseEntity entity) {
                    // On a failed response only the loading indicator shown above is hidden; the
                    // request itself toasts the error message, if there is one.
                    if (entity.isSuccess()) {
                        // Booked records come from the "drivingRecord" array of the response; an
                        // empty list means the trip can start without asking.
                        List<DrivingRecord> list = entity.pareToArray("drivingRecord", DrivingRecord.class);
                        if(list.isEmpty()){
                            startSFCBeforeLocation();
                        }else {
                            String date="";
                            if(list.size()>0){
                                // The planned time of the first booked record is inserted into the
                                // confirmation prompt.
                                date = " "+list.get(0).getPlanTime()+" 的";
                            }
                            AlertViewUtil.showAlertView("行程提示","您已有一个"+date+"预约行程，是否继续发布?","取消","发布", new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Position 0 continues into the location step; the -1 branch
                                    // only clears the loading indicator.
                                    if(position == 0){
                                        startSFCBeforeLocation();
                                    }
                                    if(position == -1){
                                        LoadingMini.getInstance().hideLoading();
                                    }
                                }
                            });
                            // The indicator is hidden as soon as the dialog is shown, so no
                            // spinner stays up while the dialog waits for an answer.
                            LoadingMini.getInstance().hideLoading();
                        }
                    } else {
                        LoadingMini.getInstance().hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while startSFCFlag is set, so a second call before the fix arrives adds no
     * second request.
     */
    private void startSFCBeforeLocation(){
        if(!startSFCFlag) {
            // Reads the stored network state from shared preferences, treating a missing value as
            // false. False ends the flow with a toast and no location request.
            boolean netWorkState = (Boolean) SPUtil.get(getContext(), Constants.NET_WORK_STATE, false);
            if (!netWorkState){
                LoadingMini.getInstance().hideLoading();
                ToastUtil.show("当前网络较弱，请到开阔地带重试！");
            }else {
                LoadingMini.getInstance().showLoading("正在请求定位...");
                // The flag is set before forceLocation so that a callback arriving right away is
                // still accepted by onLocationChange.
                startSFCFlag = true;
                CFLocation.getInstance().forceLocation();
            }
        }
    }

    @Override
    public void onUnfinishedTaskChanged() {
        if (!TaskCenterCJC.getInstance().hasUnfinishedTask()) {
            reportTitle.setText(getResources().getString(R.string.report));
        }else{
            reportTitle.setText("任务中");
        }
    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch op) {

    }

    @Override
    public void onRejectForChange(Dispatch dispatch) {

    }

    @Override
    public void onYYTaskChanged() {

    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

    @Override
    public void onTransferParam(FragmentParam param) {
        if (param != null) {
            switch (param.getType()) {
                case TransferParameter.REPORT_REFRESH:
                    if (!TaskCenterCJC.getInstance().hasUnfinishedTask()) {
                        reportTitle.setText(getResources().getString(R.string.report));
                    }else{
                        reportTitle.setText("任务中");
                    }
                    break;
            }
        }
    }

    @Override
    public void onLocationChange(LatLng latLng, int rotateAngle) {
        // Clearing the flag first lets only this one fix start a trip; later updates fall through.
        // The 500 ms delay runs on a Handler bound to the looper of the thread that delivered the
        // callback.
        if(startSFCFlag){
            startSFCFlag = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingMini.getInstance().hideLoading();
                    startSFC();
                }
            },500);
        }
    }

    @Override
    public void onRotateAngleChange(int rotateAngle) {

    }

    @Override
    public void onCityChange(Address address) {

    }

    private void startSFC(){
        // checkInServiceArea supplies a Route through reportRoute, and its oid is passed to
        // createTask. On success the screen jumps with isNew true and speaks the origin and
        // destination names of the now-unfinished driving record; on failure it speaks the error
        // text. The loading indicator is hidden in both cases.
        new DriverReport().checkInServiceArea(getContext(), new DriverReport.callBackInterface() {
            @Override
            public void reportRoute(Route route) {
                LoadingMini.getInstance().showLoading("正在提交...");
                TaskCenterCJC.getInstance().createTask("", route.getOid(), new TaskCenterCJC.OPTaskListener() {
                    @Override
                    public void onReturn(boolean success, String err) {
                        if (success) {
                            FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                            param.put("layoutId", getContainerResourcesId());
                            param.put("fragmentName", CJCTaskExecuteFragment.class.getName());
                            param.put("isNew", true);
                            getBaseApplication().transferParam(MainFragment.class.getName(), param);
                            BaiduTtsSpeakUtil.getInstance().speak("发布行程，行程"+TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getFcName()+"到"+TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getTcName());
                        }else{
                            BaiduTtsSpeakUtil.getInstance().speak(err);
                        }
                        LoadingMini.getInstance().hideLoading();
                    }
                });
            }
        });
    }

    private void jumpToSFC(){
        // Opens the task that is already running: isNew false tells CJCTaskExecuteFragment it is
        // not a newly created trip.
        FragmentParam param = new FragmentParam(TransferParameter.JUMP);
        param.put("layoutId", getContainerResourcesId());
        param.put("fragmentName", CJCTaskExecuteFragment.class.getName());
        param.put("isNew", false);
        getBaseApplication().transferParam(MainFragment.class.getName(), param);
        BaiduTtsSpeakUtil.getInstance().speak("进入执行中的任务");
    }

}
