/*
 * Binds TravelOrderHeadModel items to execute-travel-order rows. Each row shows the customer
 * avatar, the passenger count or a fixed label, the tail of the contact number, and an optional
 * detail section. The order for each row is taken from the model's dispatch, and a row whose
 * dispatch has no order info is left unbound. Avatars load through ImageLoader with a listener
 * that puts the default head drawable in place when a load fails.
 */
package com.bellevik.driver.module.cqpc.adapter;

import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.bellevik.driver.R;
import com.bellevik.driver.model.TravelOrderHeadModel;
import com.bellevik.res_framework.model.DispatchState;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.fresco.ImageLoader;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class CqpcExecuteTravelOrderAdapter extends BGARecyclerViewAdapter<TravelOrderHeadModel> {

    public CqpcExecuteTravelOrderAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_city_carpool_execute_travel_order_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, TravelOrderHeadModel model) {
        final TravelOrder travelOrder = model.getDispatch().getOrderInfo();
        // Null order info skips all binding, so a recycled row keeps whatever it showed before.
        if (travelOrder != null) {
            SimpleDraweeView customerHeadImg = helper.getView(R.id.customerHeadImg);
            // A dispatch in REASSIGNMENT state shows the lock avatar whatever its photo id is.
            if(model.getDispatch().getState()==DispatchState.REASSIGNMENT) {
                ImageLoader.loadDrawable(customerHeadImg, R.drawable.customer_lock_head);
            } else if (!StringUtil.isBlank(travelOrder.getCreatePhotoId())) {
                // Ids containing "http" are used as full URLs. Any other id is appended to the
                // configured base URL after a slash, so id a.jpg becomes baseUrl + "/a.jpg".
                if (travelOrder.getCreatePhotoId().contains("http") || travelOrder.getCreatePhotoId().contains("https")) {
                    loadCustomerHead(customerHeadImg, travelOrder.getCreatePhotoId());
                } else {
                    loadCustomerHead(customerHeadImg, BaseSettings.getInstance().getBaseUrl() + "/" + travelOrder.getCreatePhotoId());
                }
            } else {
                ImageLoader.loadDrawable(customerHeadImg, R.drawable.customer_default_head);
            }

            // Carpool orders show the passenger count with a person suffix; other orders show a
            // fixed label instead.
            if (travelOrder.getIsCarpool()) {
                helper.setText(R.id.numberOfPassengerTv, travelOrder.getHasPassenger() + "人");
            } else {
                helper.setText(R.id.numberOfPassengerTv, "包车");
            }
            // Shows the contact number from index 7 onward, so an 11-character number displays its
            // last four characters.
            helper.setText(R.id.customerTelTv, travelOrder.getContactTel().substring(7));

            // Visibility is set in both branches because rows are recycled between models.
            if (model.isOnlyShowHead()) {
                helper.getView(R.id.travelDetailLayout).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.travelDetailLayout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only onFailure acts: it replaces the failed image with the default head drawable. The other
     * callbacks do nothing.
     */
    private void loadCustomerHead(final SimpleDraweeView view, String uri) {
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


}
