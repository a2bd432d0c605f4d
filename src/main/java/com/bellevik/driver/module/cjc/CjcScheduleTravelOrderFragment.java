/*
 * Shows one scheduled driving record as a swipe list of its dispatches, lets the driver call a
 * dispatch's contact or ask for it to be reassigned, and activates the whole record as a task. The
 * record arrives as JSON in the arguments, and its dispatches are looked up by id among
 * TaskCenterCJC's YY records. The adapter reads the dispatchList field on every call, so each
 * change to that field is followed by notifyDataSetChanged. The fragment listens to TaskCenterCJC
 * from obtainData until onDestroy, and onYYTaskChanged reloads the list, leaving the screen once
 * it is empty.
 */
package com.bellevik.driver.module.cjc;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.TransferParameter;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.driver.view.ReassignmentDialog;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.base.fragment.FragmentParam;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.util.JsonUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.alert.AlertView;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toast.ToastUtil;
import com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview.BaseSwipeListAdapter;
import com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview.ContentViewWrapper;
import com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CjcScheduleTravelOrderFragment extends ProgressTitleFragmentEx implements TaskCenterCJC.TaskCenterListener {

    View view;
    TextView planTimeText;
    TextView routeText;
    SwipeMenuListView travelListView;
    MyAdapter adapter;
    /**
     * Starts empty so the adapter can report zero rows when no record matches; it is later
     * replaced by the matching record's own list, not filled from it.
     */
    List<Dispatch> dispatchList = new ArrayList<>();
    /**
     * Parsed copy of the record passed in; only its id, names and plan time are used here, and the
     * id is the key used to find the live dispatches.
     */
    DrivingRecord drivingRecord;
    TextView okBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired here, before super, but is only attached through
        // setContentView in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_yytravel, null);
        init();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setContentView needs the view built in onCreateView, and the title bar is set up before
        // the super call.
        setContentView(view);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        super.obtainData();
        setContentShown(true);
        setTransferParamListener();
        // Registered here and removed in onDestroy, so TaskCenterCJC callbacks stop once the
        // fragment is destroyed.
        TaskCenterCJC.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskCenterCJC.getInstance().removeListener(this);
    }

    private void init() {
        planTimeText = (TextView) view.findViewById(R.id.plan_time);
        routeText = (TextView) view.findViewById(R.id.route);
        travelListView = (SwipeMenuListView) view.findViewById(R.id.travel_list);

        // Expects a "drivingRecord" JSON string in the arguments; the dispatch list comes from the
        // matching record held by TaskCenterCJC, and stays empty if no record matches.
        drivingRecord = JSON.parseObject(getArguments().getString("drivingRecord"), DrivingRecord.class);

        // First record with the same id wins; if none matches, dispatchList stays the empty list
        // from the field initializer.
        for (DrivingRecord drivingRecord1 : TaskCenterCJC.getInstance().getYYDrivingRecords()) {
            if (drivingRecord1.getId().equals(drivingRecord.getId())) {
                dispatchList = drivingRecord1.getDispatches();
                break;
            }
        }

        routeText.setText(drivingRecord.getFcName() + "——" + drivingRecord.getTcName());

        planTimeText.setText(DateFormatUtil.formatPlanTime(drivingRecord.getPlanTime()));

        // Click positions index straight into dispatchList, so the list must not change between
        // drawing and clicking.
        travelListView.setmMenuStickTo(1);
        adapter = new MyAdapter(getContext());
        travelListView.setAdapter(adapter);
        travelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showAction(dispatchList.get(i));
            }
        });

        okBtn = (TextView) view.findViewById(R.id.ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activates the whole record by id; the result comes back in onReturn.
                TaskCenterCJC.getInstance().activateTask(drivingRecord.getId(),new TaskCenterCJC.OPTaskListener(){

                    @Override
                    public void onReturn(boolean success, String err) {
                        if (success) {
                            // On success, a JUMP parameter is sent to MainFragment asking it to
                            // show CJCTaskExecuteFragment in this fragment's container, and the
                            // activation is announced by speech.
                            FragmentParam param = new FragmentParam(TransferParameter.JUMP);
                            param.put("layoutId", getContainerResourcesId());
                            param.put("fragmentName", CJCTaskExecuteFragment.class.getName());
                            param.put("isNew", false);
                            getBaseApplication().transferParam(MainFragment.class.getName(), param);
                            BaiduTtsSpeakUtil.getInstance().speak("激活预约订单");
                        } else {
                            // The same error text is shown as a toast and spoken.
                            ToastUtil.show(err);
                            BaiduTtsSpeakUtil.getInstance().speak(err);
                        }

                    }

                });
            }
        });
    }

    private void initTitleBar() {
        titlebar.setTitleText("预约详情", -1, 0);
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

    private void showAction(final Dispatch dispatch) {
        // Item order fixes the positions in the click handler: 0 is the call, 1 is reassignment,
        // and reassignment is offered only for SCHEDULED dispatches.
        List<String> items = new ArrayList<>();
        items.add("拨打电话");
        if(dispatch.getState().equals(DispatchState.SCHEDULED)) {
            items.add("请求改派");
        }
        new AlertView("操作选项", null, "取消", null, items.toArray(new String[items.size()]), getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {

                if (position == 0) {
                    CommonUtil.turnCall(getContext(), dispatch.getOrderInfo().getContactTel());
                }

                if (position == 1) {
                    requestForChange(dispatch);
                }
            }
        }).show();
    }

    private void requestForChange(final Dispatch dispatch) {
        if (dispatch != null) {
            // A dispatch already waiting for reassignment, or whose passenger is confirmed on
            // board, gets only a toast and no dialog.
            if (dispatch.getState() == DispatchState.REASSIGNMENT)
                ToastUtil.show(getContext(), "当前行程正在提交改派中,请联系管理员审核！");
            else if (dispatch.getExecuteState() == ExecuteState.CONFIRM_ON_BOARD)
                ToastUtil.show(getActivity(), "订单已上车不能改派");
            else {

                // The id at the moment the dialog opens; doAffirm compares it with the dispatch's
                // id at confirm time and closes the dialog if they differ.
                final String oid = dispatch.getId();

                final ReassignmentDialog reassignmentDialog = new ReassignmentDialog(getContext());
                reassignmentDialog.show();
                reassignmentDialog.setAffirmListener(new ReassignmentDialog.AffirmListener() {
                    @Override
                    public void doAffirm(String reason) {


                        if (!dispatch.getId().equals(oid)) {
                            ToastUtil.show(getContext(), "订单已变更");
                            reassignmentDialog.dismiss();
                        } else if (StringUtil.IsEmptyOrNullString(reason)) {
                            ToastUtil.show(getContext(), "请选择改派原因");
                        } else {
                            // The loading indicator is hidden in onResponse; the dialog is
                            // dismissed as soon as the request is sent, not when it answers.
                            LoadingMini.getInstance().showLoading("正在提交...");
                            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                            jsonObject.put("dispatchId", dispatch.getId());
                            jsonObject.put("reason", reason);

                            RequestUtilV2.request(UrlMapping.dispatch_requestForChange(),
                                    JsonUtil.toHashMap(jsonObject.toString()), new RequestOnceV2.ResponseListener() {
                                        @Override
                                        public void onResponse(final ResponseEntity resp) {
                                            LoadingMini.getInstance().hideLoading();
                                            if (resp.isSuccess()) {
                                                // On success the dispatch is only marked locally;
                                                // getViewAndReusable then greys its row and
                                                // requestForChange refuses a second request.
                                                dispatchLockTravelOrder(dispatch.getId());
                                                ToastUtil.show(getContext(), "你的改派请求已经提交，请等待管理员审核!");
                                                BaiduTtsSpeakUtil.getInstance().speak("你的改派请求已经提交，请等待管理员审核!");
                                            } else {
                                                // Only ERROR_DATA_CHANGED is handled, by dropping
                                                // the dispatch from the list; other failures leave
                                                // the list unchanged.
                                                if (resp.getBizCode() == ResponseEntity.ERROR_DATA_CHANGED) {
                                                    //订单已被删除
                                                    removeTravelOrder(dispatch.getId());
                                                }
                                            }
                                        }
                                    });
                            reassignmentDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Every dispatch with a matching id is marked, then the list is redrawn.
     */
    private void dispatchLockTravelOrder(String id) {
        for (Dispatch d : dispatchList) {
            if (d.getId().equals(id)) {
                d.setState(DispatchState.REASSIGNMENT);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void removeTravelOrder(String id) {
        // Removal goes through the iterator, which avoids a ConcurrentModificationException while
        // looping over the same list.
        Iterator<Dispatch> iter = dispatchList.iterator();
        while (iter.hasNext()) {
            Dispatch t = iter.next();
            if (t.getId().equals(id))
                iter.remove();
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onTransferParam(FragmentParam param) {
        if (param != null) {
            param.getType();
        }
    }

    @Override
    public void onUnfinishedTaskChanged() {

    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean opType, Dispatch workingDispatch) {

    }

    @Override
    public void onYYTaskChanged() {
        // Clears the list the field currently refers to; if no record matches below, the field
        // keeps that now empty list.
        dispatchList.clear();

        for (DrivingRecord drivingRecord1 : TaskCenterCJC.getInstance().getYYDrivingRecords()) {
            if (drivingRecord1.getId().equals(drivingRecord.getId())) {
                dispatchList = drivingRecord1.getDispatches();
                break;
            }
        }

        // An empty list, whether the record is gone or has no dispatches left, closes this screen.
        if (dispatchList.isEmpty())
            getActivity().onBackPressed();
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

    @Override
    public void onRejectForChange(Dispatch dispatch) {
        // Only dispatches of this record trigger a redraw; the state itself is not changed here.
        if(dispatch.getDrivingRecordId().equals(drivingRecord.getId())) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts dp to pixels using the screen density; the cast truncates, so 10 dp at density 1.5
     * gives 15 and 3 dp gives 4 (4.5 truncated).
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads dispatchList on every call instead of holding a copy, so it always shows the field's
     * current list.
     */
    class MyAdapter extends BaseSwipeListAdapter {
        Context context;

        public MyAdapter() {
        }

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ContentViewWrapper getViewAndReusable (int position, View convertView, ViewGroup parent) {
            // reUseable is false only for a freshly inflated row and is passed to
            // ContentViewWrapper with the view.
            boolean reUseable = true;
            ViewHolder holder;
            if(convertView == null) {
                convertView = View.inflate(context, R.layout.travel_item2, null);
                holder = new ViewHolder(convertView);
                reUseable = false;
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Dispatch dispatch = dispatchList.get(position);
            TravelOrder travelOrder = dispatch.getOrderInfo();

            holder.fromLocal.setText(travelOrder.getFcName() + "." + travelOrder.getFromLocale());
            holder.toLocal.setText(travelOrder.getTcName() + "." + travelOrder.getToLocale());
            holder.planTime.setText(DateFormatUtil.formatPlanTime(travelOrder.getPlanTime()));
            // For CJC the three carry icons are shown; the header shows the passenger count for
            // carpools and "包车" otherwise. CarryInfo must be JSON; a flag missing from it counts
            // as not carried.
            if (travelOrder.getType() == ServiceTypes.ServiceType.CJC.getValue()) {

                holder.kid.setVisibility(View.VISIBLE);
                holder.pet.setVisibility(View.VISIBLE);
                holder.luggage.setVisibility(View.VISIBLE);
                if (travelOrder.getIsCarpool()) {
                    holder.travelType.setText(" (" + travelOrder.getHasPassenger() + "人)");
                } else {
                    holder.travelType.setText(" (包车)");
                }

                // Throws if CarryInfo is not JSON; a null CarryInfo makes carryInfo null and the
                // next line throws.
                com.alibaba.fastjson.JSONObject carryInfo = JSON.parseObject(travelOrder.getCarryInfo());

                // Each icon is set for both values of its flag, so a recycled row never keeps the
                // image of another order.
                if (carryInfo.getBooleanValue("kid")) {
                    holder.kid.setImageResource(R.drawable.kid);
                } else {
                    holder.kid.setImageResource(R.drawable.kid_gray);
                }

                if (carryInfo.getBooleanValue("pet")) {
                    holder.pet.setImageResource(R.drawable.pet);
                } else {
                    holder.pet.setImageResource(R.drawable.pet_gray);
                }

                if (carryInfo.getBooleanValue("luggage")) {
                    holder.luggage.setImageResource(R.drawable.luggage);
                } else {
                    holder.luggage.setImageResource(R.drawable.luggage_gray);
                }

            }

            // Freight rows hide the three icons and show a fixed type label; other types set
            // neither icons nor label.
            if (travelOrder.getType() == ServiceTypes.ServiceType.CJHY.getValue()) {

                holder.kid.setVisibility(View.GONE);
                holder.pet.setVisibility(View.GONE);
                holder.luggage.setVisibility(View.GONE);

                holder.travelType.setText(" (货运单)");

            }

            // Both branches set a colour, so a recycled row never keeps a grey background; a
            // REASSIGNMENT dispatch shows the disabled colour.
            if(dispatch.getState() == DispatchState.REASSIGNMENT) {
                convertView.setBackgroundColor(getResources().getColor(R.color.res_disabled));
            }else {
                convertView.setBackgroundColor(getResources().getColor(R.color.res_white));
            }

            return new ContentViewWrapper(convertView, reUseable);
        }

        @Override
        public int getCount() {
            return dispatchList.size();
        }

        @Override
        public Object getItem(int i) {
            return dispatchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, so it does not follow a dispatch when rows are
            // removed.
            return i;
        }
    }

    static class ViewHolder {

        TextView fromLocal;
        TextView toLocal;
        TextView planTime;
        TextView travelType;
        ImageView kid;
        ImageView pet;
        ImageView luggage;

        /**
         * Finds the row's views once and stores itself as the view's tag, which getViewAndReusable
         * reads back for recycled rows.
         */
        public ViewHolder(View itemView) {
            fromLocal = (TextView) itemView.findViewById(R.id.start_point_text);
            toLocal = (TextView) itemView.findViewById(R.id.end_point_text);
            planTime = (TextView) itemView.findViewById(R.id.date);
            travelType = (TextView) itemView.findViewById(R.id.travel_type);
            kid = (ImageView) itemView.findViewById(R.id.kid);
            pet = (ImageView) itemView.findViewById(R.id.pet);
            luggage = (ImageView) itemView.findViewById(R.id.luggage);
            itemView.setTag(this);
        }
    }
}
