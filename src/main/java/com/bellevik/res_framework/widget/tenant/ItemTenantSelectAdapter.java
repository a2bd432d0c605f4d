/*
 * Binds each Tenant to one row of a RecyclerView list: the short name is the title, the full name
 * is the subtitle, and a logo goes into a drawee view. A logo containing "http" is loaded as
 * given, and any other non-blank value is treated as a path and appended to the configured base
 * URL after a slash. A blank logo shows a bundled default image.
 */
package com.bellevik.res_framework.widget.tenant;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.res_framework.R;
import com.bellevik.res_framework.model.Tenant;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.fresco.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemTenantSelectAdapter extends BGARecyclerViewAdapter<Tenant> {
    public ItemTenantSelectAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_tenant_select);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Tenant model) {
        helper.getTextView(R.id.tenant_name_tv).setText(model.getShortName());
        helper.getTextView(R.id.tenant_sub_tv).setText(model.getName());
        if (!StringUtil.isBlank(model.getLogo())) {
            // 显示租户图片
            if (model.getLogo().contains("http") || model.getLogo().contains("https")) {
                ImageLoader.loadImage((SimpleDraweeView) helper.getView(R.id.tenant_logo_img), model.getLogo());
            } else {
                ImageLoader.loadImage((SimpleDraweeView) helper.getView(R.id.tenant_logo_img), BaseSettings.getInstance().getBaseUrl()+"/" + model.getLogo());
            }
        } else {
            // 显示默认图片
            ImageLoader.loadDrawable((SimpleDraweeView) helper.getView(R.id.tenant_logo_img), R.drawable.customer_defaul_head);
        }
    }
}
