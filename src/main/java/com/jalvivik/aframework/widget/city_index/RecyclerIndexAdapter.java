/*
 * Adapter with two row types for an index list. A row uses the catalog layout when it is the first
 * row whose topc starts with its character; other rows use the plain city layout. Clicks on both
 * the catalog view and the city view go to the base class's child-click listener, and a catalog
 * row shows both its topc and its name.
 */
package com.jalvivik.aframework.widget.city_index;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.jalvivik.aframework.R;

public class RecyclerIndexAdapter extends BGARecyclerViewAdapter<CityIndexModel> {
    public RecyclerIndexAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
        helper.setItemChildClickListener(R.id.itemIndexCatalog);
        helper.setItemChildClickListener(R.id.itemIndexCity);
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, which lets the base class inflate the
        // matching layout.
        return isCategory(position) ? R.layout.item_index_all : R.layout.item_index_city;
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, CityIndexModel model) {
        if(isCategory(position)) {
            helper.setText(R.id.itemIndexCatalog, model.getTopc());
        }
        helper.setText(R.id.itemIndexCity, model.getName());
    }

    /**
     * 根据当前位置判断是否展示分类目录
     */
    public boolean isCategory(int position) {
        // A row is a header only when it is the first row with that starting character. Example:
        // topc values A, A, B give headers at 0 and 2.
        int catalog = getItem(position).getTopc().charAt(0);
        if (position == getPositionForCategory(catalog)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 获取某首字母的位置
     */
    public int getPositionForCategory(int category) {
        // Linear scan that returns the first match, or -1 when no row matches.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = getItem(i).getTopc();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == category) {
                return i;
            }
        }
        return -1;
    }
}
