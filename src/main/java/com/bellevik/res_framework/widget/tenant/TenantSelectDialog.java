/*
 * Shows the given tenants as a one-column list in a dialog and reports the one tapped. Each show()
 * builds a new dialog on the activity currently on top of MyActivityManager's stack. So a live
 * activity must be on top when it is called.
 */
package com.bellevik.res_framework.widget.tenant;

import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.bellevik.res_framework.model.Tenant;
import com.jalvivik.aframework.base.MyActivityManager;

import java.util.List;

/**
 * 选择租户（服务商）的对话框：列出租户，点中一个后关闭并回调
 */
public class TenantSelectDialog {

    public interface TenantSelectInterface {
        void onTenantSelect(Tenant tenant);
    }

    /**
     * 在当前 Activity 上显示租户列表
     */
    public void show(List<Tenant> tenants, final TenantSelectInterface listener) {
        final AppCompatDialog dialog = new AppCompatDialog(MyActivityManager.getInstance().currentActivity());
        dialog.setTitle("请选择服务商");

        RecyclerView recyclerView = new RecyclerView(dialog.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        final ItemTenantSelectAdapter adapter = new ItemTenantSelectAdapter(recyclerView);
        adapter.setData(tenants);
        adapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // The dialog is dismissed before the callback, so the list is already closing when
                // the listener receives the tenant.
                dialog.dismiss();
                listener.onTenantSelect(adapter.getItem(position));
            }
        });
        recyclerView.setAdapter(adapter);

        // Full width and wrap-content height size the list to its rows within the dialog.
        dialog.setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
