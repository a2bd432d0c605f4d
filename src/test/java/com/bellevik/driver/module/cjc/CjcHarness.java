package com.bellevik.driver.module.cjc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevik.driver.AppHarness;
import com.bellevik.driver.R;
import com.bellevik.driver.ShadowAMapLocation;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The steps of a CJC driver's day that the job tests of section C share, each taken the way the driver (the real
 * views) or the dispatcher (the server's control requests) takes it: the seeded driver 13800000001 (drv-1) reports
 * for duty in Shenzhen on route-1 (深圳-广州), orders come and are confirmed, picked up and delivered.
 */
public abstract class CjcHarness extends AppHarness {

    /** The phone's network comes up: the app's connectivity callback hears it (Robolectric itself never calls it). */
    protected void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered callback is told the active network is available, as the system would
        // on connect.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(cm.getActiveNetwork());
    }

    /** Logs in at home in Shenzhen (district Futian, 440304), inside route-1's area, with the network up. */
    protected void loginInShenzhen() {
        // The district is set before login so that the first location the app takes already
        // carries it.
        ShadowAMapLocation.district = "440304";
        moveTo(22.54, 114.05);
        loginAs("13800000001");
        networkUp();
        waitUntil("the report button", () -> texts().contains("城际出车"));
    }

    /** Job 20: logs in and reports for duty; the trip screen listens on 深圳-广州. */
    protected void reportForDuty() {
        loginInShenzhen();
        tap(R.id.sfc_btn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
    }

    /** A passenger orders a seat on route-1 (fields beside the defaults, e.g. totalPrice); returns the order. */
    protected Model.Order order(String... fields) {
        Map<String, String> params = new HashMap<>();
        // The fields are key/value pairs: order("carryInfo", "{...}") sends one parameter. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        return server.control("order/create", params).getJSONObject("data").getObject("travelOrder", Model.Order.class);
    }

    /** The dispatcher gives a new order to the driver's trip; returns it once its card shows. */
    protected Model.Order dispatchOrder() {
        return dispatchOrder(order());
    }

    /** The dispatcher gives this order to the driver's trip; returns it once its card shows. */
    protected Model.Order dispatchOrder(Model.Order order) {
        // The count is taken before the dispatch, so the wait needs a new card and not one already
        // shown.
        int before = cards().getChildCount();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", order.id);
        server.control("order/dispatch", params);
        waitUntil("the new order's card", () -> cards().getChildCount() > before);
        return order;
    }

    /** The row's carry icons: kid, pet and luggage. */
    protected static void assertCarry(View row, int kid, int pet, int luggage) {
        // Each entry pairs an icon's view id with the drawable resource it must have been created
        // from.
        for (int[] icon : new int[][]{{R.id.kid, kid}, {R.id.pet, pet}, {R.id.luggage, luggage}}) {
            assertEquals(icon[1], shadowOf(((ImageView) row.findViewById(icon[0])).getDrawable()).getCreatedFromResId());
        }
    }

    /** The trip screen's strip of order cards. */
    protected RecyclerView cards() {
        return view(R.id.travelOrderRv);
    }

    /** Taps the order card at this place in the strip. */
    protected void tapCard(int index) {
        tap(cards().getChildAt(index));
    }

    /** Job 27: confirms every new order in the full-screen list. */
    protected void confirmOrders() {
        tap(R.id.okBtn);
        // 全部确认 is the list's own button, so its absence means the list has closed.
        waitUntil("the list of new orders to close", () -> !texts().contains("全部确认"));
    }

    /** A dispatched and confirmed order at its pick-up step. */
    protected Model.Order confirmedOrder() {
        Model.Order order = dispatchOrder();
        confirmOrders();
        return order;
    }

    /** Taps the trip screen's action (the right button), confirms its question, waits for {@code next}. */
    protected void act(String next) {
        tap(R.id.actionRightBtn);
        tapText("确认");
        // The wait is on the text the next step shows. A refused action times out here instead of
        // passing.
        waitUntil(next, () -> texts().contains(next));
    }

    /** Jobs 28 and 29: the driver is at the pick-up point, then the passenger is on board. */
    protected void pickUp() {
        act("等待乘客确认上车");
        act("送乘客");
    }

    /** The text of the shown view with this id. */
    protected String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** The dialer opened last, with this number. */
    protected void assertDialed(String tel) {
        // Only the latest non-activity intent is checked, so an earlier dial cannot satisfy it.
        Intent dial = otherIntents.get(otherIntents.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + tel, dial.getDataString());
    }

    /** The server's latest dispatch of the order. */
    protected Model.Dispatch dispatchOf(Model.Order order) {
        // The store is shared with the stub server's threads, so reads and writes hold its lock.
        synchronized (server.store) {
            return server.store.lastDispatch(order.id);
        }
    }

    /** The order's dispatch ends on the server (cancelled, recalled) while its push has not reached the phone yet. */
    protected void dropMeanwhile(Model.Order order) {
        synchronized (server.store) {
            // The state is set straight in the store and no push goes out. The phone keeps showing
            // the order until its next request.
            server.store.lastDispatch(order.id).state = -10;
        }
    }

    /** The driver's trip on the server (listening or executing), or null. */
    protected Model.Record trip() {
        synchronized (server.store) {
            return server.store.current("drv-1", Model.CJC);
        }
    }

    /** Lets this much of the phone's time pass. */
    protected void pass(long millis) {
        // This is measured on the phone's uptime clock. For example, pass(5000) returns once
        // uptime is at least 5000 ms past the start.
        long until = SystemClock.uptimeMillis() + millis;
        waitUntil(millis + " ms", () -> SystemClock.uptimeMillis() >= until);
    }
}
