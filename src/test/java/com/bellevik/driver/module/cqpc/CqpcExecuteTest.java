/*
 * Tests the carpool (CQPC) trip screen against the stub server: carrying passengers through
 * pickup, boarding and destination, cancelling orders, and orders the server dispatches or offers.
 * Most tests build orders and a trip in the store with the CqpcHarness helpers, put the driver in
 * Futian, open the carpool home and then the trip screen. They then tap through dialogs or send
 * control requests and message pushes, and check texts, speech, toasts and the server's dispatch
 * and order states. The countdown tests swap RxJava's computation scheduler for a TestScheduler,
 * and realTime undoes this after every test.
 */
package com.bellevik.driver.module.cqpc;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.R;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.Model.Dispatch;
import stubserver.Model.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs D.59-62, 65, 66: carrying the passengers of a running trip, and the orders that the server pushes to it. */
public class CqpcExecuteTest extends CqpcHarness {

    /** Opens the running trip holding one grabbed order at this execute state; returns its dispatch. */
    private Dispatch onTheTrip(int executeState, String... orderFields) {
        // The trip holds only this order, so its dispatch is the first one; executeState is set
        // before the screen opens, so the screen starts at that stage.
        String id = order(orderFields);
        Dispatch d = trip(20, id).getDispatches().get(0);
        d.executeState = executeState;
        standInFutian();
        openCarpool();
        openTrip();
        return d;
    }

    /** Whether the reminder of a new order is up (its ignore button). */
    private boolean popUp() {
        // The pop-up's ignore button is the only text starting with 忽略, and it also carries the
        // countdown, so a prefix match finds it.
        return texts().stream().anyMatch(t -> t.startsWith("忽略"));
    }

    @After
    public void realTime() {
        // Removes any TestScheduler installed by a test, so later tests get the real computation
        // scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void arrivingAtThePickupTellsThePassenger() {
        Dispatch d = onTheTrip(20);
        assertEquals("接乘客", texts().get(0));
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
        tap(R.id.actionRightBtn);
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "是否确认到达上车地点？")));
        tapText("确认");
        waitUntil("the prompt", () -> spoken().contains("已到达乘客\"0001\"指定上车地点!"));

        assertEquals("等待乘客0001上车", text(R.id.actionLeftBtn));
        assertEquals("等待乘客确认上车", text(R.id.actionRightBtn));
        assertEquals(30, (int) d.executeState);
    }

    @Test
    public void arrivingWaitsWhileAReassignmentIsPending() {
        Dispatch d = onTheTrip(20);
        // A pending reassignment set on the server takes effect only after the refresh reloads the
        // trip.
        d.state = 30;
        openFabMenu();
        tap(R.id.refreshFb);
        settle("the reload");
        tap(R.id.actionRightBtn);
        assertEquals("当前行程正在提交改派中,请联系管理员审核！", toast());
        // The warning is the only thing spoken; no arrival prompt follows.
        assertEquals(Arrays.asList("当前行程正在提交改派中,请联系管理员审核！"), spoken());
        assertFalse(texts().contains("是否确认到达上车地点？"));
        assertEquals(20, (int) d.executeState);
    }

    @Test
    public void confirmingTheBoardingHeadsForTheDestination() {
        Dispatch d = onTheTrip(30, "source", "3");
        assertEquals("确认乘客上车", text(R.id.actionRightBtn));
        tap(R.id.actionRightBtn);
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "确认乘客已经上车？")));
        tapText("确认");
        waitUntil("the prompt", () -> spoken().contains("乘客\"0001\"已经上车!"));

        assertEquals("送乘客", texts().get(0));
        assertEquals("前往0001的目的地", text(R.id.actionLeftBtn));
        assertEquals("到达目的地", text(R.id.actionRightBtn));
        assertEquals(40, (int) d.executeState);
    }

    @Test
    public void arrivingAtTheDestinationFinishesTheOrderAndShowsIt() {
        Dispatch d = onTheTrip(40);
        // At executeState 40, which means the passenger is aboard, the cancel button is disabled.
        assertFalse(view(R.id.cancelBtn).isEnabled());
        tap(R.id.actionRightBtn);
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "确认已经到达目的地点？")));
        tapText("确认");
        waitUntil("the order's page", () -> activity() instanceof HybridActivity);

        assertEquals("乘客\"0001\"到达目的地!", spoken().get(spoken().size() - 1));
        String url = activity().getIntent().getStringExtra("url");
        assertTrue(url, url.contains("/h5/travel_detail.html?") && url.contains("travelOrderId=" + d.orderId) && url.contains("orderServiceType=16"));
        // Three states in one assert: dispatch 0, executeState 50 and order 0 after arrival.
        assertEquals("0 50 0", d.state + " " + d.executeState + " " + d.orderInfo.state);
        activity().finish();
        waitUntil("the trip screen", () -> fragment(CqpcTaskExecuteFragment.class) != null);
        // With its only order finished, the trip goes back to listening and the order's pickup is
        // gone.
        assertEquals("正在听单（福田区）", texts().get(0));
        assertFalse(texts().contains("福田区上车点"));
    }

    @Test
    public void cancellingAnOrderRemovesItsCard() {
        String first = order(), second = order();
        trip(20, first, second);
        standInFutian();
        openCarpool();
        openTrip();
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
        tapText("取消订单");
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "是否取消当前订单？")));
        tapText("确认");
        waitUntil("the next order", () -> text(R.id.actionLeftBtn).equals("前往0002的上车地点"));

        assertFalse(texts().contains("0001"));
        // dp-1 is the first order's dispatch, made first when the trip was built.
        Dispatch cancelled = server.store.dispatches.get("dp-1");
        // The cancelled dispatch is -10 and its order goes back to 10.
        assertEquals(first + " -10 10", cancelled.orderId + " " + cancelled.state + " " + cancelled.orderInfo.state);
    }

    @Test
    public void cancellingAfterTheTripIsGoneLeavesTheOrder() {
        Record r = trip(20, order());
        standInFutian();
        openCarpool();
        openTrip();
        // The trip is cancelled on the server while the app still shows it.
        r.state = -10;
        openFabMenu();
        // the driver taps cancel while the reload is still on its way
        synchronized (server.store) {
            tap(R.id.refreshFb);
            tapText("取消订单");
        }
        waitUntil("the warning", () -> "行程已取消，请重新报道！".equals(toast()));
        waitUntil("the carpool home", () -> fragment(CqpcMainFragment.class) != null);
        // Confirming after the app has left the trip must not cancel: the dispatch stays 20.
        tapText("确认");
        assertFalse(texts().contains("是否取消当前订单？"));
        assertEquals(20, (int) server.store.dispatches.get("dp-1").state);
    }

    @Test
    public void partialOrBlankCarryInfoShowsGreyIcons() {
        // The first order names only kid; the second has blank carry info, so after the first is
        // cancelled every icon is grey.
        trip(20, order("carryInfo", "{\"kid\":true}"), order("carryInfo", ""));
        standInFutian();
        openCarpool();
        openTrip();
        assertEquals(R.drawable.kid, icon(R.id.kidImg));
        assertEquals(R.drawable.luggage_gray, icon(R.id.luggageImg));
        tapText("取消订单");
        tapText("确认");
        waitUntil("the next order", () -> text(R.id.actionLeftBtn).equals("前往0002的上车地点"));
        assertEquals(R.drawable.kid_gray, icon(R.id.kidImg));
    }

    @Test
    public void aDispatchedOrderJoinsTheTripAndABookedOneTheBooking() {
        String now = order(), later = order("isScheduled", "true", "planTime", TOMORROW_9);
        Record r = trip(20);
        standInFutian();
        openCarpool();
        openTrip();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", now);
        params.put("driverOid", "drv-1");
        // driverOid sends the order straight into drv-1's running trip.
        server.control("order/dispatch", params);
        waitUntil("the new card", () -> texts().contains("前往0001的上车地点"));
        assertEquals(Arrays.asList("你有新的订单，请注意查看!"), spoken());
        assertEquals("您有新的订单", toast());
        assertEquals(now, r.getDispatches().get(0).orderId);

        params.clear();
        params.put("driverOid", "drv-1");
        params.put("serviceTypeId", "11");
        params.put("planTime", TOMORROW_9);
        params.put("orderIds", later);
        // Schedules the later order into a booking for drv-1; it shows on the carpool home, not in
        // the running trip.
        server.control("record/schedule", params);
        // The second spoken prompt marks that the booking push has arrived.
        waitUntil("the prompt", () -> spoken().size() == 2);
        activity().onBackPressed();
        waitUntil("the booking on the carpool home", () -> fragment(CqpcMainFragment.class) != null && texts().stream().anyMatch(t -> t.endsWith("预约任务（福田区）")));
        assertEquals("明天 09:00\n预约任务（福田区）", text(R.id.scheduledBtn));
    }

    @Test
    public void thePopUpOffersAnOrderNearbyToTheTrip() {
        trip(20);
        standInFutian();
        openCarpool();
        openTrip();
        // An order created while the trip runs is offered to the driver in a pop-up.
        String o = order();
        waitUntil("the pop-up", this::popUp);
        assertEquals(Arrays.asList("有新的订单，从福田区上车点到福田区下车点"), spoken());
        assertTrue(texts().containsAll(Arrays.asList("福田区上车点", "福田区下车点", "接单")));
        assertTrue(texts().stream().anyMatch(t -> t.matches("今天 \\d\\d:\\d\\d 1人 拼车")));
        tapText("接单");
        waitUntil("the new card", () -> texts().contains("前往0001的上车地点"));

        assertFalse(popUp());
        // Accepting puts the order on the trip's record dr-1 and sets the order to 20.
        assertEquals("dr-1 20", server.store.activeDispatch(o).drivingRecordId + " " + server.store.orders.get(o).state);
    }

    @Test
    public void thePopUpCountsDownAndWithoutATripJustCloses() {
        TestScheduler clock = new TestScheduler();
        // Countdown timers now advance only through clock.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        String o = order();
        standInFutian();
        offer(o);
        waitUntil("the pop-up", this::popUp);
        // After 1 s the label reads 10, after 6 s it reads 5, and by 11 s the pop-up has closed.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        step();
        assertTrue(texts().contains("忽略（10秒）"));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        step();
        assertTrue(texts().contains("忽略（5秒）"));
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        step();
        assertFalse(popUp());

        // Without a running trip, accepting just closes the pop-up and the order stays at 10.
        offer(o);
        waitUntil("the pop-up again", this::popUp);
        tapText("接单");
        assertFalse(popUp());
        assertEquals(10, server.store.orders.get(o).state);
    }

    @Test
    public void twoOffersAtOnceShowOnePopUp() {
        String first = order(), second = order();
        standInFutian();
        waitUntil("the message socket", () -> server.msg.isBound("drv-1"));
        // both offers come before either answer
        synchronized (server.store) {
            offer(first);
            offer(second);
            waitUntil("both orders asked for", () -> requestsInFlight() >= 2);
        }
        waitUntil("the pop-up", this::popUp);
        waitUntil("both answers", () -> requestsInFlight() == 0);
        // Two offers at once still give one pop-up and one spoken prompt.
        assertEquals(1, spoken().size());
    }

    @Test
    public void thePopUpKeepsItsOrderWhenThePhoneTurns() {
        // A TestScheduler that is never advanced freezes the countdown, so the pop-up cannot close
        // during the recreate.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> new TestScheduler());
        String o = order();
        standInFutian();
        offer(o);
        waitUntil("the pop-up", this::popUp);
        // After the activity is recreated, the same order's pop-up must still be up and able to
        // accept.
        recreate();
        assertTrue(popUp());
        assertTrue(texts().containsAll(Arrays.asList("福田区上车点", "福田区下车点")));
        tapText("接单");
        assertFalse(popUp());
    }

    /** The message server offers this order to the driver, once the driver's socket is bound. */
    private void offer(String orderId) {
        // Waits for the driver's socket first, since a push sent before it is bound would not
        // reach the app.
        waitUntil("the message socket", () -> server.msg.isBound("drv-1"));
        JSONObject offer = new JSONObject();
        offer.put("type", 10000);
        offer.put("serviceType", 16);
        offer.put("orderId", orderId);
        server.msg.push("drv-1", offer);
    }
}
