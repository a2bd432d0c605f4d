/*
 * Shows a pull-to-refresh, paged list of travel orders the driver can take, filtered by the
 * service type of TaskCenterCQPC's unfinished driving record. The first page loads when the view
 * is built, on pull-down, and whenever TaskCenterCQPC reports that the unfinished task changed.
 * Pull-up asks for the next page using the pageable the server sent last. Paging state lives in
 * pageable and isCanLoadMore, which loadTravelOrder resets and both loaders update from each
 * successful response. Tapping an order's action button asks TaskCenterCQPC to attach that order
 * to the driver record, then reloads the first page.
 */
package com.bellevik.driver.module.cqpc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bellevik.driver.R;
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cqpc.adapter.CqpcTravelOrderAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.model.pageable.Pageable;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CqpcOrderListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        CqpcTravelOrderAdapter.ActionBtnClickInterface,
        TaskCenterCQPC.TaskCenterListener {

    View rootView;
    View noDataView;
    RecyclerView travelOrderRv;
    BGARefreshLayout mRefreshLayout;
    CqpcTravelOrderAdapter travelOrderAdapter;

    /**
     * Serialized to JSON in every request; after a successful response it holds the server's
     * pageable with its page number already moved on by one.
     */
    Pageable pageable;

    /**
     * Set to false when a page comes back shorter than the page size; every refresh request sets
     * it back to true.
     */
    boolean isCanLoadMore = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, before the view exists, and removed in onDestroy, so
        // onUnfinishedTaskChanged can reload the list while the fragment lives.
        TaskCenterCQPC.getInstance().addListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TaskCenterCQPC.getInstance().removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_city_carpool_order_list, null);
        initView();

        return rootView;
    }

    private void initView() {
        mRefreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this.getContext(), true));

        travelOrderRv = (RecyclerView) rootView.findViewById(R.id.travelOrderRv);

        // The no-data view is inflated hidden and set as the refresh layout's custom header;
        // nothing in this class makes it visible.
        noDataView = View.inflate(getContext(), R.layout.view_no_data, null);

        noDataView.setVisibility(View.GONE);
        mRefreshLayout.setCustomHeaderView(noDataView, false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        travelOrderAdapter = new CqpcTravelOrderAdapter(travelOrderRv);
        travelOrderAdapter.setOnActionBtnClickListener(this);

        travelOrderRv.setAdapter(travelOrderAdapter);

        // A fresh pageable must exist before loadTravelOrder sets its page number.
        pageable = new Pageable();

        loadTravelOrder();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Without an unfinished record, no request is sent and the refresh spinner is closed at
        // once.
        if (TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord() == null) {
            ToastyUtil.showWarning("请先发布行程");
            mRefreshLayout.endRefreshing();
        } else {
            loadTravelOrder();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Once a page has shown itself to be the last, no more pages are requested; the flag
        // tells the layout whether a load is running.
        if (isCanLoadMore) {
            loadMoreTravelOrder();
        }
        return isCanLoadMore;
    }

    private void loadTravelOrder() {
        DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord();
        if (drivingRecord == null) {
            // No record means no filter, so the list is emptied and nothing is requested.
            travelOrderAdapter.setData(new ArrayList<TravelOrder>());
            mRefreshLayout.endRefreshing();
        } else {
            // A refresh resets paging to page 1 and allows load more again; the server's pageable
            // then replaces the local one, moved on to page 2.
            isCanLoadMore = true;
            pageable.setPageNumber(1);

            Map<String, String> params = new HashMap<>();
            // Orders are filtered by the unfinished record's service type id.
            params.put("serviceObjIds", drivingRecord.getServiceTypeId());
            params.put("pageable", JSON.toJSONString(pageable));

            RequestUtilV2.request(UrlMapping.CQPC_travelOrderManage_findPageForDriverSnatch(), params,
                    new RequestOnceV2.ResponseListener() {
                        @Override
                        public void onResponse(ResponseEntity entity) {
                            // The spinner closes whatever the result. On failure the old list
                            // stays and pageable stays on page 1, so a later pull-up asks for page
                            // 1 again.
                            mRefreshLayout.endRefreshing();
                            if (entity.isSuccess()) {
                                travelOrderAdapter.setData(entity.pareToArray("travelOrder", TravelOrder.class));

                                pageable = entity.pareToObject("pageable", Pageable.class);
                                pageable.setPageNumber(pageable.getPageNumber() + 1);

                                // For example, with a page size of 10 and 7 orders returned,
                                // isCanLoadMore becomes false and pull-up stops. A full page of 10
                                // still allows one more request, which may come back empty.
                                if (entity.pareToArray("travelOrder", TravelOrder.class).size() < pageable.getPageSize()) {
                                    isCanLoadMore = false;
                                }
                            }
                        }
                    });
        }
    }


    private void loadMoreTravelOrder() {
        DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getUnfinishedDrivingRecord();
        if (drivingRecord == null) {
            // Closes the load-more spinner without a request when there is no unfinished record.
            mRefreshLayout.endLoadingMore();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("serviceObjIds", drivingRecord.getServiceTypeId());
            // Sends pageable as the last response left it, already pointing at the next page.
            params.put("pageable", JSON.toJSONString(pageable));

            RequestUtilV2.request(UrlMapping.CQPC_travelOrderManage_findPageForDriverSnatch(), params,
                    new RequestOnceV2.ResponseListener() {
                        @Override
                        public void onResponse(ResponseEntity entity) {
                            mRefreshLayout.endLoadingMore();
                            if (entity.isSuccess()) {
                                // Appends to the shown orders instead of replacing them.
                                travelOrderAdapter.addMoreData(entity.pareToArray("travelOrder", TravelOrder.class));

                                pageable = entity.pareToObject("pageable", Pageable.class);
                                // The server's pageable describes the page just returned; adding 1
                                // sets up the next request, e.g. after page 2 the next call asks
                                // for page 3, as loadTravelOrder does after page 1.
                                pageable.setPageNumber(pageable.getPageNumber() + 1);

                                if (entity.pareToArray("travelOrder", TravelOrder.class).size() < pageable.getPageSize()) {
                                    isCanLoadMore = false;
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onUnfinishedTaskChanged() {
        // Reloads page 1 whenever the unfinished task changes, e.g. after a publish, or after
        // TaskCenterCQPC's notify once all tasks have loaded.
        loadTravelOrder();
    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean add, Dispatch op) {

    }

    @Override
    public void onYYTaskChanged() {

    }

    @Override
    public void onCurrentDispatchChange(Dispatch dispatch) {

    }

    @Override
    public void onActionBtnClick(int position, TravelOrder travelOrder) {
        // The list reloads from page 1 whether or not the push succeeded, so it matches the
        // server; only a success shows a toast.
        LoadingMini.getInstance().showLoading("正在提交...");

        TaskCenterCQPC.getInstance().pushLjOrderToDriverRecord(travelOrder.getId(), new TaskCenterCQPC.OPTaskListener() {
            @Override
            public void onReturn(boolean success, String err) {
                LoadingMini.getInstance().hideLoading();

                loadTravelOrder();

                if (success) {
                    ToastyUtil.showSuccess("操作成功");
                }

            }
        });
    }

}
