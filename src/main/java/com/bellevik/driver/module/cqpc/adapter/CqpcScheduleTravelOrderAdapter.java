/*
 * Binds TravelOrder items to the travel-order row layout. Each row shows an avatar, the customer
 * name, the price, the fc name, a description and the from and to locales, plus an action button
 * that is always given a grey cancel-order look. Clicks on that button pass the row position and
 * order to the listener registered through setOnActionBtnClickListener; with no listener
 * registered, a click does nothing. The avatar falls back to the default head when the photo id is
 * blank or the load fails.
 */
package com.bellevik.driver.module.cqpc.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.driver.R;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.fresco.ImageLoader;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.math.BigDecimal;

public class CqpcScheduleTravelOrderAdapter extends BGARecyclerViewAdapter<TravelOrder> {

    /**
     * Optional listener that may stay null; the click handler checks it on each click, not at bind
     * time.
     */
    private ActionBtnClickInterface anInterface;

    public void setOnActionBtnClickListener(ActionBtnClickInterface anInterface) {
        this.anInterface = anInterface;
    }

    public CqpcScheduleTravelOrderAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_city_carpool_travel_order);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final TravelOrder model) {
        if (!StringUtil.isBlank(model.getCreatePhotoId())) {
            // Ids containing "http" are loaded as full URLs; any other id is joined to the
            // configured base URL with a slash.
            if (model.getCreatePhotoId().contains("http") || model.getCreatePhotoId().contains("https")) {
                loadPhoto(helper.getView(R.id.createPhotoImg), model.getCreatePhotoId());
            } else {
                loadPhoto(helper.getView(R.id.createPhotoImg), BaseSettings.getInstance().getBaseUrl() + "/" + model.getCreatePhotoId());
            }
        } else {
            ImageLoader.loadDrawable(helper.getView(R.id.createPhotoImg), R.drawable.customer_default_head);
        }

        // A new listener replaces the previous one on every bind, so a recycled row reports its
        // current item. Position and model are captured when the row is bound.
        helper.getView(R.id.actionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (anInterface != null) {
                    anInterface.onActionBtnClick(position, model);
                }
            }
        });
        ((Button)helper.getView(R.id.actionBtn)).setText("取消订单");
        helper.getView(R.id.actionBtn).setBackgroundResource(R.drawable.selector_btn_grey);

        helper.setText(R.id.customerNameTv, model.getCreateName());
        // The total is rounded half-up to two decimals and then turned into a double, which drops
        // trailing zeros: 12.50 shows as ￥12.5 and 12.005 as ￥12.01.
        helper.setText(R.id.priceTv, "￥" + model.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        helper.setText(R.id.fcNameTv, model.getFcName());
        helper.setText(R.id.travelDesTv, model.getDes());
        helper.setText(R.id.fcLocalTv, model.getFromLocale());
        helper.setText(R.id.tcLocalTv, model.getToLocale());
    }

    /**
     * A failed load shows the default head drawable; the other callbacks are empty.
     */
    private void loadPhoto(final SimpleDraweeView view, String uri) {
        ImageLoader.loadImage(view, uri, new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                ImageLoader.loadDrawable(view, R.drawable.customer_default_head);
            }

            @Override
            public void onRelease(String id) {

            }
        });
    }

    /**
     * Receives the bound position and the order of the row whose button was clicked.
     */
    public interface ActionBtnClickInterface {
        void onActionBtnClick(int position, TravelOrder travelOrder);
    }
}
