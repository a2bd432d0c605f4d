/*
 * BaseAdapter whose getView delegates to the abstract getViewAndReusable and returns the view held
 * by the ContentViewWrapper it produces, so subclasses return a wrapper instead of a bare view.
 */
package com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * SwipeMenuListView 的适配器：子类在 getViewAndReusable 里给出一行的内容
 */
public abstract class BaseSwipeListAdapter extends BaseAdapter {

    public abstract ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewAndReusable(position, convertView, parent).getView();
    }
}
