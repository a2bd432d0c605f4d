/*
 * Shows a list of travel orders under a header that describes the first YY driving record held by
 * TaskCenterCQPC. onCreateView inflates the layout into rootView and wires it through initView and
 * initData. onActivityCreated then attaches rootView as the content view and sets up the title
 * bar. When the base fragment calls obtainData, the refresh layout begins loading more. Through
 * the delegate registered in initView, that calls onBGARefreshLayoutBeginLoadingMore and then
 * loadTravelOrder, which builds request parameters from the paging state, the serviceAreaIds
 * argument and the record's plan time.
 */
package com.bellevik.driver.module.cqpc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bellevik.driver.R;
import com.bellevik.driver.module.cqpc.adapter.CqpcTravelOrderAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.utils.DateFormatUtil;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.pageable.Pageable;
import com.jalvivik.aframework.base.fragment.ProgressTitleFragmentEx;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FindTravelFragment extends ProgressTitleFragmentEx implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * First entry of TaskCenterCQPC's YY driving records, or null when that list is empty. It is
     * set once by initData and read by loadTravelOrder for the date parameter.
     */
    DrivingRecord yyDrivingRecord = null;
    /**
     * Paging state, serialized with fastjson into the pageable request parameter.
     */
    Pageable pageable = new Pageable();

    View recordDesLayout;
    TextView recordDesTv;
    TextView recordServiceAreaTv;

    BGARefreshLayout mRefreshLayout;
    RecyclerView travelOrderRv;
    private CqpcTravelOrderAdapter adapter;
    View noDataView;

    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent so it can be passed to setContentView in onActivityCreated.
        // initView and initData must run after this line because they look up views inside it.
        rootView = inflater.inflate(R.layout.fragment_city_carpool_find_travel,
                null);
        initView();
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view built in onCreateView is installed here, before initTitleBar uses the inherited
        // titlebar field.
        setContentView(rootView);
        initTitleBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void obtainData() {
        super.obtainData();
        // Loading is marked as successful before the list load starts. beginLoadingMore then calls
        // back into onBGARefreshLayoutBeginLoadingMore.
        loadOver(true);
        mRefreshLayout.beginLoadingMore();
    }

    @Override
    public void loadOver(boolean isSuccess) {
        super.loadOver(isSuccess);
    }

    /**
     * Pull-down refresh has no action; only load-more runs loadTravelOrder.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadTravelOrder();
        // Returning true tells the refresh layout that this load-more request was taken up.
        return true;
    }


    private void initTitleBar() {
        titlebar.setTitleText("顺路乘客", -1, 0);
        titlebar.setLeftVisibility(View.VISIBLE);
        titlebar.setLeftImageResource(R.drawable.title_bar_left_arrows);
        titlebar.setOnButtonClickListener(new Titlebar.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The back arrow hands off to the activity's normal back handling.
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }



    private void initView() {
        recordDesLayout = rootView.findViewById(R.id.recordDesLayout);
        recordDesTv = (TextView) rootView.findViewById(R.id.recordDesTv);
        recordServiceAreaTv = (TextView) rootView.findViewById(R.id.recordServiceAreaTv);
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refreshLayout);

        // The placeholder starts hidden and becomes the refresh layout's custom header;
        // showNoDataView toggles it based on the adapter's contents.
        noDataView = View.inflate(getContext(), R.layout.view_no_data, null);
        noDataView.setVisibility(View.GONE);

        mRefreshLayout.setCustomHeaderView(noDataView, false);
        mRefreshLayout.setDelegate(this);
        // The second argument, true, enables the load-more footer that obtainData triggers.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));

        travelOrderRv = (RecyclerView) rootView.findViewById(R.id.travelOrderRv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        adapter = new CqpcTravelOrderAdapter(travelOrderRv);
        travelOrderRv.setAdapter(adapter);
    }

    private void initData() {
        // An empty record list yields null, which hides the record header below.
        yyDrivingRecord =  TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty() ? null : TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0);
        if (yyDrivingRecord != null) {
            recordDesLayout.setVisibility(View.VISIBLE);
            // The plan time is formatted by DateFormatUtil and followed by a fixed departure
            // label.
            recordDesTv.setText(DateFormatUtil.formatPlanTime(yyDrivingRecord.getPlanTime()) + " 出发") ;
            recordServiceAreaTv.setText(yyDrivingRecord.getFcName());
        } else {
            recordDesLayout.setVisibility(View.GONE);
        }
    }


    private void loadTravelOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("pageable", JSON.toJSONString(pageable));
        String serviceAreaIds = getArguments().getString("serviceAreaIds");
        // The service-area filter is added only when the argument is non-blank. The date is added
        // only together with it, and only when the record has a non-blank plan time. For example,
        // a blank serviceAreaIds leaves only pageable in the map.
        if (!StringUtil.isBlank(serviceAreaIds)) {
            params.put("serviceAreaIds", serviceAreaIds);
            if (yyDrivingRecord != null && !StringUtil.isBlank(yyDrivingRecord.getPlanTime())) {
                params.put("date", yyDrivingRecord.getPlanTime());
            }
        }
    }

    private void showNoDataView() {
        // Empty adapter data shows the placeholder; any rows hide it again.
        if (adapter.getData().isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }
}
