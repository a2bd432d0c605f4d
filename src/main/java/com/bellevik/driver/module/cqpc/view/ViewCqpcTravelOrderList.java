/*
 * Shows travel orders in a vertical list inside a pull-to-refresh layout. setTravelOrder keeps the
 * given list and passes it to the adapter, which draws the rows. The refresh callback does nothing
 * and the load-more callback returns false, so pulling fetches no new data. Only the attrs
 * constructor inflates the layout and binds the views that setTravelOrder needs.
 */
package com.bellevik.driver.module.cqpc.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bellevik.driver.R;
import com.bellevik.driver.module.cqpc.adapter.CqpcTravelOrderAdapter;
import com.bellevik.res_framework.model.TravelOrder;

import java.util.List;

/**
 * 城际拼车列表
 */
public class ViewCqpcTravelOrderList extends LinearLayout implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * The list last given to setTravelOrder, passed to the adapter as is.
     */
    private List<TravelOrder> travelOrderList;
    private CqpcTravelOrderAdapter adapter;

    BGARefreshLayout mRefreshLayout;
    RecyclerView travelOrderRv;

    public ViewCqpcTravelOrderList(Context context) {
        // Inflates nothing, so a view built this way has no adapter and setTravelOrder cannot use
        // it.
        super(context);
    }

    public ViewCqpcTravelOrderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_city_carpool_travel_order_list, this, true);
        initView();
    }

    public ViewCqpcTravelOrderList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initView(){
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        // This view handles the layout's refresh and load-more callbacks itself.
        mRefreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder normalRefreshViewHolder = new BGANormalRefreshViewHolder(getContext(), true);
        mRefreshLayout.setRefreshViewHolder(normalRefreshViewHolder);

        travelOrderRv = (RecyclerView)findViewById(R.id.travelOrderRv);
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        travelOrderRv.setLayoutManager(mLayoutManager);
        adapter = new CqpcTravelOrderAdapter(travelOrderRv);
        travelOrderRv.setAdapter(adapter);
    }

    public void setTravelOrder(List<TravelOrder> travelOrders) {
        this.travelOrderList = travelOrders;
        // Replaces whatever the adapter showed before with the new list.
        adapter.setData(this.travelOrderList);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout not to enter the loading-more state.
        return false;
    }
}
