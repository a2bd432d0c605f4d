/*
 * Binds each TravelOrderHeadModel to one card in a horizontal list, using the
 * item_cjc_execute_travel_order_item layout. fillData reads the dispatch's order info and sets the
 * avatar, a passenger or cargo label, the tail of the contact number and whether the card's detail
 * part is shown. Avatars are loaded through ImageLoader, which is backed by Fresco.
 * loadCustomerHead replaces a failed remote avatar with the default head drawable. The
 * onlyShowHead flag on each model is set by the hosting view and decides whether a card is
 * collapsed.
 */
package com.bellevik.driver.module.cjc.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.driver.R;
import com.bellevik.driver.model.TravelOrderHeadModel;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.ServiceTypes;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.fresco.ImageLoader;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class CjcExecuteTravelOrderAdapter extends BGARecyclerViewAdapter<TravelOrderHeadModel> {

    public CjcExecuteTravelOrderAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_cjc_execute_travel_order_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final TravelOrderHeadModel travelOrderHeadModel) {
        // getDispatch() must be non-null here. When the order info is null, this call binds
        // nothing, so the card's views are left as they were.
        TravelOrder travelOrder = travelOrderHeadModel.getDispatch().getOrderInfo();
        if (travelOrder != null) {
            SimpleDraweeView customerHeadImg = helper.getView(R.id.customerHeadImg);
            /*客户头像*/
            if(travelOrder.getType() == ServiceTypes.ServiceType.CJC.getValue()){
                // For CJC orders, a dispatch under reassignment always shows the lock head,
                // whatever photo the order has.
                if (travelOrderHeadModel.getDispatch().getState() == DispatchState.REASSIGNMENT) {
                    ImageLoader.loadDrawable(customerHeadImg, R.drawable.customer_lock_head);
                } else {
                    if (!StringUtil.isBlank(travelOrder.getCreatePhotoId())) {
                        // An id that contains "http" is used as the full URL. Any other id is
                        // taken as a path on the base URL, so "img/a.png" becomes the base URL +
                        // "/img/a.png".
                        if (travelOrder.getCreatePhotoId().contains("http") || travelOrder.getCreatePhotoId().contains("https")) {
                            loadCustomerHead(customerHeadImg, travelOrder.getCreatePhotoId());
                        } else {
                            loadCustomerHead(customerHeadImg, BaseSettings.getInstance().getBaseUrl() + "/" + travelOrder.getCreatePhotoId());
                        }
                    } else {
                        ImageLoader.loadDrawable(customerHeadImg, R.drawable.customer_default_head);
                    }
                }

                // Carpool orders show the passenger count with a unit suffix, so 3 passengers
                // shows "3人". All other CJC orders show the charter label.
                if (travelOrder.getIsCarpool()) {
                    helper.setText(R.id.numberOfPassengerTv, travelOrder.getHasPassenger() + "人");
                } else {
                    helper.setText(R.id.numberOfPassengerTv, "包车");
                }
            }
            // CJHY orders get logistics avatars and a fixed cargo-order label. An order of any
            // other type keeps whatever avatar and label text the card already had.
            if(travelOrder.getType() == ServiceTypes.ServiceType.CJHY.getValue()){
                if (travelOrderHeadModel.getDispatch().getState() == DispatchState.REASSIGNMENT) {
                    ImageLoader.loadDrawable(customerHeadImg, R.drawable.logistics_head_lock);
                } else {
                    ImageLoader.loadDrawable(customerHeadImg, R.drawable.logistics_head_default);
                }
                helper.setText(R.id.numberOfPassengerTv,"货运单");
            }

            // Shows the contact number from index 7 onward, so the 11-digit 13812345678 shows as
            // 5678.
            helper.setText(R.id.customerTelTv, travelOrder.getContactTel().substring(7));
            // ViewCjcExecuteTravelOrder sets this flag on each card, so only the selected card
            // shows its detail part.
            if (travelOrderHeadModel.isOnlyShowHead()) {
                helper.getView(R.id.travelDetailLayout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.travelDetailLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadCustomerHead(final SimpleDraweeView view, String headUrl) {
        // Only onFailure acts. Every other callback is empty, so successful and intermediate loads
        // leave the image exactly as Fresco sets it.
        ImageLoader.loadImage(view, headUrl, new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String s, Object o) {

            }

            @Override
            public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {

            }

            @Override
            public void onIntermediateImageSet(String s, ImageInfo imageInfo) {

            }

            @Override
            public void onIntermediateImageFailed(String s, Throwable throwable) {

            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                ImageLoader.loadDrawable(view, R.drawable.customer_default_head);
            }

            @Override
            public void onRelease(String s) {

            }
        });
    }
}
