/*
 * Hosts the driver's unfinished orders as a horizontal list of cards, with one shared detail area
 * below the list. The list is built from TaskCenterCJC's unfinished driving record. Selecting a
 * card makes its dispatch the task center's current dispatch, collapses every other card and fills
 * the detail area from the selected card. The buttons always act on the task center's current
 * dispatch, not on a card position: fold/unfold, request reassignment, open the order detail page
 * and call the customer. Only the (Context, AttributeSet) constructor inflates the layout and
 * finds the views. The view must be created that way, as from XML, before any other method is
 * used.
 */
package com.bellevik.driver.module.cjc.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.R;
import com.bellevik.driver.model.TravelOrderHeadModel;
import com.bellevik.driver.module.cjc.adapter.CjcExecuteTravelOrderAdapter;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.driver.utils.PayStateFormatUtil;
import com.bellevik.driver.view.ReassignmentDialog;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.OrderSourceType;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.widget.alert.AlertView;
import com.jalvivik.aframework.widget.alert.OnItemClickListener;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCjcExecuteTravelOrder extends LinearLayout implements View.OnClickListener, BGAOnRVItemClickListener {

    private ViewExecuteTravelOrderInterface anInterface;

    public interface ViewExecuteTravelOrderInterface {
        void onSelectChange(Dispatch dispatch);
    }

    public void setViewExecuteTravelOrderListener(ViewExecuteTravelOrderInterface anInterface) {
        this.anInterface = anInterface;
    }

    private CjcExecuteTravelOrderAdapter adapter;
    RecyclerView travelOrderRv;
    View foldBtn;
    View detailLayout;
    TextView travelOrderDesTv;
    TextView fromLocaleTv;
    TextView toLocaleTv;
    TextView priceTv;
    TextView payStateTv;
    TextView requestForChangeBtn;
    TextView travelOrderDetailBtn;
    TextView callToPassengerBtn;
    ImageView kidImg, luggageImg, petImg, sourceImg;

    /**
     * Is true while the fold button has hidden both the list and the detail area.
     * selectTravelOrder resets it to false.
     */
    boolean foldState = false;

    public ViewCjcExecuteTravelOrder(Context context) {
        super(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this
     * LinearLayout. initView must run after the inflate, because findViewById looks up those
     * children.
     */
    public ViewCjcExecuteTravelOrder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_cjc_execute_travel_order, this,true);
        initView();
    }

    public ViewCjcExecuteTravelOrder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses a horizontal layout manager so the cards scroll sideways. Item taps are sent to
     * onRVItemClick, which handles selection.
     */
    private void initView() {
        travelOrderRv = (RecyclerView) findViewById(R.id.travelOrderRv);
        foldBtn = findViewById(R.id.foldBtn);
        detailLayout = findViewById(R.id.detailLayout);
        travelOrderDesTv = (TextView) findViewById(R.id.travelOrderDesTv);
        fromLocaleTv = (TextView) findViewById(R.id.fromLocaleTv);
        toLocaleTv = (TextView) findViewById(R.id.toLocaleTv);
        priceTv = (TextView) findViewById(R.id.priceTv);
        payStateTv = (TextView) findViewById(R.id.payStateTv);
        requestForChangeBtn = (TextView) findViewById(R.id.requestForChangeBtn);
        travelOrderDetailBtn = (TextView) findViewById(R.id.travelOrderDetailBtn);
        callToPassengerBtn = (TextView) findViewById(R.id.callToPassengerBtn);
        kidImg = (ImageView) findViewById(R.id.kidImg);
        luggageImg = (ImageView) findViewById(R.id.luggageImg);
        petImg = (ImageView) findViewById(R.id.petImg);
        sourceImg = (ImageView) findViewById(R.id.sourceImg);

        foldBtn.setOnClickListener(this);
        requestForChangeBtn.setOnClickListener(this);
        travelOrderDetailBtn.setOnClickListener(this);
        callToPassengerBtn.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        adapter = new CjcExecuteTravelOrderAdapter(travelOrderRv);
        travelOrderRv.setAdapter(adapter);
        adapter.setOnRVItemClickListener(this);
    }

    /**
     * 更新所有订单
     */
    public void updateAllOrder() {
        // Rebuilds every card from the task center's dispatches and selects the first card. When
        // the list is empty, nothing is selected, and setPageView then hides the detail area and
        // the fold button.
        adapter.setData(formatTravelOrder(TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches()));
        if (!adapter.getData().isEmpty())
            selectTravelOrder(adapter.getData().get(0).getOrderId());
        setPageView();
    }

    /**
     * 在当前维护的行程列表中新增了若干订单
     *
     * @param orderHeadModels
     */
    public void addOrder(List<TravelOrderHeadModel> orderHeadModels) {
        // Appends the cards as they are. Selection, the current dispatch and the detail area stay
        // unchanged.
        adapter.addMoreData(orderHeadModels);
        setPageView();
    }

    /**
     * 在当前维护的行程列表中新增了一个订单
     *
     * @param headModel
     */
    public void addOrder(TravelOrderHeadModel headModel) {
        adapter.addLastItem(headModel);
        setPageView();
    }

    /**
     * 移除订单
     *
     * @param headModel
     */
    public void removeOrder(TravelOrderHeadModel headModel) {
        // The card is removed only from the adapter. When it was the last card, setPageView hides
        // the detail area and the fold button.
        adapter.removeItem(headModel);
        setPageView();
    }

    /**
     * 格式化数据
     *
     * @param dispatches
     * @return
     */
    private List<TravelOrderHeadModel> formatTravelOrder(List<Dispatch> dispatches) {
        // Wraps each dispatch in its own card, one to one and in the same order.
        List<TravelOrderHeadModel> modelList = new ArrayList<>();
        for (Dispatch dispatch : dispatches) {
            modelList.add(new TravelOrderHeadModel(dispatch));
        }
        return modelList;
    }


    /**
     * 选择要操作的订单
     *
     * @param orderId
     */
    public void selectTravelOrder(String orderId) {
        // The id is looked up in the task center's record, not in the adapter list. On a match,
        // the current dispatch is set and that card is expanded. With no match, the current
        // dispatch and the cards stay unchanged. orderId must be non-null.
        for (Dispatch dispatch : TaskCenterCJC.getInstance().getUnfinishedDrivingRecord().getDispatches()) {
            if (orderId.equals(dispatch.getOrderId())) {
                TaskCenterCJC.getInstance().setCurrentDispatch(dispatch);
                changeTravelOrder(orderId, false);
                break;
            }
        }
        // Runs whether or not a match was found, so selecting always unfolds the list and the
        // detail area.
        foldState = false;
        travelOrderRv.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 有获取了详细的订单信息，更新这个订单的部分信息
     *
     * @param dispatch
     */
    public void updateTravelOrder(Dispatch dispatch) {
        // Replaces the stored dispatch of the matching card and redraws only that card; the
        // detail area is redrawn only for the selected (expanded) card, and ids missing from the
        // list are ignored.
        for (int i = 0; i < adapter.getData().size(); i++) {
            TravelOrderHeadModel order = adapter.getData().get(i);
            if (order.getOrderId().equals(dispatch.getOrderId())) {
                order.setDispatch(dispatch);
                if (!order.isOnlyShowHead()) {
                    setTravelOrderData(order);
                }
                adapter.notifyItemChangedWrapper(i);
                break;
            }
        }
    }

    /**
     * Unlike updateTravelOrder, this redraws the detail area even when the card is collapsed. With
     * no current dispatch, nothing changes. It runs after a reassignment request returns 0.
     */
    public void updateCurrentTravelOrder() {
        for (int i = 0; i < adapter.getData().size(); i++) {
            TravelOrderHeadModel order = adapter.getData().get(i);
            if (TaskCenterCJC.getInstance().getCurrentDispatch() == null) {
                break;
            }
            if (order.getOrderId().equals(TaskCenterCJC.getInstance().getCurrentDispatch().getOrderId())) {
                order.setDispatch(TaskCenterCJC.getInstance().getCurrentDispatch());
                setTravelOrderData(order);
                adapter.notifyItemChangedWrapper(i);
                break;
            }
        }
    }

    /**
     * 将别的订单都收起来，只展开选中的项目
     *
     * @param orderId
     * @param onlyShowHead
     */
    private void changeTravelOrder(String orderId, boolean onlyShowHead) {
        // First marks every card as collapsed, then gives only the matching card the requested
        // flag. With false, exactly one card stays expanded when order ids are unique. If ids
        // repeat, each match is expanded and the detail area shows the last one.
        // notifyDataSetChanged rebinds all cards, because every card's flag may have changed.
        for (int i = 0; i < adapter.getData().size(); i++) {
            TravelOrderHeadModel order = adapter.getData().get(i);
            order.setOnlyShowHead(true);
            if (orderId.equals(order.getOrderId())) {
                order.setOnlyShowHead(onlyShowHead);
                setTravelOrderData(order);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one detail area exists, so it always shows the card passed most recently. A null
     * dispatch or null order info leaves it as it was.
     */
    private void setTravelOrderData(TravelOrderHeadModel order) {
        Dispatch dispatch = order.getDispatch();
        if (dispatch != null) {
            if(dispatch.getOrderInfo() != null){
                TravelOrder travelOrder = dispatch.getOrderInfo();
                if (order.isOnlyShowHead()) {
                    detailLayout.setVisibility(View.GONE);
                } else {
                    detailLayout.setVisibility(View.VISIBLE);
                }
                // A source that matches none of the three cases keeps the icon from the previously
                // shown order.
                switch (travelOrder.getSource()) {
                    case OrderSourceType.FROM_APP:
                        sourceImg.setImageResource(R.drawable.app);
                        break;
                    case OrderSourceType.FROM_WX:
                        sourceImg.setImageResource(R.drawable.weixing);
                        break;
                    case OrderSourceType.FROM_SYSTEM:
                        sourceImg.setImageResource(R.drawable.xitong);
                        break;
                }

                // Adds a boarding label to the planned time. CONFIRM_ON_BOARD and ARRIVE_TO_LOCAL
                // count as boarded and use the assistant text colour. Every other execute state
                // counts as not boarded.
                String desStr = DateFormatUtil.formatPlanTime(travelOrder.getPlanTime());
                switch (dispatch.getExecuteState()) {
                    case ExecuteState.CONFIRM_ON_BOARD:
                    case ExecuteState.ARRIVE_TO_LOCAL:
                        desStr += "  已上车";
                        travelOrderDesTv.setTextColor(getResources().getColor(R.color.res_text_assistant));
                        break;
                    default:
                        travelOrderDesTv.setTextColor(getResources().getColor(R.color.res_assistant));
                        desStr += "  未上车";
                        break;
                }
                travelOrderDesTv.setText(desStr);

                //行李，宠物，儿童等信息
                if(travelOrder.getType() == ServiceTypes.ServiceType.CJC.getValue()){
                    // Only CJC orders show the three carry icons. Every other order type hides
                    // them.
                    luggageImg.setVisibility(View.VISIBLE);
                    petImg.setVisibility(View.VISIBLE);
                    kidImg.setVisibility(View.VISIBLE);
                    // With blank carry info the three icons show grey, whatever they showed for
                    // the order before. A flag missing from the carry info counts as not carried.
                    if (!StringUtil.isBlank(travelOrder.getCarryInfo())) {
                        // Each icon is first reset to grey, then turned coloured if its flag is
                        // true. For {"luggage":true,"pet":false}, luggage is coloured while pet
                        // and kid are grey.
                        JSONObject carryObj = JSON.parseObject(travelOrder.getCarryInfo());
                        luggageImg.setImageResource(R.drawable.luggage_gray);
                        if (carryObj.getBooleanValue("luggage")) {
                            luggageImg.setImageResource(R.drawable.luggage);
                        }
                        petImg.setImageResource(R.drawable.pet_gray);
                        if (carryObj.getBooleanValue("pet")) {
                            petImg.setImageResource(R.drawable.pet);
                        }
                        kidImg.setImageResource(R.drawable.kid_gray);
                        if (carryObj.getBooleanValue("kid")) {
                            kidImg.setImageResource(R.drawable.kid);
                        }
                    } else {
                        luggageImg.setImageResource(R.drawable.luggage_gray);
                        petImg.setImageResource(R.drawable.pet_gray);
                        kidImg.setImageResource(R.drawable.kid_gray);
                    }
                }else{
                    luggageImg.setVisibility(View.GONE);
                    petImg.setVisibility(View.GONE);
                    kidImg.setVisibility(View.GONE);
                }

                //姓名，位置和费用等信息
                fromLocaleTv.setText(travelOrder.getFcName() + travelOrder.getFromLocale());
                toLocaleTv.setText(travelOrder.getTcName() + travelOrder.getToLocale());
                // Rounds half up to 2 places, then converts to double, so trailing zeros drop:
                // 12.345 shows "￥12.35" and 12.50 shows "￥12.5".
                priceTv.setText("￥" + travelOrder.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                payStateTv.setText(PayStateFormatUtil.getFormatString(travelOrder.getPayState()));

                // The change button is enabled only up to CONFIRM_ON_BOARD and only when no
                // reassignment is pending. At CONFIRM_ON_BOARD itself it is enabled, but the click
                // handler answers with a warning.
                if (dispatch.getExecuteState() <= ExecuteState.CONFIRM_ON_BOARD && dispatch.getState() != DispatchState.REASSIGNMENT) {
                    requestForChangeBtn.setEnabled(true);
                    requestForChangeBtn.setTextColor(getContext().getResources().getColor(R.color.res_text_primary));
                } else {
                    requestForChangeBtn.setEnabled(false);
                    requestForChangeBtn.setTextColor(getContext().getResources().getColor(R.color.res_grey));
                }
            }
        }
    }

    /**
     * 设置不同页面效果
     */
    private void setPageView() {
        // Only the empty case changes the detail area. A non-empty list shows the fold button but
        // leaves showing the detail to selectTravelOrder and the fold toggle.
        if (adapter.getData().isEmpty()) {
            /*没有数据的时候*/
            detailLayout.setVisibility(View.GONE); // 下方详情隐藏
            foldBtn.setVisibility(View.GONE); // 切换显示、隐藏按钮隐藏
        } else {
            /*有数据*/
            foldBtn.setVisibility(View.VISIBLE); // 切换显示、隐藏按钮显示
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.foldBtn: {
                // The list and the detail area are hidden and shown together. Unfolding always
                // shows the detail area, whatever the selected card's flag is.
                foldState = !foldState;
                if (foldState) {
                    travelOrderRv.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.GONE);
                } else {
                    travelOrderRv.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.requestForChangeBtn: {
                //checkSelected方法需要在执行操作之前做一次检验
                if (TaskCenterCJC.getInstance().checkSelected()) {
                    // A pending reassignment or a confirmed boarding blocks the request before the
                    // dialog opens.
                    if (TaskCenterCJC.getInstance().getCurrentDispatch().getState() == DispatchState.REASSIGNMENT) {
                        ToastyUtil.showWarning("当前行程正在提交改派中,请联系管理员审核！");
                        return;
                    }
                    if (TaskCenterCJC.getInstance().getCurrentDispatch().getExecuteState() == ExecuteState.CONFIRM_ON_BOARD) {
                        ToastyUtil.showWarning("订单已上车不能改派");
                        return;
                    }
                    /*获取当前订单*/
                    final String oid = TaskCenterCJC.getInstance().getCurrentDispatch().getId();
                    final ReassignmentDialog reassignmentDialog = new ReassignmentDialog(getContext());
                    reassignmentDialog.show();
                    reassignmentDialog.setAffirmListener(new ReassignmentDialog.AffirmListener() {
                        @Override
                        public void doAffirm(String reason) {
                            if (!TaskCenterCJC.getInstance().getCurrentDispatch().getId().equals(oid)) {
                                ToastyUtil.showWarning("订单已变更");
                                reassignmentDialog.dismiss();
                            } else {
                                // An empty reason keeps the dialog open so a reason can still be
                                // chosen.
                                if (StringUtil.IsEmptyOrNullString(reason)) {
                                    ToastyUtil.showWarning("请选择改派原因");
                                } else {
                                    TaskCenterCJC.getInstance().requestForChange(reason, new TaskCenterCJC.ExecuteListener() {
                                        @Override
                                        public void onReturn(int returnState) {
                                            // A return of 0 refreshes only the current card. A
                                            // return of -1 reloads all tasks and then rebuilds the
                                            // whole list, whether or not the reload succeeded. Any
                                            // other value changes nothing here.
                                            if (returnState == 0) {
                                                // 更新当前订单
                                                updateCurrentTravelOrder();
                                            }
                                            if (returnState == -1) {
                                                TaskCenterCJC.getInstance().loadAllTask(new TaskCenterCJC.LoadAllTaskListener() {
                                                    @Override
                                                    public void onReturn(boolean success) {
                                                        updateAllOrder();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for its result.
                                    reassignmentDialog.dismiss();
                                }
                            }
                        }
                    });
                }
                break;
            }
            case R.id.travelOrderDetailBtn: {
                // Does nothing unless a "travel_detail" menu entry exists. The URL is the domain
                // URL plus the entry's trimmed URL, with the order id and service type added as
                // parameters, and it opens in HybridActivity from the current activity.
                if (MenuUtil.getMenuBySubName("travel_detail") != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("travelOrderId", TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo().getId());
                    params.put("orderServiceType", "" + TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo().getType());
                    String url = StringUtil.urlAddParams(BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("travel_detail").getUrl().trim(), params);
                    Intent i = new Intent(MyActivityManager.getInstance().currentActivity(), HybridActivity.class);
                    i.putExtra("url", url);
                    MyActivityManager.getInstance().currentActivity().startActivity(i);
                }
                break;
            }
            case R.id.callToPassengerBtn: {
                callToCustomer(TaskCenterCJC.getInstance().getCurrentDispatch().getOrderInfo());
                break;
            }
        }
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // Only a collapsed card triggers selection, so tapping the already expanded card does
        // nothing.
        TravelOrderHeadModel order = adapter.getData().get(position);
        if (order != null && order.isOnlyShowHead()) {
            selectTravelOrder(order.getOrderId());
        }
    }

    // 按订单类型拨打电话，货运单可选择发货人或收货人
    private void callToCustomer(final TravelOrder travelOrder) {
        // A blank contact number means no call and no sheet, even for a CJHY order that has a
        // receiver number. CJC orders dial directly. CJHY orders show an action sheet with one
        // entry, or with two when a receiver number exists. Orders of any other type do nothing.
        String contactTel = travelOrder.getContactTel();
        String []items;
        if (!StringUtil.isBlank(contactTel)) {
            if(travelOrder.getType() == ServiceTypes.ServiceType.CJC.getValue()){
                CommonUtil.turnCall(getContext(), contactTel);
            }
            if(travelOrder.getType() == ServiceTypes.ServiceType.CJHY.getValue()){
                String receiverContactTel = travelOrder.getReceiverTel();
                if(StringUtil.isBlank(receiverContactTel)){
                    items = new String[]{"拨打发货人号码"};
                }else{
                    items = new String[]{"拨打发货人号码", "拨打收货人号码"};
                }
                new AlertView.Builder().setContext(getContext())
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle("选择联系人")
                        .setMessage(null)
                        .setCancelText("取消")
                        .setOthers(items)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 dials the sender's contact number and position 1
                                // dials the receiver's. Position 1 exists only when a receiver
                                // number was present.
                                switch (position){
                                    case 0:{
                                        CommonUtil.turnCall(getContext(), travelOrder.getContactTel());
                                        break;
                                    }
                                    case 1:{
                                        CommonUtil.turnCall(getContext(), travelOrder.getReceiverTel());
                                        break;
                                    }

                                }
                        }})
                        .build()
                        .show();
            }

        }
    }
}
