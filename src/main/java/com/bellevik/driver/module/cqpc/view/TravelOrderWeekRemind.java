/*
 * Keeps one process-wide reminder that fetches a ride-hailing order by id, reads its route aloud
 * and shows it in a TravelOrderWeekRemindDialog over the current activity. The holder records the
 * activity its dialog was made for and builds a new dialog only when the current activity has
 * changed. Within one activity, a dialog that is already added blocks further reminders.
 * show(String) is the network path: it skips the request while the dialog is added and then adds
 * the dialog itself through a fragment transaction. show(TravelOrder) shows an order that is
 * already known.
 */
package com.bellevik.driver.module.cqpc.view;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bellevik.driver.constants.UrlMapping;
import com.bellevik.res_framework.model.TravelOrder;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 网约车订单临时提醒
 */

public class TravelOrderWeekRemind {
    /**
     * Created lazily in getInstance. The second check inside the lock stops concurrent first calls
     * from building two holders.
     */
    private static TravelOrderWeekRemind instance = null;

    private TravelOrderWeekRemindDialog dialog;
    /**
     * The activity the current dialog was made for. Both show methods cast it to FragmentActivity,
     * so the recorded activity must be one.
     */
    private Activity nowActivity = null;

    private TravelOrderWeekRemind() {
        createDialog();
    }

    public static TravelOrderWeekRemind getInstance() {
        if (instance == null) {
            synchronized (TravelOrderWeekRemind.class) {
                if (instance == null) {
                    instance = new TravelOrderWeekRemind();
                }
            }
        }
        return instance;
    }

    private void createDialog() {
        // If the activity is unchanged, the existing dialog and its state are kept. A first or
        // different activity gets a fresh dialog bound to it.
        if (nowActivity == null || !nowActivity.equals(MyActivityManager.getInstance().currentActivity())) {
            nowActivity = null;
            nowActivity = MyActivityManager.getInstance().currentActivity();

            dialog = new TravelOrderWeekRemindDialog();
        }
    }

    /**
     * Uses the dialog made for the last recorded activity and does not re-check the current one,
     * unlike the network path.
     */
    public void show(TravelOrder travelOrder) {
        dialog.show((FragmentActivity) nowActivity, travelOrder);
    }

    public void hide() {
        dialog.dismiss();
    }

    /**
     * True only while the dialog is attached to a fragment manager. Before the first show and
     * after a dismissal it is false.
     */
    public boolean isShow() {
        if ( dialog != null && dialog.isAdded()) {
            return true;
        }else{
            return false;
        }
    }


    public void show(String orderId) {
        // While a reminder is visible, a second order id is dropped without sending any request.
        if (dialog.isAdded()) {
            return;
        }
        LoadingMini.getInstance().showLoading("加载数据...");
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        RequestUtilV2.request(UrlMapping.CQPC_find_travelOrderByIdForDriver(), params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {
                LoadingMini.getInstance().hideLoading();

                // A failed response, or one without a travelOrder field, only hides the loading
                // indicator and shows no reminder.
                if (responseEntity.isSuccess()) {
                    TravelOrder travelOrder = responseEntity.pareToObject("travelOrder", TravelOrder.class);

                    if (travelOrder != null) {
                        // Re-checks the current activity, since it may have changed while the
                        // request was in flight, and drops this order when another reminder's
                        // answer has shown the dialog meanwhile.
                        createDialog();
                        if (dialog.isAdded()) {
                            return;
                        }

                        // Reads the from and to places aloud before the dialog appears.
                        BaiduTtsSpeakUtil.getInstance().speak("有新的订单，从" + travelOrder.getFromLocale() + "到" + travelOrder.getToLocale());
                        dialog.setTravelOrder(travelOrder);
                        FragmentManager fm = ((FragmentActivity) nowActivity).getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // The order id becomes the fragment tag. An order without an id gets a
                        // random UUID, so the tag is never null.
                        ft.add(dialog, travelOrder.getId() == null ? "" + UUID.randomUUID() : travelOrder.getId());
                        // Allows committing after state save, because the response can arrive
                        // while the activity is paused; the add is lost if the activity is then
                        // recreated. It runs at once, so the dialog counts as added from here on.
                        ft.commitNowAllowingStateLoss();
                    }
                }
            }
        });

    }
}
