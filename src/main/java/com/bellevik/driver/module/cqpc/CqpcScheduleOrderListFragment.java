/*
 * Shows a paged list of schedule travel orders from the server and lets the driver push one onto
 * the first YY driving record held by TaskCenterCQPC. When TaskCenterCQPC holds YY driving
 * records, the first record's plan time and service type id fix the query and the area button is
 * hidden. Otherwise the driver's service areas are fetched and one is picked by location or as the
 * first entry, and the button lets the driver switch. Refresh restarts at page 1 through
 * loadTravelOrder, while load-more sends the pageable returned by the last response; both share
 * serviceAreaIds, pageable and isCanLoadMore. The fragment listens to TaskCenterCQPC from onCreate
 * to onDestroy and re-runs the same branching when YY tasks change.
 */
package com.bellevik.driver.module.cqpc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.driver.module.cqpc.adapter.CqpcTravelOrderAdapter;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.res_framework.model.Dispatch;
import com.bellevik.res_framework.model.DrivingRecord;
import com.bellevik.res_framework.model.ServiceArea;
import com.bellevik.res_framework.model.TravelOrder;
import com.bellevik.res_framework.model.pageable.Pageable;
import com.jalvivik.aframework.base.fragment.BaseFragment;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.toasty.ToastyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CqpcScheduleOrderListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, CqpcTravelOrderAdapter.ActionBtnClickInterface, TaskCenterCQPC.TaskCenterListener, View.OnClickListener {
    View rootView;
    CqpcTravelOrderAdapter travelOrderAdapter;
    RecyclerView travelOrderRv;
    Pageable pageable;
    BGARefreshLayout mRefreshLayout;
    View noDataView;
    /**
     * Cleared when a response holds fewer orders than its page size, and set back to true by every
     * first-page load.
     */
    boolean isCanLoadMore = true;
    /**
     * Sent as serviceObjIds and empty until an area is picked. Whenever a YY driving record
     * exists, each request overwrites it with that record's service type id.
     */
    String serviceAreaIds = "";
    TextView serviceAreaBtn;
    /**
     * Filled by loadServiceArea and read by selectArea, which maps the dialog's clicked index
     * straight back into this list.
     */
    List<ServiceArea> publishServiceAreaList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so TaskCenterCQPC callbacks reach this fragment
        // for its whole life.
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
        rootView = inflater.inflate(R.layout.fragment_city_carpool_schedule_order_list, null);
        initView();
        return rootView;
    }

    private void initView() {
        mRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getContext(), true));
        travelOrderRv = rootView.findViewById(R.id.travelOrderRv);
        noDataView = View.inflate(getContext(), R.layout.view_no_data, null);
        noDataView.setVisibility(View.GONE);
        mRefreshLayout.setCustomHeaderView(noDataView, false);
        serviceAreaBtn = rootView.findViewById(R.id.serviceAreaBtn);
        serviceAreaBtn.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        travelOrderAdapter = new CqpcTravelOrderAdapter(travelOrderRv);
        travelOrderAdapter.setOnActionBtnClickListener(this);
        travelOrderRv.setAdapter(travelOrderAdapter);
        pageable = new Pageable();
        // A YY driving record fixes the query, so no area choice is offered. Without one, orders
        // load only after the service areas arrive and one is picked.
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            loadTravelOrder();
            serviceAreaBtn.setVisibility(View.GONE);
        } else {
            serviceAreaBtn.setVisibility(View.VISIBLE);
            loadServiceArea();
        }
    }

    private void loadServiceArea() {
        RequestUtilV2.request(UrlMapping.CQPC_serviceArea_findByDriver(), new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                if (responseEntity.isSuccess()) {
                    // The list is replaced wholesale. On failure or an empty list no orders load
                    // and serviceAreaIds keeps its old value.
                    publishServiceAreaList = responseEntity.pareToArray("serviceArea", ServiceArea.class);
                    if (!publishServiceAreaList.isEmpty()) {
                        // Prefer the service area covering the last known location, else the first one
                        boolean isFound = false;
                        if (CFLocation.getInstance().getLastAddress() != null) {
                            for (ServiceArea serviceArea : publishServiceAreaList) {
                                // The area's real city code must contain the last address's ad
                                // code as a substring. The first area in list order that matches
                                // wins, and the method returns there.
                                if (serviceArea.getRealCityCode().contains(CFLocation.getInstance().getLastAddress().getAdCode())) {
                                    isFound = true;
                                    serviceAreaIds = serviceArea.getId().toString();
                                    serviceAreaBtn.setText(serviceArea.getName());
                                    loadTravelOrder();
                                    return;
                                }
                            }
                        }
                        // isFound is always false at this point, because a match returns before
                        // reaching it. This branch is the fallback when there is no last address
                        // or no area matches.
                        if (!isFound) {
                            serviceAreaIds = publishServiceAreaList.get(0).getId().toString();
                            serviceAreaBtn.setText(publishServiceAreaList.get(0).getName());
                            loadTravelOrder();
                        }
                    }
                }
            }
        });
    }

    private void selectArea() {
        // Names are built in list order, so the dialog's `which` index points at the same
        // ServiceArea. An empty list gives a dialog with no items.
        String[] items = new String[publishServiceAreaList.size()];
        for (int i = 0; i < publishServiceAreaList.size(); i++) {
            items[i] = publishServiceAreaList.get(i).getName();
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("请选择服务区域")
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an area restarts paging at page 1 through loadTravelOrder.
                        serviceAreaIds = publishServiceAreaList.get(which).getId().toString();
                        serviceAreaBtn.setText(publishServiceAreaList.get(which).getName());
                        loadTravelOrder();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Loads the first page and replaces the adapter's data. It is used at startup, on
     * pull-to-refresh, after an area is picked and when YY tasks change.
     */
    private void loadTravelOrder() {
        Map<String, String> params = new HashMap<>();
        String url = UrlMapping.CQPC_travelOrderManage_findSchedulePageForDriver();
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0);
            // The date is sent only when a YY driving record exists; otherwise the request carries
            // just serviceObjIds and pageable.
            params.put("date", drivingRecord.getPlanTime());
            serviceAreaIds = drivingRecord.getServiceTypeId();
        }
        // Both are reset before sending. This lets a refresh after reaching the end enable
        // load-more again and always ask for page 1, whatever the previous response left in
        // pageable.
        isCanLoadMore = true;
        pageable.setPageNumber(1);
        params.put("serviceObjIds", serviceAreaIds);
        // The pageable object travels as a JSON string inside a form parameter.
        params.put("pageable", JSON.toJSONString(pageable));
        RequestUtilV2.request(url, params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                // Called before the success check, so the refresh header stops on a failed request
                // too.
                mRefreshLayout.endRefreshing();
                if (responseEntity.isSuccess()) {
                    travelOrderAdapter.setData(responseEntity.pareToArray("travelOrder", TravelOrder.class));
                    // The server's pageable replaces the local one, so page size and number follow
                    // the response, not what was sent; the number moves on to the next page.
                    pageable = responseEntity.pareToObject("pageable", Pageable.class);
                    pageable.setPageNumber(pageable.getPageNumber() + 1);
                    // For example, with page size 10, a reply of 7 orders gives 7 < 10 and
                    // load-more stops. A reply of exactly 10 keeps it on, and the next load may
                    // return 0 and stop then.
                    if (responseEntity.pareToArray("travelOrder", TravelOrder.class).size() < pageable.getPageSize()) {
                        isCanLoadMore = false;
                    }
                }
            }
        });
    }

    /**
     * Sends the pageable as the last response left it, with its page number already advanced, and
     * appends the results instead of replacing them.
     */
    private void loadMoreTravelOrder() {
        Map<String, String> params = new HashMap<>();
        String url = UrlMapping.CQPC_travelOrderManage_findSchedulePageForDriver();
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            DrivingRecord drivingRecord = TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0);
            params.put("date", drivingRecord.getPlanTime());
            serviceAreaIds = drivingRecord.getServiceTypeId();
        }
        params.put("serviceObjIds", serviceAreaIds);
        params.put("pageable", JSON.toJSONString(pageable));
        RequestUtilV2.request(url, params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                // Called before the success check, so the footer stops on failure as well; a
                // failed page leaves pageable unchanged, so the next attempt asks for the same
                // page.
                mRefreshLayout.endLoadingMore();
                if (responseEntity.isSuccess()) {
                    travelOrderAdapter.addMoreData(responseEntity.pareToArray("travelOrder", TravelOrder.class));
                    pageable = responseEntity.pareToObject("pageable", Pageable.class);
                    pageable.setPageNumber(pageable.getPageNumber() + 1);
                    if (responseEntity.pareToArray("travelOrder", TravelOrder.class).size() < pageable.getPageSize()) {
                        isCanLoadMore = false;
                    }
                }
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        loadTravelOrder();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // After the last page no request is sent; the flag tells the layout whether a load runs.
        if (isCanLoadMore) {
            loadMoreTravelOrder();
        }
        return isCanLoadMore;
    }

    @Override
    public void onActionBtnClick(int position, TravelOrder travelOrder) {
        // Without a YY driving record an empty id is passed along with the order id.
        String drivingRecordId = "";
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            drivingRecordId = TaskCenterCQPC.getInstance().getYYDrivingRecords().get(0).getId();
        }
        // The loading dialog is hidden whatever the outcome. Only success shows a toast, and this
        // method does not reload the list itself.
        LoadingMini.getInstance().showLoading("正在提交...");
        TaskCenterCQPC.getInstance().pushYYOrderToDriverRecord(travelOrder.getId(), drivingRecordId, new TaskCenterCQPC.OPTaskListener() {
            @Override
            public void onReturn(boolean isSuccess, String msg) {
                LoadingMini.getInstance().hideLoading();
                if (isSuccess) {
                    ToastyUtil.showSuccess("操作成功");
                }
            }
        });
    }

    @Override
    public void onUnfinishedTaskChanged() {

    }

    @Override
    public void onUnfinishedTaskItemChanged(boolean isAdd, Dispatch op) {

    }

    @Override
    public void onYYTaskChanged() {

        // Same branching as initView, run each time TaskCenterCQPC reports a YY task change.
        if (!TaskCenterCQPC.getInstance().getYYDrivingRecords().isEmpty()) {
            loadTravelOrder();
            serviceAreaBtn.setVisibility(View.GONE);
        } else {
            serviceAreaBtn.setVisibility(View.VISIBLE);
            loadServiceArea();
        }
    }

    @Override
    public void onCurrentDispatchChange(Dispatch op) {

    }

    @Override
    public void onClick(View v) {
        // Only the service area button is routed to this handler.
        if (v.getId() == R.id.serviceAreaBtn) {
            selectArea();
        }
    }
}
