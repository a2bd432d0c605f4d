/*
 * Drives the driver app through a running intercity (CJC) trip against a stub server. runningTrip
 * builds the trip and its confirmed orders in the server's store, and enterTrip then logs in and
 * takes the unfinished-trip offer. Each test works the trip screen's menu, order cards and map, or
 * sends a passenger or dispatcher control request. It then checks the screen, the spoken prompts
 * and toasts, and the server's model objects, which the tests also edit directly to stage a trip
 * that has ended or been cancelled meanwhile. runningTrip must run before the no-argument
 * enterTrip, because the wait reads the trip field.
 */
package com.bellevik.driver.module.cjc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bellevik.driver.AppHarness;
import com.bellevik.driver.MainActivity;
import com.bellevik.driver.R;
import com.bellevik.driver.fragment.BaseMapFragment;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 34-48 (jobs.md C): drv-1 is in a running CJC trip with orders (set up on the server, entered through the
 * unfinished-trip offer at start) and uses the trip screen's menu, order cards and map, and hears the pushes of
 * passengers and dispatcher.
 */
public class CjcTripTest extends AppHarness {
    /** The driver's GPS position (WGS-84), inside route-1's start area; the app gets it in GCJ-02. */
    private static final double LAT = 22.543099, LNG = 114.057868;

    /**
     * Set by runningTrip and read later: enterTrip's wait compares the map's marker count with the
     * trip's dispatch count, and tests assert or change its state and flags.
     */
    private Model.Record trip;
    /** Whether the phone has a GPS fix. */
    private boolean gps = true;

    /** A passenger's order on route-1 with these TravelOrder fields; its phone ends in 0001, 0002, ... */
    private Model.Order order(String... fields) {
        Map<String, String> p = new HashMap<>();
        // Arguments come in key/value pairs; for example, order("hasPassenger", "2") sends
        // {hasPassenger=2}. An odd count throws on the missing value, and a repeated key keeps its
        // last value.
        for (int i = 0; i < fields.length; i += 2) p.put(fields[i], fields[i + 1]);
        // Returns the store's own order object, not the reply, so tests can read fields the app
        // changes (state, payState) and edit them.
        String id = server.control("order/create", p).getJSONObject("data").getJSONObject("travelOrder").getString("id");
        return server.store.orders.get(id);
    }

    /** drv-1 listens on route-1 holding these orders, dispatched and confirmed. */
    private void runningTrip(Model.Order... orders) {
        // Builds the record and every assignment inside one block on the store's lock, so other
        // code that locks the store sees either none of them or all of them.
        synchronized (server.store) {
            // State 20 is what these tests use for a running trip; elsewhere 10 marks a
            // reservation, 0 an ended trip and -10 a cancelled one.
            trip = server.store.newRecord(server.store.drivers.get("drv-1"), Model.CJC, "route-1", 20);
            for (Model.Order o : orders) server.store.assign(trip, o, true);
        }
    }

    /** The driver logs in at the route's start and enters the running trip offered at start. */
    private void enterTrip() {
        // Without a fix the phone is never moved, so no car marker is drawn; this is why the wait
        // below skips the marker check when gps is false.
        if (gps) moveTo(LAT, LNG);
        loginAs("13800000001");
        waitUntil("the unfinished-trip offer", () -> texts().contains("还有未完成出行任务，是否进入任务？"));
        tapText("进入任务");
        waitUntil("the trip screen", () -> {
            CJCTaskExecuteFragment screen = fragment(CJCTaskExecuteFragment.class);
            // The screen counts as ready only when the right action button shows and has text.
            TextView right = screen == null ? null : (TextView) screen.getView().findViewById(R.id.actionRightBtn);
            // With a fix, the markers must outnumber the dispatches; for one order that means at
            // least two markers, the car plus the order's.
            return right != null && right.isShown() && right.length() > 0
                    && (!gps || fragment(BaseMapFragment.class) != null && map().getMarkers().size() > trip.getDispatches().size());
        });
    }

    /**
     * Both steps together, for tests that need no change to the dispatch between building the trip
     * and entering it.
     */
    private void enterTrip(Model.Order... orders) {
        runningTrip(orders);
        enterTrip();
    }

    private AMap map() {
        return fragment(BaseMapFragment.class).getMap();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The map's marker with this icon. */
    private Marker marker(int icon) {
        // Finds a marker by the drawable its bitmap was created from, using the Robolectric
        // shadow, and returns the first match. Failing loudly means a missing marker is reported
        // by its icon id.
        for (Marker m : map().getMarkers()) if (shadowOf(m.getIcon().getBitmap()).getCreatedFromResId() == icon) return m;
        throw new AssertionError("no marker with icon " + icon);
    }

    /** The order cards on the strip, first to last. */
    private RecyclerView cards() {
        return view(R.id.travelOrderRv);
    }

    /** Taps the order card at this place on the strip (a collapsed card shows only its head). */
    private void tapCard(int index) {
        // The index counts the child views the RecyclerView has laid out, which for the few cards
        // in these tests is their order on the strip.
        tap(cards().getChildAt(index));
    }

    /** A finger's tap on the map at this point. */
    private void tapMap(LatLng at) {
        View mapView = fragment(BaseMapFragment.class).getView();
        // Converts the geographic point to screen pixels with the map's current projection, so the
        // tap lands where that point is drawn.
        Point p = map().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 80 ms apart, form a single tap; step() then lets the
        // app handle it.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, p.x, p.y, 0));
        step();
    }

    /** A control request of the dispatcher or a passenger about this order. */
    private void act(String action, Model.Order o, String... more) {
        Map<String, String> p = new HashMap<>();
        p.put("orderId", o.id);
        for (int i = 0; i < more.length; i += 2) p.put(more[i], more[i + 1]);
        // A request the server turns down (bizCode not 0) fails the test right away, instead of
        // leaving a later wait to time out.
        assertEquals(0, server.control(action, p).getIntValue("bizCode"));
    }

    /** Opens the action menu: its items show with their labels. */
    private void openMenu() {
        FloatingActionMenu menu = view(R.id.actionFab);
        // The menu's own toggle is the FloatingActionButton child without an id, since the items
        // all have ids; tapping it opens the menu.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && child.getId() == View.NO_ID) tap(child);
        }
        // The refresh item being shown marks the opening animation as finished.
        waitUntil("the open menu", () -> menu.findViewById(R.id.refreshFb).isShown());
    }

    /** Taps the action menu's item. */
    private void menu(int item) {
        openMenu();
        tap(item);
    }

    /** Job 34, and the refusal once the trip is over. */
    @Test
    public void freightIsSwitchedOnAndOff() {
        enterTrip(order());
        openMenu();
        assertTrue(texts().contains("启用货运"));
        // The freight item's label switches between enable and disable, so each tap flips
        // trip.enableCarry on the server.
        tap(R.id.stopReceiveCjhyOrderFb);
        assertTrue(texts().contains("是否启用货运，启用之后你可以接收货运订单"));
        tapText("确定");
        waitUntil("the answer", () -> spoken().contains("开始接收货运订单"));
        assertTrue(trip.enableCarry);
        openMenu();
        assertTrue(texts().contains("关闭货运"));
        tap(R.id.stopReceiveCjhyOrderFb);
        assertTrue(texts().contains("是否关闭货运，关闭之后你将不能接收到货运订单"));
        tapText("确定");
        waitUntil("the answer", () -> spoken().contains("停止接收货运订单"));
        assertFalse(trip.enableCarry);
        openMenu();
        assertTrue(texts().contains("启用货运"));

        // the trip ended meanwhile: the server's refusal is spoken and nothing changes
        trip.state = 0;
        // The menu was opened at the end of the steps above, so the item can be tapped without
        // opening it again.
        tap(R.id.stopReceiveCjhyOrderFb);
        tapText("确定");
        waitUntil("the refusal", () -> spoken().contains("行程状态已变更"));
        openMenu();
        assertTrue(texts().contains("启用货运"));
        assertFalse(trip.enableCarry);
    }

    /** Job 35, first without the AMap app. */
    @Test
    public void navigationOpensTheAMapAppAtThePickup() {
        enterTrip(order("fromLocaleLat", "22.55", "fromLocaleLng", "114.063"));
        menu(R.id.navFb);
        // No installed activity handles the AMap navigation intent yet, so the app shows this
        // toast instead of starting one.
        assertEquals("未安装高德地图，无法导航", toast());

        // Registers an activity with Robolectric's package manager that accepts VIEW intents with
        // the androidamap scheme, so that the app's navigation intent now resolves.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("androidamap");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(amap);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(amap, filter);
        menu(R.id.navFb);
        // The last intent sent outside the app; its navi host and lat/lon must be the selected
        // order's pickup.
        Uri uri = otherIntents.get(otherIntents.size() - 1).getData();
        assertEquals("navi", uri.getHost());
        assertEquals(22.55, Double.parseDouble(uri.getQueryParameter("lat")), 1e-6);
        assertEquals(114.063, Double.parseDouble(uri.getQueryParameter("lon")), 1e-6);
    }

    /** Job 36. */
    @Test
    public void routeIsPlannedFromHereThroughTheNearestPickupFirst() {
        // The far order is created first, so it gets the phone ending 0001 and is the one selected
        // on entry.
        Model.Order far = order("fromLocaleLat", "22.6", "fromLocaleLng", "114.063");
        Model.Order near = order("fromLocaleLat", "22.55", "fromLocaleLng", "114.063");
        enterTrip(far, near);
        assertTrue(text(R.id.actionLeftBtn).endsWith("0001的上车地点"));
        menu(R.id.routeFb);
        waitUntil("the route", () -> map().getPolylines().size() == 1);
        // the nearest order is selected, and the line goes from here through its pickup to the far one
        assertEquals("前往0002的上车地点", text(R.id.actionLeftBtn));
        List<LatLng> line = map().getPolylines().get(0).getPoints();
        // Three points: the current location, then the near pickup, then the far one.
        assertEquals(3, line.size());
        assertEquals(fragment(BaseMapFragment.class).getCurLocaiton(), line.get(0));
        assertEquals(new LatLng(22.55, 114.063), line.get(1));
        assertEquals(new LatLng(22.6, 114.063), line.get(2));
        // legs on the WGS84 sphere: 0.05° of a meridian is 5566 m
        assertEquals(5566, AMapUtils.calculateLineDistance(line.get(1), line.get(2)), 1);
        assertFalse(texts().contains("正在规划线路..."));
    }

    /** Job 36 before the first fix. */
    @Test
    public void routeWaitsForAFix() {
        // Without a fix, enterTrip neither moves the phone nor waits for markers, so planning has
        // no starting point.
        gps = false;
        enterTrip(order());
        menu(R.id.routeFb);
        assertEquals("暂未获取到当前位置信息，请稍后重试", toast());
        assertTrue(map().getPolylines().isEmpty());
    }

    /** Job 37. */
    @Test
    public void refreshRebuildsTheCardsAndLeavesATripTheServerEnded() {
        enterTrip(order());
        synchronized (server.store) {
            // The second order is added on the server only, so the app still shows one card until
            // refresh asks again.
            server.store.assign(trip, order(), true);
        }
        assertEquals(1, cards().getChildCount());
        menu(R.id.refreshFb);
        waitUntil("the new card", () -> cards().getChildCount() == 2);

        // A cancelled trip on the server: the next refresh must leave the trip screen with a toast
        // and a spoken warning.
        trip.state = -10;
        menu(R.id.refreshFb);
        waitUntil("the home screen", () -> fragment(CJCTaskExecuteFragment.class) == null);
        assertEquals("行程已取消，请重新报道！", toast());
        assertTrue(spoken().contains("行程已取消，请重新报道！"));
    }

    /** Job 37 while a new order's details are still coming: the trip ends first, and they are dropped. */
    @Test
    public void anOrdersDetailsAnsweredAfterTheTripEndedAreDropped() {
        enterTrip(order());
        // asked counts every request to the dispatch-details path; the filter cuts those requests
        // off while unreachable is true.
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean unreachable = new AtomicBoolean(true);
        server.cutOff(path -> {
            if (!path.equals("/cjc/dispatch/findValidByDrivingIdAndOrderId")) return false;
            asked.incrementAndGet();
            return unreachable.get();
        });
        // Dispatching a new order makes the app ask for its details, which are cut off at first.
        act("order/dispatch", order());
        waitUntil("the details asked", () -> asked.get() > 0);
        // The trip is cancelled and left before any answer to the details request gets through.
        trip.state = -10;
        menu(R.id.refreshFb);
        waitUntil("the home screen", () -> fragment(CJCTaskExecuteFragment.class) == null);

        // Lets the next details request through, then waits until it has been asked and nothing is
        // left in flight, so the late answer has been handled.
        unreachable.set(false);
        int before = asked.get();
        waitUntil("the details answered", () -> asked.get() > before && requestsInFlight() == 0);
        // The late answer must neither reopen the trip screen nor show the confirm-all prompt.
        assertNull(fragment(CJCTaskExecuteFragment.class));
        assertFalse(texts().contains("全部确认"));
    }

    /** Job 38. */
    @Test
    public void ordersListShowsEveryOrderAndCallsFromARow() {
        enterTrip(order(), order("hasPassenger", "2"));
        menu(R.id.orderFb);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("深圳.深圳上车点", "广州.广州下车点", "1人", "2人", "价格：50元")));
        // Tapping the second order's row (its "2人" cell) dials that passenger.
        tapText("2人");
        assertEquals(Uri.parse("tel:13900000002"), otherIntents.get(otherIntents.size() - 1).getData());
        tapText("关闭");
        assertFalse(texts().contains("2人"));
    }

    /** Job 39. */
    @Test
    public void cardOrMarkerTapSelectsAnOrder() {
        LatLng first = new LatLng(22.56, 114.063), second = new LatLng(22.55, 114.07);
        enterTrip(order("fromLocaleLat", "22.56", "fromLocaleLng", "114.063"),
                order("fromLocaleLat", "22.55", "fromLocaleLng", "114.07", "totalPrice", "66", "fromLocale", "科技园"));
        // On entry the first order is selected: its pickup carries both the selected-point and the
        // selected-passenger markers.
        assertEquals(first, marker(R.drawable.point_select).getPosition());
        assertEquals(first, marker(R.drawable.panssenger_select).getPosition());

        // Selecting the second card moves both selected markers to its pickup and gives the first
        // pickup the default point icon.
        tapCard(1);
        assertEquals("0002", text(R.id.customerTelTv));
        assertEquals("前往0002的上车地点", text(R.id.actionLeftBtn));
        assertEquals("深圳科技园", text(R.id.fromLocaleTv));
        // The price is shown with one decimal, so the 66 sent appears as 66.0.
        assertEquals("￥66.0", text(R.id.priceTv));
        assertEquals(second, marker(R.drawable.point_select).getPosition());
        assertEquals(second, marker(R.drawable.panssenger_select).getPosition());
        assertEquals(first, marker(R.drawable.point_default).getPosition());

        // Tapping the first pickup's marker on the map selects that order again, just as its card
        // would.
        tapMap(first);
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
        assertEquals("深圳深圳上车点", text(R.id.fromLocaleTv));
        assertEquals(first, marker(R.drawable.point_select).getPosition());
        assertEquals(first, marker(R.drawable.panssenger_select).getPosition());

        // The fold button hides the details and a second tap shows them again.
        tap(R.id.foldBtn);
        assertFalse(texts().contains("深圳深圳上车点"));
        tap(R.id.foldBtn);
        assertTrue(texts().contains("深圳深圳上车点"));
    }

    /** Job 39: a flag missing from the order's carry shows as not carried. */
    @Test
    public void carryWithoutAFlagShowsItNotCarried() {
        // The carry JSON names only luggage, so pet and kid, being absent, must show their grey
        // icons.
        enterTrip(order("carryInfo", "{\"luggage\":true}"));
        assertEquals(R.drawable.luggage, icon(R.id.luggageImg));
        assertEquals(R.drawable.pet_gray, icon(R.id.petImg));
        assertEquals(R.drawable.kid_gray, icon(R.id.kidImg));
    }

    /** Job 40. */
    @Test
    public void callButtonDialsThePassengerOrTheFreightsContacts() {
        // type 32 makes the second order a freight order, whose card offers pickup wording and a
        // choice between two contacts.
        enterTrip(order(), order("type", "32"));
        tap(R.id.callToPassengerBtn);
        assertEquals(Uri.parse("tel:13900000001"), otherIntents.get(otherIntents.size() - 1).getData());

        tapCard(1);
        assertTrue(texts().containsAll(Arrays.asList("货运单", "去取货", "到达发货地点")));
        tap(R.id.callToPassengerBtn);
        assertTrue(texts().containsAll(Arrays.asList("选择联系人", "拨打发货人号码", "拨打收货人号码")));
        tapText("拨打收货人号码");
        assertEquals(Uri.parse("tel:13700000000"), otherIntents.get(otherIntents.size() - 1).getData());
    }

    /** Job 41. */
    @Test
    public void detailButtonOpensTheOrdersPage() {
        enterTrip(order());
        tap(R.id.travelOrderDetailBtn);
        assertTrue(activity() instanceof HybridActivity);
        // The page URL is built from the server's domain and app path, the detail page and the
        // query; o-1 is the first order's id.
        assertEquals(server.domainUrl + server.app + "/h5/travel_detail.html?orderServiceType=1&travelOrderId=o-1",
                activity().getIntent().getStringExtra("url"));
    }

    /** Job 41 when the server has no such page. */
    @Test
    public void detailButtonDoesNothingWithoutTheMenu() {
        // Drops the travel_detail entry from the server's menus before login, so the app has no
        // page to open and stays on MainActivity.
        server.store.menus.removeIf(menu -> "travel_detail".equals(((JSONObject) menu).getString("subName")));
        enterTrip(order());
        tap(R.id.travelOrderDetailBtn);
        assertTrue(activity() instanceof MainActivity);
    }

    /** Job 42 (push 22). */
    @Test
    public void passengersPinFollowsTheirPosition() {
        Model.Order o = order();
        enterTrip(o);
        act("passenger/position", o, "lat", "22.551", "lng", "114.071");
        // The position is pushed to the app, so the check waits until the selected passenger's pin
        // stands at the new coordinates.
        waitUntil("the moved pin", () -> new LatLng(22.551, 114.071).equals(marker(R.drawable.panssenger_select).getPosition()));
    }

    /** Job 43 (push 10100). */
    @Test
    public void passengerBoardingThemselvesMovesOnToTheDestination() {
        Model.Order o = order();
        enterTrip(o);
        act("passenger/board", o);
        waitUntil("the prompt", () -> spoken().contains("乘客\"0001\"已经上车!"));
        assertTrue(text(R.id.travelOrderDesTv).endsWith("已上车"));
        assertEquals("送乘客", text(R.id.actionLeftBtn));
        assertEquals("送乘客", text(R.id.actionRightBtn));
        // After boarding, the selected point moves to the destination and no marker is left at the
        // pickup.
        assertEquals(new LatLng(22.9886, 113.2698), marker(R.drawable.point_select).getPosition());
        assertTrue(map().getMarkers().stream().noneMatch(m -> m.getPosition().equals(new LatLng(o.fromLocaleLat, o.fromLocaleLng))));
        // executeState 40 is the server's carrying stage; the execute test file reaches it by
        // confirming the boarding.
        assertEquals(40, (int) server.store.activeDispatch(o.id).executeState);
    }

    /** Job 43 for an order not selected: the details keep showing the selected one. */
    @Test
    public void anotherPassengerBoardingKeepsTheSelectedOrdersDetails() {
        Model.Order selected = order(), other = order("fromLocale", "科技园");
        enterTrip(selected, other);
        // Only the second order boards; the selected first order's details and action must stay as
        // they were.
        act("passenger/board", other);
        waitUntil("the prompt", () -> spoken().contains("乘客\"0002\"已经上车!"));
        assertTrue(view(R.id.detailLayout).isShown());
        assertEquals("深圳深圳上车点", text(R.id.fromLocaleTv));
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
    }

    /** Job 44 (push 10130). */
    @Test
    public void paymentIsAnnouncedAndShownOnTheCard() {
        // Order of creation sets the phone endings: first 0001, second 0002, done 0003.
        Model.Order first = order(), second = order(), done = order();
        synchronized (server.store) {
            // done goes to a separate record in state 0, an ended trip, so the running trip never
            // holds it.
            server.store.assign(server.store.newRecord(server.store.drivers.get("drv-1"), Model.CJC, "route-1", 0), done, true).state = 0;
        }
        enterTrip(first, second);
        act("passenger/pay", first);
        waitUntil("the prompt", () -> spoken().contains("乘客尾号\"0001\"已经付款!"));
        // The open details still show the old pay state until the card is selected again.
        assertEquals("等待支付", text(R.id.payStateTv));
        // Selecting the other card and then this one redraws the details with the new pay state.
        tapCard(1);
        tapCard(0);
        assertEquals("支付成功", text(R.id.payStateTv));
        assertEquals("TRADE_SUCCESS", first.payState);

        // an order the trip no longer holds: announced only
        act("passenger/pay", done);
        waitUntil("the prompt", () -> spoken().contains("乘客尾号\"0003\"已经付款!"));
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
    }

    /** Job 45 (push 10010). */
    @Test
    public void passengerCancellingRemovesTheOrder() {
        Model.Order first = order(), second = order("fromLocaleLat", "22.55", "fromLocaleLng", "114.07");
        enterTrip(first, second);
        // The passenger cancels the first order, so the second becomes the only card and is
        // selected.
        act("order/cancel", first);
        waitUntil("the prompt", () -> spoken().contains("乘客取消了一个订单"));
        assertEquals(1, cards().getChildCount());
        assertEquals("前往0002的上车地点", text(R.id.actionLeftBtn));
        assertTrue(map().getMarkers().stream().noneMatch(m -> m.getPosition().equals(new LatLng(first.fromLocaleLat, first.fromLocaleLng))));
        // -10 is the cancelled state of the order on the server.
        assertEquals(-10, first.state);
    }

    /** Job 46 (push 10070). */
    @Test
    public void dispatcherRecallingTheLastOrderGoesBackToListening() {
        Model.Order o = order();
        enterTrip(o);
        // Recalling the only order leaves the trip with no orders, so the screen goes back to
        // listening on the route.
        act("dispatch/recall", o);
        waitUntil("the prompt", () -> spoken().contains("调度撤回了一个订单"));
        assertEquals("调度撤回了一个订单", toast());
        assertEquals(0, cards().getChildCount());
        assertTrue(texts().contains("正在听单（深圳-广州）"));
        assertEquals("结束行程", text(R.id.actionRightBtn));
        openMenu();
        // With no orders, the orders-list and route items are disabled.
        assertFalse(view(R.id.orderFb).isEnabled());
        assertFalse(view(R.id.routeFb).isEnabled());
        // The recalled order returns to state 10 on the server.
        assertEquals(10, o.state);
    }

    /** Job 47 (push 10060). */
    @Test
    public void rejectedReassignmentUnlocksTheCard() {
        Model.Order o = order();
        // The trip is built first so the dispatch exists and can be edited before the app loads
        // it.
        runningTrip(o);
        // the driver asked for a reassignment
        Model.Dispatch d = server.store.activeDispatch(o.id);
        // prevState keeps the state to return to; 30 marks a pending reassignment, which disables
        // the change button on entry.
        d.prevState = d.state;
        d.state = 30;
        enterTrip();
        assertFalse(view(R.id.requestForChangeBtn).isEnabled());
        server.control("change/reject", Collections.singletonMap("dispatchId", d.id));
        waitUntil("the prompt", () -> spoken().contains("管理员拒绝了尾号'0001'改派请求"));
        assertEquals("管理员拒绝了尾号'0001'改派请求", toast());
        assertTrue(view(R.id.requestForChangeBtn).isEnabled());
        // After the rejection the dispatch is back at 20, the value saved in prevState.
        assertEquals(20, (int) d.state);
    }

    /** Job 48: activating a reservation while the trip runs. */
    @Test
    public void refusedActivationJumpsIntoTheRunningTrip() {
        runningTrip(order());
        Model.Record reservation;
        synchronized (server.store) {
            // A second record in state 10 is a reservation on the same route beside the running
            // trip.
            reservation = server.store.newRecord(server.store.drivers.get("drv-1"), Model.CJC, "route-1", 10);
            reservation.planTime = "2030-01-02 08:00:00";
        }
        loginAs("13800000001");
        waitUntil("the unfinished-trip offer", () -> texts().contains("不进入"));
        // Declines the running trip's offer and goes to the task list to activate the reservation.
        tapText("不进入");
        tapText("任务");
        waitUntil("the reservation", () -> texts().contains("预约行程:深圳--广州:1月2日08:00"));
        tapText("预约行程:深圳--广州:1月2日08:00");
        tap(R.id.ok_btn);
        tapText("激活");
        // Activation is refused because a trip is running, and the refusal offers to enter that
        // trip.
        waitUntil("the refusal", () -> texts().contains("您有一个城际车行程正在进行中，请先完成"));
        assertTrue(texts().containsAll(Arrays.asList("行程提示", "不进入", "进入任务")));
        tapText("进入任务");
        waitUntil("the trip screen", () -> fragment(CJCTaskExecuteFragment.class) != null && texts().contains("到达上车地点"));
        assertFalse(texts().contains("正在加载数据..."));
        // Neither record changes: the reservation stays at 10 and the running trip at 20.
        assertEquals(10, (int) reservation.state);
        assertEquals(20, (int) trip.state);
    }

    /** The car turns to the heading of its moves (CFAMapUtil.getAngle: north 0, west 90, east -90). */
    @Test
    public void carMarkerTurnsToWhereItMoves() {
        enterTrip(order());
        Marker car = marker(R.drawable.map_icon_fast);
        // An array so the lambda can move the position forward on every retry of the wait.
        double[] at = {LAT, LNG};
        // the phone keeps moving ~10 m a step, so that no two fixes are the same place (which has no heading)
        for (double[] move : new double[][]{{0, 1e-4, -90}, {1e-4, 0, 0}, {0, -1e-4, 90}}) {
            waitUntil("the car heading " + move[2], () -> {
                moveTo(at[0] += move[0], at[1] += move[1]);
                return Math.abs(car.getRotateAngle() - move[2]) < 0.5;
            });
        }
    }
}
