/*
 * Covers the booked (state 10) trip's screen. Each test builds drv-1's trips directly in
 * server.store through trip() and booked(), opens the booked trip from the home's booked button
 * and acts on it. It then checks both what the screen shows and the states of the store's Record
 * and Dispatch objects.
 */
package com.bellevik.driver.module.cqpc;

import com.bellevik.driver.R;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Model.Dispatch;
import stubserver.Model.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs D.56-58: the booked trip's screen, cancelling one of its orders, activating it and cancelling it. */
public class CqpcScheduleTest extends CqpcHarness {

    /** A booked order of tomorrow 09:00 by this passenger. */
    private String booked(String name) {
        return order("createName", name, "isScheduled", "true", "planTime", TOMORROW_9);
    }

    /**
     * Waits first for the CqpcScheduleTravelFragment to exist and then for the loading indicator
     * to close, so the trip's orders are loaded before a test reads rows.
     */
    private void openBookedTrip() {
        standInFutian();
        openCarpool();
        tap(R.id.scheduledBtn);
        waitUntil("the booked trip", () -> fragment(CqpcScheduleTravelFragment.class) != null);
        settle("the booked trip");
    }

    @Test
    public void cancellingAnOrderOfTheBookedTripPutsItBackOnTheList() {
        String y0 = booked("Y0");
        Record trip = trip(10, y0, booked("Y1"));
        openBookedTrip();
        // The header shows the title, the area, the departure at tomorrow 09:00 and, since this
        // trip holds orders, the activate button.
        assertEquals(Arrays.asList("行程详情", "福田区", "明天 09:00 出发", "激活行程"), texts().subList(0, 4));
        assertEquals(Arrays.asList("Y0", "Y1"), rows(CqpcScheduleTravelFragment.class));
        assertTrue(texts().contains("取消订单"));

        // Cancelling asks for confirmation first. Once confirmed, Y0's dispatch becomes -10 and
        // its order goes back to state 10, so it can be listed again, while the trip keeps only
        // Y1.
        tapText("取消订单");
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "是否取消当前订单？")));
        tapText("确认");
        waitUntil("the answer", () -> "操作成功".equals(toast()));
        waitUntil("the list without it", () -> rows(CqpcScheduleTravelFragment.class).equals(Arrays.asList("Y1")));
        Dispatch cancelled = server.store.dispatches.values().iterator().next();
        assertEquals(y0 + " -10 10", cancelled.orderId + " " + cancelled.state + " " + server.store.orders.get(y0).state);
        assertEquals(1, trip.getDispatches().size());
    }

    @Test
    public void activatingTheBookedTripMakesItTheRunningOne() {
        Record trip = trip(10, booked("Y0"));
        openBookedTrip();
        // Activation is confirmed in a dialog. Afterwards the app returns to the home, which shows
        // the trip as running and hides the booked button; on the server the trip and its dispatch
        // are both at 20.
        tap(R.id.actionBtn);
        assertTrue(texts().containsAll(Arrays.asList("激活确认", "是否激活当前预约行程？")));
        tapText("激活");
        waitUntil("the carpool home", () -> fragment(CqpcMainFragment.class) != null);
        settle("the carpool home");

        assertTrue(text(R.id.executeBtn).endsWith("正在执行的任务（福田区）"));
        assertFalse(fragment(CqpcMainFragment.class).getView().findViewById(R.id.scheduledBtn).isShown());
        assertEquals(20, (int) trip.state);
        assertEquals(20, (int) trip.getDispatches().get(0).state);
    }

    @Test
    public void activatingWhileAnotherTripRunsOffersThatTrip() {
        // Another trip is already at state 20, so activation is refused. The app shows and toasts
        // that a carpool trip is in progress and offers to enter it, and neither trip's state
        // changes.
        Record running = trip(20);
        Record booked = trip(10, booked("Y0"));
        openBookedTrip();
        tap(R.id.actionBtn);
        tapText("激活");
        waitUntil("the refusal", () -> texts().contains("进入任务"));
        assertTrue(texts().contains("您有一个市内拼车行程正在进行中，请先完成"));
        assertEquals("您有一个市内拼车行程正在进行中，请先完成", toast());
        assertEquals(10, (int) booked.state);
        assertEquals(20, (int) running.state);
    }

    @Test
    public void aBookedTripWithoutOrdersIsCancelledAtOnce() {
        // With no orders the action button reads cancel trip and acts without a dialog. The trip
        // goes to -10, and the home offers publishing again.
        Record trip = trip(10);
        openBookedTrip();
        assertEquals("取消行程", text(R.id.actionBtn));
        tap(R.id.actionBtn);
        waitUntil("the carpool home", () -> fragment(CqpcMainFragment.class) != null);
        settle("the carpool home");

        assertFalse(fragment(CqpcMainFragment.class).getView().findViewById(R.id.scheduledBtn).isShown());
        assertTrue(texts().contains("发布行程"));
        assertEquals(-10, (int) trip.state);
    }
}
