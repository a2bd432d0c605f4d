/*
 * List adapter that shows each MenuEntity as one row with its title and icon. The row layout is
 * inflated only when no view is recycled. The list passed in is kept by reference, not copied, so
 * changes to it show after the adapter is notified.
 */
package com.bellevik.res_framework.widget.auth_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevik.res_framework.R;

import java.util.List;

/**
 * 侧边栏菜单：每行一个菜单的图标和标题；图标按 drawable 名查找，找不到时用默认图标
 */
public class LeftMenuAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MenuEntity> mMenus;

    public LeftMenuAdapter(Context context, List<MenuEntity> menus) {
        mContext = context;
        mMenus = menus;
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_menu, parent, false);
        }
        MenuEntity menu = mMenus.get(position);
        ((TextView) convertView.findViewById(R.id.left_menu_title)).setText(menu.getTitle());
        ((ImageView) convertView.findViewById(R.id.left_menu_icon)).setImageResource(getIcon(menu.getIcon()));
        return convertView;
    }

    private int getIcon(String name) {
        // getIdentifier returns 0 when the app package has no drawable of that name. For example,
        // an icon name with no matching drawable shows menu_default.
        int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
        return resId == 0 ? R.drawable.menu_default : resId;
    }
}
