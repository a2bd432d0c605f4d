/*
 * Pager adapter whose pages and tab labels both come from a list of maps. Each map holds a
 * Fragment under "fragment" and a String title under "title". getTabView builds a custom tab view
 * with the title for a given position.
 */
package com.bellevik.driver.module.cqpc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.bellevik.driver.R;

import java.util.List;
import java.util.Map;

public class TabLayoutAdapter extends FragmentPagerAdapter {

    /**
     * Stays null under the one-argument constructor, so getItem, getCount and getTabView need the
     * three-argument form.
     */
    List<Map<String, Object>> mTabList;
    private LayoutInflater mInflater;
    private Context mContext;

    public TabLayoutAdapter(FragmentManager fm) {
        super(fm);
    }
    public TabLayoutAdapter(FragmentManager fm, Context context, List<Map<String, Object>> list) {
        super(fm);
        this.mTabList = list;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The "fragment" value must be a Fragment, or this cast throws.
        return (Fragment) mTabList.get(position).get("fragment");
    }

    @Override
    public int getCount() {
        return mTabList.size();
    }

    public View getTabView(int position) {
        // Inflates a new tab view with no parent on each call; the caller attaches it.
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.tab_layout, null);
        BGABadgeTextView tv = (BGABadgeTextView) view.findViewById(R.id.bg_tv_tab);
        tv.setText((String) mTabList.get(position).get("title"));
        return view;
    }
}
