/*
 * Tests the jobs reached from the home screen's report button and task tab: publishing a trip
 * after each check the app makes first, reopening a running trip, the queue, reservations shown,
 * activated, reassigned or dropped, and listening again after a trip ends. Server state is set up
 * through control requests (schedule, order) or edited in server.store under its lock, then the
 * test acts through the real views. booked builds on schedule and makes the driver confirm the
 * reservation's orders in the new-orders list before openReservation reaches its details from the
 * task tab.
 */
package com.bellevik.driver.module.cjc;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.bellevik.driver.MainActivity;
import com.bellevik.driver.R;
import com.bellevik.driver.ShadowAMapLocation;
import com.bellevik.driver.fragment.BaseMapFragment;
import com.bellevik.driver.utils.DateFormatUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs C.20-26 and C.33 off the trip screen's order actions: reporting for duty on a CJC route, reopening the running
 * trip, the task list, the queue, a reservation's details, its activation and reassignment, and listening again.
 */
public class CjcReportTest extends CjcHarness {

    @Test
    public void reportForDutyPublishesATripAndListens() {
        // Taken before the trip screen starts its waiting time, so the set difference later holds
        // just that screen's timer threads.
        Set<Thread> before = timers();
        moveTo(22.54, 114.05);
        loginAs("13800000001");
        waitUntil("the report button", () -> texts().contains("城际出车"));
        assertTrue(texts().contains("报到"));
        // each refusal takes its spinner down: the server unreachable, then the weak network
        server.cutOff(path -> path.equals("/cjc/driving/checkHasYYRecord_CJC"));
        tap(R.id.sfc_btn);
        waitUntil("the failed check", () -> requestsInFlight() == 0);
        assertFalse(texts().contains("正在提交..."));
        // The server answers again, but the network callback has not yet heard the network come
        // up, so the app refuses with the weak network toast.
        server.cutOff(null);
        tap(R.id.sfc_btn);
        waitUntil("the weak network warning", () -> "当前网络较弱，请到开阔地带重试！".equals(toast()));
        assertFalse(texts().contains("正在提交..."));

        networkUp();
        tap(R.id.sfc_btn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        assertTrue(spoken().contains("发布行程，行程深圳到广州"));
        assertEquals("结束行程", text(R.id.actionRightBtn));
        // The left button counts the waiting time in seconds, matched by the pattern rather than a
        // fixed value.
        waitUntil("the waiting time", () -> text(R.id.actionLeftBtn).matches("听单等待\\(\\d+秒\\)"));
        assertEquals("route-1", trip().serviceTypeId);
        assertEquals(Integer.valueOf(20), trip().state);
        Set<Thread> waiting = timers();
        waiting.removeAll(before);

        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        // Leaving the screen must stop its timers: none of the threads the screen started may
        // still be alive.
        waitUntil("the waiting time to stop", () -> Collections.disjoint(timers(), waiting));
    }

    @Test
    public void reportForDutyAfterTheSystemBroughtTheAppBack() {
        moveTo(22.54, 114.05);
        loginAs("13800000001", true);
        killProcess();
        // the new process locates the phone in Futian before the driver comes back to the home screen
        ShadowAMapLocation.district = "440304";
        // Waits for the new process to resolve an address, so reporting sees the district set
        // above.
        waitUntil("the district", () -> CFLocation.getInstance().getLastAddress() != null);
        restore(MainActivity.class);
        waitUntil("the report button", () -> texts().contains("城际出车"));
        networkUp();
        tap(R.id.sfc_btn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
    }

    @Test
    public void reportForDutyAsksFirstWhenAReservationExists() {
        // A reservation with no orders, booked before login so the report check finds it.
        Model.Record reservation = schedule();
        loginInShenzhen();
        tap(R.id.sfc_btn);
        waitUntil("the question", () -> texts().contains("您已有一个 " + reservation.planTime + " 的预约行程，是否继续发布?"));
        assertTrue(texts().containsAll(Arrays.asList("行程提示", "取消", "发布")));
        tapText("取消");
        // Cancelling the question publishes nothing.
        assertNull(trip());

        tap(R.id.sfc_btn);
        waitUntil("the question", () -> texts().contains("发布"));
        tapText("发布");
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        // Publishing anyway leaves the reservation's record at 10, the same state newRecord gives
        // a reservation elsewhere in these tests.
        assertEquals(Integer.valueOf(10), reservation.state);
    }

    @Test
    public void reportForDutyNeedsTheServiceAreaAndAsksWhichRoute() {
        // Latitude 23.2 lies outside route-1's area, so reporting is refused by speech and no trip
        // is created.
        moveTo(23.2, 114.05);
        loginAs("13800000001");
        networkUp();
        waitUntil("the report button", () -> texts().contains("城际出车"));
        tap(R.id.sfc_btn);
        waitUntil("the refusal", () -> spoken().contains("报道失败，请在指定区域报道"));
        assertNull(trip());

        // A second route is added near the Shenzhen spot, so the driver stands in two route areas
        // and the app asks which to report on.
        synchronized (server.store) {
            Model.Route huizhou = new Model.Route();
            huizhou.oid = "route-3";
            huizhou.tenantId = "t-1";
            huizhou.fcName = "深圳";
            huizhou.tcName = "惠州";
            huizhou.lat = 22.6;
            huizhou.lng = 114.1;
            huizhou.radius = 20000;
            server.store.routes.put(huizhou.oid, huizhou);
        }
        moveTo(22.54, 114.05);
        pass(6000); // the app's location loop (every 5 s) takes the new place
        tap(R.id.sfc_btn);
        waitUntil("the routes", () -> texts().contains("请选择报道线路"));
        // The chooser writes the routes with a double dash, while the trip screen uses a single
        // one.
        assertTrue(texts().containsAll(Arrays.asList("深圳--广州", "深圳--惠州")));
        tapText("深圳--惠州");
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-惠州）"));
        assertEquals("route-3", trip().serviceTypeId);
    }

    @Test
    public void theRunningTripReopensFromTheReportButtonAndTheTaskList() {
        reportForDuty();
        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        tap(R.id.sfc_btn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        // Checked as the last utterance, so only this reopening can match.
        assertEquals("进入执行中的任务", spoken().get(spoken().size() - 1));

        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        tapText("任务");
        waitUntil("the task list", () -> texts().contains("正在进行中任务..."));
        tapText("正在进行中任务...");
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        // Both ways in speak the same phrase, counted to two.
        assertEquals(2, Collections.frequency(spoken(), "进入执行中的任务"));
    }

    @Test
    public void aTripTheServerNoLongerHasSendsTheDriverBackToReport() {
        reportForDuty();
        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        synchronized (server.store) {
            // Ended straight in the store with no push, so only the report button's check
            // discovers it.
            trip().state = -10;
        }
        tap(R.id.sfc_btn);
        waitUntil("the warning", () -> "行程已取消，请重新报道！".equals(toast()));
        assertTrue(spoken().contains("行程已取消，请重新报道！"));
        waitUntil("the home screen", () -> texts().contains("报到") && !texts().contains("任务中"));
    }

    @Test
    public void theTaskListShowsTheRunningTripThenTheReservations() {
        Model.Record reservation = schedule();
        loginInShenzhen();
        tap(R.id.sfc_btn);
        waitUntil("the question", () -> texts().contains("发布"));
        tapText("发布");
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        tapText("任务");
        // Two rows: the running trip, then the reservation with its formatted plan time.
        waitUntil("the task list", () -> taskRows().getChildCount() == 2);
        assertTrue(texts().containsAll(Arrays.asList("正在进行中任务...",
                "预约行程:深圳--广州:" + DateFormatUtil.formatPlanTime(reservation.planTime))));
    }

    @Test
    public void theQueueShowsTheDriversPlace() {
        loginInShenzhen();
        tapText("排班");
        waitUntil("the notice", () -> texts().contains("报到后才能查看名次"));
        synchronized (server.store) {
            // drv-2 is put in the queue on route-1 with state 20, the state a listening trip has;
            // drv-1 then reports and is ranked second behind drv-2.
            server.store.newRecord(server.store.drivers.get("drv-2"), Model.CJC, "route-1", 20).beginTime = "2020-01-01 08:05:00";
        }
        // Before reporting, the queue tab shows only a notice; the report tab leads back to the
        // report button.
        tapText("报到");
        tap(R.id.sfc_btn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        activity().onBackPressed();
        waitUntil("the home screen", () -> texts().contains("任务中"));
        tapText("排班");
        waitUntil("the queue", () -> texts().contains("你当前位置为第 2 位"));
        assertTrue(texts().containsAll(Arrays.asList("1", "王师傅（粤B67890）", "08点05分（0人)", "2", "李师傅（粤B12345）")));
    }

    @Test
    public void aReservationShowsItsOrdersAndCallsAPassenger() {
        loginInShenzhen();
        Model.Record reservation = booked(1);
        Model.Order order = reservation.all.get(0).orderInfo;
        openReservation(reservation);
        // The passenger count text starts with a space, so it must be matched exactly so.
        assertTrue(texts().containsAll(Arrays.asList("预约详情", "深圳——广州", DateFormatUtil.formatPlanTime(reservation.planTime),
                "深圳.深圳上车点", "广州.广州下车点", " (1人)", "激活行程")));
        tapText("深圳.深圳上车点");
        assertTrue(texts().containsAll(Arrays.asList("操作选项", "拨打电话", "请求改派")));
        tapText("拨打电话");
        assertDialed(order.contactTel);
    }

    @Test
    public void aReservationsRowsShowTheirOwnOrdersCarry() {
        // Only the first order carries the kid flag.
        Model.Order first = order("carryInfo", "{\"kid\":true}"), second = order();
        Model.Record reservation;
        synchronized (server.store) {
            // Booked directly in the store as state 10, the reservation state, with both orders
            // assigned to it.
            reservation = server.store.newRecord(server.store.drivers.get("drv-1"), Model.CJC, "route-1", 10);
            server.store.assign(reservation, server.store.orders.get(first.id), true);
            server.store.assign(reservation, server.store.orders.get(second.id), true);
        }
        loginInShenzhen();
        openReservation(reservation);
        ListView rows = view(R.id.travel_list);
        assertCarry(rows.getChildAt(0), R.drawable.kid, R.drawable.pet_gray, R.drawable.luggage_gray);
        // the first order goes meanwhile, and the second takes its row
        dropMeanwhile(first);
        requestReassignment(0);
        waitUntil("the order to go", () -> rows.getChildCount() == 1);
        // The remaining row must show the second order's own icons, all gray, and not those of the
        // row it took over.
        assertCarry(rows.getChildAt(0), R.drawable.kid_gray, R.drawable.pet_gray, R.drawable.luggage_gray);
    }

    @Test
    public void activatingAReservationStartsItsTrip() {
        loginInShenzhen();
        Model.Record reservation = booked(1);
        Model.Order order = reservation.all.get(0).orderInfo;
        openReservation(reservation);
        tap(R.id.ok_btn);
        assertTrue(texts().containsAll(Arrays.asList("激活确认", "是否激活当前预约订单？", "取消", "激活")));
        tapText("激活");
        waitUntil("the trip screen", () -> texts().contains("到达上车地点"));
        assertTrue(spoken().contains("激活预约订单"));
        assertTrue(texts().contains("接乘客"));
        assertEquals(1, cards().getChildCount());
        // After activation the pick-up marker is keyed by the order's createId.
        assertNotNull(fragment(BaseMapFragment.class).getMarker(order.createId));
        // Activation sets both the reservation and its dispatch to 20.
        assertEquals(Integer.valueOf(20), reservation.state);
        assertEquals(Integer.valueOf(20), dispatchOf(order).state);

        activity().onBackPressed();
        tapText("任务");
        waitUntil("the task list", () -> texts().contains("正在进行中任务..."));
        // One row only: the activated reservation is not also listed as a reservation.
        assertEquals(1, taskRows().getChildCount());
    }

    @Test
    public void aReservationChangedOnTheServerIsDropped() {
        Model.Record reservation = schedule();
        loginInShenzhen();
        openReservation(reservation);
        synchronized (server.store) {
            // Changed on the server after the details opened, so activation is refused and the
            // reservation leaves the task list.
            reservation.state = -10;
        }
        tap(R.id.ok_btn);
        tapText("激活");
        waitUntil("the failure", () -> spoken().contains("激活预约订单失败，预约出车记录状态已变更"));
        assertEquals("激活预约订单失败，预约出车记录状态已变更", toast());
        waitUntil("the empty task list", () -> taskRows().getChildCount() == 0);
    }

    @Test
    public void anOrderOfAReservationCanBeReassigned() {
        loginInShenzhen();
        Model.Record reservation = booked(2);
        Model.Order first = reservation.all.get(0).orderInfo, second = reservation.all.get(1).orderInfo;
        openReservation(reservation);
        ListView rows = view(R.id.travel_list);
        assertEquals(2, rows.getChildCount());
        requestReassignment(0);
        waitUntil("the server's answer", () -> "你的改派请求已经提交，请等待管理员审核!".equals(toast()));
        assertTrue(spoken().contains("你的改派请求已经提交，请等待管理员审核!"));
        // A row whose reassignment is pending turns to the disabled color; the cast expects a
        // plain color background.
        assertEquals(view(R.id.travel_list).getResources().getColor(R.color.res_disabled),
                ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(Integer.valueOf(30), dispatchOf(first).state);
        // Its options no longer offer reassignment; cancel closes them.
        tapText("深圳.深圳上车点");
        assertFalse(texts().contains("请求改派"));
        tapText("取消");

        // Reassigning an order ended meanwhile removes its row, leaving one.
        dropMeanwhile(second);
        requestReassignment(1);
        waitUntil("the order to go", () -> rows.getChildCount() == 1);
    }

    @Test
    public void listeningGoesOnAfterTheTripEnded() {
        reportForDuty();
        Model.Record ended = trip();
        confirmedOrder();
        pickUp();
        // With one order, act starts sending, then finishes it up to the detail page; back leaves
        // that page for the trip's end.
        act("到达目的地");
        act("返回");
        activity().onBackPressed();
        waitUntil("the end of the trip", () -> texts().contains("行程结束"));
        // the reservations cannot be checked: the spinner goes, and the driver can try again
        server.cutOff(path -> path.equals("/cjc/driving/checkHasYYRecord_CJC"));
        tap(R.id.actionRightBtn);
        // Here the failure asks for the network, unlike the weak network warning at the report
        // button.
        waitUntil("the failure", () -> "请开启网络！".equals(toast()));
        assertFalse(texts().contains("正在提交..."));
        server.cutOff(null);
        tap(R.id.actionRightBtn);
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        // Spoken once for the first report and once for listening again.
        assertEquals(2, Collections.frequency(spoken(), "发布行程，行程深圳到广州"));
        assertEquals("结束行程", text(R.id.actionRightBtn));
        // The ended record stays at 0 while trip() now returns a new listening record at 20.
        assertEquals(Integer.valueOf(0), ended.state);
        assertEquals(Integer.valueOf(20), trip().state);
    }

    /** The dispatcher books drv-1 on route-1 for tomorrow 08:00, with these orders. */
    private Model.Record schedule(String... orderIds) {
        // The order ids go as one comma-joined parameter.
        Map<String, String> params = new HashMap<>();
        params.put("driverOid", "drv-1");
        params.put("serviceTypeId", "route-1");
        params.put("orderIds", String.join(",", orderIds));
        // The record is taken from the store by the id in the response, so tests that edit the
        // returned object change the server's own record.
        String id = server.control("record/schedule", params).getJSONObject("data").getJSONObject("drivingRecord").getString("id");
        synchronized (server.store) {
            return server.store.records.get(id);
        }
    }

    /**
     * The dispatcher books drv-1 with this many new orders; the driver confirms them in the list of new orders,
     * which shows each once.
     */
    private Model.Record booked(int orders) {
        String[] ids = new String[orders];
        for (int i = 0; i < orders; i++) ids[i] = order().id;
        Model.Record reservation = schedule(ids);
        // Waits for at least this many rows, lets two seconds pass, then requires the exact count,
        // so an order shown twice would fail.
        waitUntil("the new orders", () -> texts().contains("全部确认") && this.<ListView>view(R.id.travel_list).getCount() >= orders);
        pass(2000);
        assertEquals(orders, this.<ListView>view(R.id.travel_list).getCount());
        confirmOrders();
        return reservation;
    }

    /** The threads of the app's timers (the trip screen's waiting time). */
    private static Set<Thread> timers() {
        // java.util.Timer threads get names starting with "Timer-" by default, which is how the
        // app's timers are picked out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /** The rows of the task tab. */
    private ListView taskRows() {
        return view(R.id.task_list);
    }

    /** Opens the reservation's details from the task tab, where it is the only row. */
    private void openReservation(Model.Record reservation) {
        tapText("任务");
        String row = "预约行程:深圳--广州:" + DateFormatUtil.formatPlanTime(reservation.planTime);
        // the tab reloads the reservations under a spinner that keeps the driver's taps off the list
        waitUntil("the reloaded reservation", () -> texts().contains(row) && !texts().contains("正在加载..."));
        // The reservation must be the only task row, so tapping its text opens this one.
        assertEquals(1, taskRows().getCount());
        tapText(row);
        waitUntil("the reservation's details", () -> texts().contains("预约详情"));
    }

    /** Asks to reassign the reservation's order in this row, with the first reason. */
    private void requestReassignment(int row) {
        // Tapping the row opens its options, where reassignment is offered.
        tap(this.<ListView>view(R.id.travel_list).getChildAt(row));
        tapText("请求改派");
        waitUntil("the reasons", () -> texts().contains("车辆故障"));
        tapText("车辆故障");
        tap(R.id.okBtn);
    }
}
