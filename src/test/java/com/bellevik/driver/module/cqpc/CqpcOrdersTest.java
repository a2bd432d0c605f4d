/*
 * Drives the app through the CqpcHarness helpers against the stub server's store. Each test first
 * seeds orders or trips straight into server.store, then logs drv-1 in, opens the carpool home and
 * checks two things: the rows that the immediate list (CqpcOrderListFragment) or the booked list
 * (CqpcScheduleOrderListFragment) show, and the Record and Dispatch states the server keeps. Rows
 * are compared by passenger name through rows(), so expected lists are built with names().
 */
package com.bellevik.driver.module.cqpc;

import android.view.View;

import com.bellevik.driver.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Model.Dispatch;
import stubserver.Model.Record;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs D.52-55: the immediate and the booked orders on the carpool home, and grabbing them. */
public class CqpcOrdersTest extends CqpcHarness {

    /**
     * Builds the expected names prefix0 up to prefix(count-1) in order; names("P", 10) gives P0 …
     * P9, one full first page of ten rows.
     */
    private static List<String> names(String prefix, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(prefix + i);
        return names;
    }

    @Test
    public void immediateOrdersComeInPagesOnceATripRuns() {
        // Makes twelve free orders P0–P11 and nine more, P12–P20, which are then set to state 20
        // (held by others). Only twelve orders can be listed: a first page of ten and a second
        // page of two.
        for (int i = 0; i < 12; i++) order("createName", "P" + i);
        List<String> taken = new ArrayList<>();
        for (int i = 12; i < 21; i++) taken.add(order("createName", "P" + i));
        for (String id : taken) server.store.orders.get(id).state = 20;
        standInFutian();
        openCarpool();
        // Without a running trip the list does not load: pulling down only toasts the prompt to
        // publish first, and no rows appear.
        pullDown(CqpcOrderListFragment.class);
        assertEquals("请先发布行程", toast());
        assertEquals(0, rows(CqpcOrderListFragment.class).size());

        // Publishing opens the trip screen; backing out to the home lets the immediate list load
        // its first page of ten.
        tap(R.id.publishBtn);
        waitUntil("the trip screen", () -> texts().contains("结束行程"));
        activity().onBackPressed();
        waitUntil("the first page", () -> rows(CqpcOrderListFragment.class).size() == 10);
        assertEquals(names("P", 10), rows(CqpcOrderListFragment.class));
        // Each row shows the passenger, the price, the area, the pickup and drop-off points and
        // the grab button. Its time line reads today HH:MM, one passenger, carpool.
        assertTrue(texts().containsAll(Arrays.asList("P0", "￥50.0", "福田区", "福田区上车点", "福田区下车点", "接单")));
        assertTrue(texts().stream().anyMatch(t -> t.matches("今天 \\d\\d:\\d\\d 1人 拼车")));

        // Loading more fetches the second page, which holds only P10 and P11, so the list stops at
        // twelve.
        pullUp(CqpcOrderListFragment.class);
        waitUntil("the second page", () -> rows(CqpcOrderListFragment.class).size() > 10);
        assertEquals(names("P", 12), rows(CqpcOrderListFragment.class));
        // the orders that others held come free again, but the list asks for no page past the last one
        for (String id : taken) server.store.orders.get(id).state = 10;
        // After a short last page, loading more sends no request even though nine more orders are
        // free now, so the rows stay at twelve; only a pull-down starts again from a first page of
        // ten.
        pullUp(CqpcOrderListFragment.class);
        waitUntil("no page asked for", () -> requestsInFlight() == 0);
        assertEquals(names("P", 12), rows(CqpcOrderListFragment.class));
        pullDown(CqpcOrderListFragment.class);
        waitUntil("the first page again", () -> rows(CqpcOrderListFragment.class).size() == 10);
    }

    @Test
    public void grabAddsTheOrderToTheTripUnlessItIsTaken() {
        // P0 is listed first, so the first grab button grabs P0. Its dispatch on the listening
        // trip then holds P0 at state 20, the order is at 20 too and the dispatch is confirmed.
        String p0 = order("createName", "P0"), p1 = order("createName", "P1");
        Record trip = trip(20);
        standInFutian();
        openCarpool();
        waitUntil("the orders", () -> rows(CqpcOrderListFragment.class).size() == 2);
        tapText("接单");
        waitUntil("the answer", () -> "操作成功".equals(toast()));
        waitUntil("the list without it", () -> rows(CqpcOrderListFragment.class).equals(Arrays.asList("P1")));
        Dispatch d = trip.getDispatches().get(0);
        assertEquals(p0 + " 20 20 true", d.orderId + " " + d.state + " " + d.orderInfo.state + " " + d.isConfirmed);

        // P1 is marked taken in the store behind the app's back. Its grab is refused with a toast
        // that the order was already grabbed, the row is dropped and the trip gains no dispatch.
        server.store.orders.get(p1).state = 20;
        tapText("接单");
        waitUntil("the refusal", () -> "订单已被抢".equals(toast()));
        waitUntil("the list without it", () -> rows(CqpcOrderListFragment.class).isEmpty());
        assertEquals(1, trip.getDispatches().size());

        // With one order on board the trip screen switches to picking up the passenger, and the
        // left button shows that order's pickup text.
        openTrip();
        assertEquals("接乘客", texts().get(0));
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
    }

    @Test
    public void bookedOrdersListTheAreaOfThePlaceOrThePickedOne() {
        // Makes twelve booked orders Y0–Y11 for tomorrow 09:10 through 09:21 in area 11, and N0 in
        // Nanshan (area 12). Standing in district 440305 makes the booked list open on Nanshan,
        // where only N0 is.
        for (int i = 0; i < 12; i++) order("createName", "Y" + i, "isScheduled", "true", "planTime", Store.day(1) + " 09:" + (10 + i) + ":00");
        addNanshan();
        order("createName", "N0", "isScheduled", "true", "planTime", TOMORROW_9, "serviceTypeId", "12");
        loginAs("13800000001");
        moveTo(22.543099, 114.057868, "440305");
        openCarpool();
        tapText("预约");
        waitUntil("the booked orders", () -> !rows(CqpcScheduleOrderListFragment.class).isEmpty());
        assertEquals("南山区", text(R.id.serviceAreaBtn));
        assertEquals(Arrays.asList("N0"), rows(CqpcScheduleOrderListFragment.class));
        assertTrue(texts().contains("明天 09:00 1人 拼车"));

        // The area button opens a picker that lists both areas. Picking Futian reloads the list
        // with area 11's orders, ten at first and then two more.
        tap(R.id.serviceAreaBtn);
        assertTrue(texts().containsAll(Arrays.asList("请选择服务区域", "福田区", "南山区")));
        pick("福田区");
        waitUntil("the area's orders", () -> rows(CqpcScheduleOrderListFragment.class).size() == 10);
        assertEquals("福田区", text(R.id.serviceAreaBtn));
        assertEquals(names("Y", 10), rows(CqpcScheduleOrderListFragment.class));
        pullUp(CqpcScheduleOrderListFragment.class);
        waitUntil("the second page", () -> rows(CqpcScheduleOrderListFragment.class).size() > 10);
        assertEquals(names("Y", 12), rows(CqpcScheduleOrderListFragment.class));
    }

    @Test
    public void grabABookedOrderBooksATripForItsDay() {
        // Grabbing Y0 books a server trip for tomorrow 09:00 in area 11, with Y0's dispatch at
        // state 10. The home then shows that trip, and the booked list keeps only orders of the
        // same day: Y1 stays and D0, two days out, drops. The area button is hidden.
        String y0 = order("createName", "Y0", "isScheduled", "true", "planTime", TOMORROW_9);
        order("createName", "Y1", "isScheduled", "true", "planTime", Store.day(1) + " 10:00:00");
        order("createName", "D0", "isScheduled", "true", "planTime", Store.day(2) + " 09:00:00");
        standInFutian();
        openCarpool();
        tapText("预约");
        waitUntil("the booked orders", () -> rows(CqpcScheduleOrderListFragment.class).size() == 3);
        tapText("接单");
        waitUntil("the answer", () -> "操作成功".equals(toast()));

        assertEquals("明天 09:00\n预约任务（福田区）", text(R.id.scheduledBtn));
        waitUntil("the orders of that day", () -> rows(CqpcScheduleOrderListFragment.class).equals(Arrays.asList("Y1")));
        assertEquals(View.GONE, fragment(CqpcScheduleOrderListFragment.class).getView().findViewById(R.id.serviceAreaBtn).getVisibility());
        Record booked = server.store.scheduled("drv-1", 16).get(0);
        assertEquals(TOMORROW_9 + " 11", booked.planTime + " " + booked.serviceTypeId);
        assertEquals(y0 + " 10", booked.getDispatches().get(0).orderId + " " + booked.getDispatches().get(0).state);
    }
}
