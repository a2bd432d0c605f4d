/*
 * A FrameLayout that combines a city RecyclerView, a floating category label and a letter
 * IndexView. Picking a letter in the IndexView scrolls to the first row with that letter, and
 * scrolling sets the label to the topc of the first visible row. The list from the constructor or
 * from setCityData goes to the adapter as is, so headers group correctly only when it is already
 * sorted by topc, as PinyinComparator does. Taps on city rows are reported to the
 * OnCityClickInterface along with the row's code and id.
 */
package com.jalvivik.aframework.widget.city_index;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGADivider;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewScrollHelper;

import com.jalvivik.aframework.R;

import java.util.List;

public class ViewCityIndexList extends FrameLayout implements BGAOnItemChildClickListener {

    private RecyclerView mDataRv;
    private TextView mCategoryTv;
    private IndexView mIndexView;
    private RecyclerIndexAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private BGARecyclerViewScrollHelper mRecyclerViewScrollHelper;
    /**
     * Holds the caller's list itself, not a copy, and the same list is given to the adapter.
     */
    List<CityIndexModel> cityList;

    public interface OnCityClickInterface{
       /**
        * Receives the adapter position of the tapped city row together with that model's code and
        * id.
        */
       void onCityClick(int position, String code, String id);
    }
    private OnCityClickInterface onCityClickInterface;


    public ViewCityIndexList(@NonNull Context context, List<CityIndexModel> cityList) {
        super(context);
        this.cityList = cityList;

        // 加载布局资源
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls in init can find
        // its children.
        inflater.inflate(R.layout.view_city_index_list, this, true);

        init();
    }

    private void init() {
        mDataRv = (RecyclerView) findViewById(R.id.cityList);
        mCategoryTv = (TextView) findViewById(R.id.cityCategory);
        // 获取控件
        mIndexView = (IndexView) findViewById(R.id.indexView);
        // 实例化BGAAdapter, 设置子条目点击监听事件
        mAdapter = new RecyclerIndexAdapter(mDataRv);
        // This view receives child clicks for both the catalog view and the city view.
        mAdapter.setOnItemChildClickListener(this);
        // IndexView选中发生变化时通过代理获得相应的信息
        mIndexView.setDelegate(new IndexView.Delegate() {
            @Override
            public void onIndexViewSelectedChanged(IndexView indexView, String text) {
                // Gives -1 when no row starts with the chosen letter, and then nothing scrolls.
                int position = mAdapter.getPositionForCategory(text.charAt(0));
                if (position != -1) {
                    // The scroll helper is assigned later in init, but this delegate runs only
                    // after a user selection, by which time init has finished.
                    mRecyclerViewScrollHelper.scrollToPosition(position);
                }
            }
        });

        // RecyclerView中第一个可见的item发生变化时通过监听获得相应的信息
        mDataRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mAdapter.getItemCount() > 0) {
                    // Runs on every scroll, so the label always shows the topc of the top visible
                    // row.
                    mCategoryTv.setText(mAdapter.getItem(mLayoutManager.findFirstVisibleItemPosition()).getTopc());
                }
            }
        });

        // Created before initData, so it exists before any data is shown.
        mRecyclerViewScrollHelper = BGARecyclerViewScrollHelper.newInstance(mDataRv);

        // 填充数据
        initData();
    }

    private void initData() {
        // 设置列表分割线 (once: setCityData runs this again)
        if (mDataRv.getItemDecorationCount() == 0) {
            mDataRv.addItemDecoration(BGADivider.newShapeDivider().setMarginLeftResource(R.dimen.size_level3).setMarginRightResource(R.dimen.size_level9).setDelegate(new BGADivider.SimpleDelegate() {
                @Override
                public boolean isNeedSkip(int position, int itemCount) {
                    // No divider is drawn for header rows.
                    return mAdapter.isCategory(position);
                }
            }));
        }

        // initData creates a fresh layout manager on every call. The scroll listener reads
        // mLayoutManager, so the field must be updated together with the RecyclerView.
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayout.VERTICAL);
        mDataRv.setLayoutManager(mLayoutManager);

        // Passes the list as it is, with no sorting or copying.
        mAdapter.setData(getChangelList());
        mDataRv.setAdapter(mAdapter);

        // For an empty list the label keeps its previous text.
        if(!cityList.isEmpty()) {
            mCategoryTv.setText(mAdapter.getItem(0).getTopc());
        }
    }

    /**
     * Reruns all of initData, which replaces the layout manager and resets the adapter data. The
     * divider guard stops the divider from being added twice.
     */
    public void setCityData(List<CityIndexModel> cityList) {
        this.cityList = cityList;

        initData();
    }

    /**
     * @return 索引数据
     */
    private List<CityIndexModel> getChangelList() {

        return cityList;
    }

    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        // Taps on a catalog header are ignored; only city rows notify the callback.
        if (childView.getId() == R.id.itemIndexCatalog) {
        } else if (childView.getId() == R.id.itemIndexCity) {
            if(onCityClickInterface != null) {
                // Reads code and id from the model at the tapped adapter position.
                onCityClickInterface.onCityClick(position, mAdapter.getItem(position).getCode(), mAdapter.getItem(position).getId());
            }
        }
    }

    public void setOnCityClickListener(OnCityClickInterface cityClickListener) {

        onCityClickInterface = cityClickListener;
    }
}
