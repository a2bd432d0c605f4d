/*
 * Shows the driver's unfinished dispatches as a horizontal strip of order heads above one shared
 * detail panel for the selected order. The data comes from TaskCenterCQPC's unfinished driving
 * record. updateAllOrder rebuilds the strip and selects the first entry. Selecting an order sets
 * TaskCenterCQPC's current dispatch, expands only that head and fills the panel through
 * setTravelOrderData. Later dispatch updates refill the panel in place. The call, detail and
 * cancel buttons act on TaskCenterCQPC's current dispatch rather than on this view's own data. A
 * registered ViewExecuteTravelOrderInterface hears of each selection made through
 * selectTravelOrder, including the one that updateAllOrder triggers.
 */
package com.bellevik.driver.module.cqpc.view;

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
import com.bellevik.driver.module.cqpc.adapter.CqpcExecuteTravelOrderAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.driver.utils.PayStateFormatUtil;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.ExecuteState;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewCqpcExecuteTravelOrder extends LinearLayout implements View.OnClickListener, BGAOnRVItemClickListener {
    /**
     * Optional listener. When it is null, selections are simply not reported.
     */
    private ViewExecuteTravelOrderInterface anInterface;
    private CqpcExecuteTravelOrderAdapter          adapter;

    /**
     * True while the strip and the detail panel are folded away. Only foldBtn toggles it.
     */
    boolean foldState = false;

    RecyclerView travelOrderRv;
    View foldBtn;

    View detailLayout;
    TextView        travelOrderDesTv;
    TextView fromLocaleTv;
    TextView toLocaleTv;
    TextView priceTv;
    //支付状态
    TextView payStateTv;

    TextView        cancelBtn;
    TextView        travelOrderDetailBtn;
    TextView        callToPassengerBtn;

    //乘客携带信息
    ImageView kidImg;
    ImageView luggageImg;
    ImageView petImg;

    /**
     * Called after TaskCenterCQPC's current dispatch has been set to the chosen one.
     */
    public interface ViewExecuteTravelOrderInterface {
        void onSelectChange(Dispatch dispatch);
    }

    public void setViewExecuteTravelOrderListener(ViewExecuteTravelOrderInterface anInterface){
        this.anInterface = anInterface;
    }

    public ViewCqpcExecuteTravelOrder(Context context) {
        // Inflates nothing. Only the attrs constructor builds the layout and binds the views that
        // the methods below use.
        super(context);
    }

    public ViewCqpcExecuteTravelOrder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this view first, because initView looks its children up by id.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_city_carpool_execute_travel_order, this, true);
        initView();
    }

    public ViewCqpcExecuteTravelOrder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(){
        travelOrderRv = (RecyclerView)findViewById(R.id.travelOrderRv);
        foldBtn = findViewById(R.id.foldBtn);
        detailLayout = findViewById(R.id.detailLayout);
        travelOrderDesTv = (TextView)findViewById(R.id.travelOrderDesTv);
        fromLocaleTv = (TextView)findViewById(R.id.fromLocaleTv);
        toLocaleTv = (TextView)findViewById(R.id.toLocaleTv);
        priceTv = (TextView)findViewById(R.id.priceTv);
        payStateTv = (TextView)findViewById(R.id.payStateTv);

        cancelBtn = (TextView)findViewById(R.id.cancelBtn);
        travelOrderDetailBtn = (TextView)findViewById(R.id.travelOrderDetailBtn);
        callToPassengerBtn = (TextView)findViewById(R.id.callToPassengerBtn);

        kidImg = (ImageView) findViewById(R.id.kidImg);
        luggageImg = (ImageView) findViewById(R.id.luggageImg);
        petImg = (ImageView) findViewById(R.id.petImg);

        foldBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        travelOrderDetailBtn.setOnClickListener(this);
        callToPassengerBtn.setOnClickListener(this);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        // The adapter holds the head list, and this view reads and changes it through getData.
        adapter = new CqpcExecuteTravelOrderAdapter(travelOrderRv);
        travelOrderRv.setAdapter(adapter);
        adapter.setOnRVItemClickListener(this);

    }

    public void updateAllOrder(){
        // Rebuilds every head from the record, replacing any heads added earlier through addOrder.
        List<Dispatch> dispatches = TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches();
        adapter.setData(formatTravelOrder(dispatches));
        // An empty record leaves no selection, and setPageView then hides both the panel and the
        // fold button.
        if (!adapter.getData().isEmpty()) {
            selectTravelOrder(adapter.getData().get(0).getOrderId());
        }
        setPageView();
    }

    public void addOrder(List<TravelOrderHeadModel> headModels) {
        // Appends heads without touching the selection or the panel.
        adapter.addMoreData(headModels);
        setPageView();
    }

    public void addOrder(TravelOrderHeadModel headModel) {
        adapter.addLastItem(headModel);
        setPageView();
    }

    public void removeOrder(TravelOrderHeadModel headModel) {
        adapter.removeItem(headModel);
        setPageView();
    }

    private List<TravelOrderHeadModel> formatTravelOrder(List<Dispatch> dispatches) {
        List<TravelOrderHeadModel> headModels = new ArrayList<>();
        // Makes one head per dispatch, in the record's order.
        for (Dispatch dispatch : dispatches) {
            headModels.add(new TravelOrderHeadModel(dispatch));
        }
        return headModels;
    }


    /**
     * Selection changes only when the id matches a dispatch in the record; an unknown id leaves
     * the current dispatch unchanged. A registered listener is told of the new selection.
     */
    public void selectTravelOrder(String orderId){
        for (Dispatch dispatch : TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord().getDispatches()) {
            // orderId must not be null, because equals is called on it.
            if (orderId.equals(dispatch.getOrderId())) {
                TaskCenterCQPC.getInstance().setCurrentDispatch(dispatch);
                // Passing false expands this head and shows its details.
                changeTravelOrder(orderId, false);
                if (anInterface != null) {
                    anInterface.onSelectChange(dispatch);
                }
                break;
            }
        }
    }

    /**
     * 更新调度对应的订单
     * @param dispatch
     */
    public void updateTravelOrder(Dispatch dispatch){
        // Matches by order id; without a match nothing changes. On a match, the head is not
        // redrawn. Only the shared panel is refilled from this dispatch, and it is hidden if that
        // head is collapsed.
        for (TravelOrderHeadModel headModel : adapter.getData()) {
            if (headModel.getOrderId().equals(dispatch.getOrderId())) {
                headModel.setDispatch(dispatch);
                setTravelOrderData(headModel);

                break;
            }
        }
    }

    public void updateCurrentTravelOrder(){
        for (TravelOrderHeadModel headModel : adapter.getData()) {
            // With no current dispatch, the loop exits at once and nothing is refreshed.
            if (TaskCenterCQPC.getInstance().getCurrentDispatch() == null) {
                break;
            }
            if (headModel.getOrderId().equals(TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderId())) {
                headModel.setDispatch(TaskCenterCQPC.getInstance().getCurrentDispatch());
                setTravelOrderData(headModel);

                break;
            }
        }
    }

    /**
     * 切换当前的订单
     * @param orderId
     * @param onlyShowHead
     */
    private void changeTravelOrder(String orderId, boolean onlyShowHead) {
        // Collapses every head first, so at most the chosen one stays expanded. Example: with
        // heads A, B and C, choosing B with false leaves A and C collapsed, B expanded and the
        // panel showing B.
        for (int i = 0; i < adapter.getData().size(); i++) {
            TravelOrderHeadModel headModel = adapter.getData().get(i);
            headModel.setOnlyShowHead(true);

            if (orderId.equals(headModel.getOrderId())) {
                headModel.setOnlyShowHead(onlyShowHead);
                setTravelOrderData(headModel);
            }
        }
        // Redraws the strip so each head shows its new collapsed flag.
        adapter.notifyDataSetChanged();
    }

    private void setTravelOrderData(TravelOrderHeadModel headModel) {
        Dispatch dispatch = headModel.getDispatch();
        // A head without a dispatch, or a dispatch without order info, leaves the panel as it is.
        if (dispatch == null) {
            return;
        }

        TravelOrder travelOrder = dispatch.getOrderInfo();
        if (travelOrder != null) {
            // The panel's visibility follows the head's collapsed flag.
            if (headModel.isOnlyShowHead()) {
                detailLayout.setVisibility(GONE);
            } else {
                detailLayout.setVisibility(VISIBLE);
            }

            travelOrderDesTv.setText(DateFormatUtil.formatPlanTime(travelOrder.getPlanTime()));
            // The carry info is JSON whose luggage, pet and kid fields are read as booleans; each
            // icon starts grey and becomes coloured when its field is true, so blank carry info or
            // a missing field leaves it grey.
            JSONObject carryObj = StringUtil.isBlank(travelOrder.getCarryInfo()) ? new JSONObject() : JSON.parseObject(travelOrder.getCarryInfo());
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
            fromLocaleTv.setText(travelOrder.getFromLocale());
            toLocaleTv.setText(travelOrder.getToLocale());
            // Rounds half up to two places and then prints a double, so 12.345 reads ￥12.35 and
            // 12.50 reads ￥12.5.
            priceTv.setText("￥"+travelOrder.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            payStateTv.setText(PayStateFormatUtil.getFormatString(travelOrder.getPayState()));

            // Cancelling stays enabled up to and including ARRIVE_FROM_LOCAL. Any later execute
            // state greys the button out.
            if (dispatch.getExecuteState() > ExecuteState.ARRIVE_FROM_LOCAL){
                cancelBtn.setEnabled(false);
                cancelBtn.setTextColor(getContext().getResources().getColor(R.color.res_grey));
            }else{
                cancelBtn.setEnabled(true);
                cancelBtn.setTextColor(getContext().getResources().getColor(R.color.res_text_primary));
            }
        }
    }

    /**
     * 设置布局组件的显示状态
     */
    private void setPageView() {
        // With data present, only the fold button is shown here. The panel's visibility is left to
        // setTravelOrderData and to folding.
        if (adapter.getData().isEmpty()) {
            detailLayout.setVisibility(GONE);
            foldBtn.setVisibility(GONE);
        } else {
            foldBtn.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                //取消订单
                TaskCenterCQPC.getInstance().cancelOrder(new TaskCenterCQPC.ExecuteListener() {
                    @Override
                    public void onReturn(int bizCode) {
                    }
                });
                break;
            case R.id.callToPassengerBtn:
                // Takes the phone number from the current dispatch's order. A blank number dials
                // nothing.
                String tel = TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo().getContactTel();
                if (!StringUtil.isBlank(tel)) {
                    CommonUtil.turnCall(getContext(), tel);
                }
                break;
            case R.id.foldBtn:
                // Unfolding shows both the strip and the panel, whatever the selected head's
                // collapsed flag is.
                foldState = !foldState;
                if (foldState) {
                    travelOrderRv.setVisibility(GONE);
                    detailLayout.setVisibility(GONE);
                }else {
                    travelOrderRv.setVisibility(VISIBLE);
                    detailLayout.setVisibility(VISIBLE);
                }
                break;
            case R.id.travelOrderDetailBtn:
                // The detail page opens only when the travel_detail menu entry exists.
                if (MenuUtil.getMenuBySubName("travel_detail") == null) {
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("travelOrderId", TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo().getId());
                params.put("orderServiceType", TaskCenterCQPC.getInstance().getCurrentDispatch().getOrderInfo().getType() + "");

                // The page URL is the configured domain plus the menu entry's trimmed path, with
                // the order id and its service type added as parameters.
                String url = StringUtil.urlAddParams(
                        BaseSettings.getInstance().getDomainUrl() + MenuUtil.getMenuBySubName("travel_detail").getUrl().trim(),
                        params);

                // The page is started from the current activity, not from this view's context.
                Intent intent = new Intent(MyActivityManager.getInstance().currentActivity(), HybridActivity.class);
                intent.putExtra("url", url);
                MyActivityManager.getInstance().currentActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        TravelOrderHeadModel headModel = adapter.getData().get(position);

        if (headModel != null) {
            // Only a collapsed head changes the selection. Tapping the head that is already
            // expanded does nothing.
            if (headModel.isOnlyShowHead()) {
                //修改选中的订单
                selectTravelOrder(headModel.getOrderId());
            }
        }
    }
}
