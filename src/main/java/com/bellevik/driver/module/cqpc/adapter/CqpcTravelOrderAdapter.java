/*
 * Binds TravelOrder items to travel-order rows in the list created by FindTravelFragment. Each row
 * shows an avatar, the customer name, the rounded price, the fc name, a description and the from
 * and to locales. Action-button clicks are forwarded, with the row position and order, to the
 * listener set through setOnActionBtnClickListener. This adapter does not change the button's
 * label or background, so the button looks as the layout defines it.
 */
package com.bellevik.driver.module.cqpc.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

public class CqpcTravelOrderAdapter extends BGARecyclerViewAdapter<TravelOrder> {

    /**
     * Stays null until a listener is set; with no listener, clicks do nothing.
     */
    private ActionBtnClickInterface anInterface;

    public void setOnActionBtnClickListener(ActionBtnClickInterface anInterface) {
        this.anInterface = anInterface;
    }

    public CqpcTravelOrderAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_city_carpool_travel_order);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final TravelOrder model) {
        if (!StringUtil.isBlank(model.getCreatePhotoId())) {
            // Ids containing "http" load directly; any other id gets the configured base URL and a
            // slash in front. A blank id shows the default head.
            if (model.getCreatePhotoId().contains("http") || model.getCreatePhotoId().contains("https")) {
                loadPhoto(helper.getView(R.id.createPhotoImg), model.getCreatePhotoId());
            } else {
                loadPhoto(helper.getView(R.id.createPhotoImg), BaseSettings.getInstance().getBaseUrl() + "/" + model.getCreatePhotoId());
            }
        } else {
            ImageLoader.loadDrawable(helper.getView(R.id.createPhotoImg), R.drawable.customer_default_head);
        }

        // The listener is reattached on each bind, capturing this row's position and model so that
        // recycled rows report the right order.
        helper.getView(R.id.actionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (anInterface != null) {
                    anInterface.onActionBtnClick(position, model);
                }
            }
        });

        helper.setText(R.id.customerNameTv, model.getCreateName());
        // Half-up rounding to two decimals, then conversion to double: 8.335 shows as ￥8.34 and
        // 8.10 as ￥8.1.
        helper.setText(R.id.priceTv, "￥" + model.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        helper.setText(R.id.fcNameTv, model.getFcName());
        helper.setText(R.id.travelDesTv, model.getDes());
        helper.setText(R.id.fcLocalTv, model.getFromLocale());
        helper.setText(R.id.tcLocalTv, model.getToLocale());
    }

    /**
     * Load failure puts the default head drawable in place; every other callback is empty.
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
     * Callback that gets the clicked row's position at bind time and its order.
     */
    public interface ActionBtnClickInterface {
        void onActionBtnClick(int position, TravelOrder travelOrder);
    }
}
