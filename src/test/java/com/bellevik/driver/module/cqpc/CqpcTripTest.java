/*
 * Tests the carpool home and a running trip's life. Each test seeds trips or orders in
 * server.store, logs drv-1 in, taps through the home and the trip screen, and checks the shown
 * texts, the spoken prompts and the Record the server keeps. The record states these tests expect
 * are 20 listening, 10 booked, 30 after stopping new orders, 0 after ending and -10 cancelled.
 * server.cutOff makes one request path fail, and passing it null undoes that.
 */
package com.bellevik.driver.module.cqpc;

import android.view.View;

import com.bellevik.driver.R;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.Model.Record;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs D.49-51, 63, 64: the carpool home, publishing a trip, reopening it, stopping new orders and ending it. */
public class CqpcTripTest extends CqpcHarness {

    @Test
    public void homeShowsTheRunningAndTheBookedTrip() {
        // The running trip gets a plan time of today 08:00 so the home shows it as today; the
        // booked trip keeps the tomorrow 09:00 that trip() gives it.
        trip(20).planTime = Store.day(0) + " 08:00:00";
        trip(10);
        standInFutian();
        openCarpool();

        assertEquals("市内拼车", texts().get(0));
        // While a trip runs the publish button is gone. Each trip button shows its day and time on
        // the first line and its kind and area on the second.
        assertEquals(View.GONE, fragment(CqpcMainFragment.class).getView().findViewById(R.id.publishBtn).getVisibility());
        assertEquals("今天 08:00\n正在执行的任务（福田区）", text(R.id.executeBtn));
        assertEquals("明天 09:00\n预约任务（福田区）", text(R.id.scheduledBtn));
        assertTrue(texts().containsAll(Arrays.asList("推荐", "预约")));
    }

    @Test
    public void carpoolButtonNeedsTheCarpoolService() {
        // With service type 1 | 32 (33) the report tab shows the intercity button but no city
        // carpool button.
        server.store.drivers.get("drv-1").serviceType = 1 | 32;
        loginAs("13800000001");
        waitUntil("the report tab", () -> texts().contains("城际出车"));
        assertFalse(texts().contains("城市拼车"));
    }

    @Test
    public void publishStartsListeningInTheArea() {
        standInFutian();
        openCarpool();
        // With no trip the home shows only the title, the publish button and the two list tabs.
        assertEquals(Arrays.asList("市内拼车", "发布行程", "推荐", "预约"), texts());

        // Publishing opens the listening screen with a counting wait time and speaks the area
        // once. The server then holds a state-20 record in area 11 named Futian.
        tap(R.id.publishBtn);
        waitUntil("the trip screen", () -> texts().contains("结束行程"));
        assertEquals("正在听单（福田区）", texts().get(0));
        waitUntil("the waiting time", () -> text(R.id.actionLeftBtn).matches("听单等待\\(\\d+秒\\)"));
        assertEquals(Arrays.asList("发布行程，出行城市福田区"), spoken());
        Record r = server.store.current("drv-1", 16);
        assertEquals("11 20 福田区", r.serviceTypeId + " " + r.state + " " + r.fcName);

        // The screen is kept before going back so its private timer field can be read afterwards;
        // leaving the screen must leave that field null.
        CqpcTaskExecuteFragment screen = fragment(CqpcTaskExecuteFragment.class);
        activity().onBackPressed();
        step();
        assertTrue(text(R.id.executeBtn).endsWith("正在执行的任务（福田区）"));
        assertNull("the waiting time still counts", ReflectionHelpers.getField(screen, "timer"));
    }

    @Test
    public void publishTellsWhenTheBookingCheckFails() {
        standInFutian();
        openCarpool();
        // Only the booking-check path fails, so publishing speaks the network prompt and opens
        // nothing. Passing null ends the cut-off, and the next tap publishes.
        server.cutOff(path -> path.equals("/cqpc/driving/checkHasYYRecord_CQPC"));
        tap(R.id.publishBtn);
        settle("the booking check");
        assertEquals(Arrays.asList("请开启网络！"), spoken());

        server.cutOff(null);
        tap(R.id.publishBtn);
        waitUntil("the trip screen", () -> texts().contains("结束行程"));
    }

    @Test
    public void publishAsksAboutTheBookingAndNeedsAPlaceInAnArea() {
        // An existing booked trip makes publishing ask for confirmation, naming that trip's time.
        // Cancel closes the dialog. Publishing before any location fix fails with a spoken
        // message.
        trip(10);
        loginAs("13800000001");
        openCarpool();
        tap(R.id.publishBtn);
        settle("the booking check");
        assertTrue(texts().contains("您已有一个 " + TOMORROW_9 + " 的预约行程，是否继续发布?"));
        tapText("取消");
        tap(R.id.publishBtn);
        settle("the booking check");
        tapText("发布");
        assertEquals(Arrays.asList("报道听单失败，暂时无法获取到当前位置信息"), spoken());

        // At a point and district that no area covers, the server refuses, which is the second
        // spoken prompt.
        moveTo(23.129112, 113.264385, "440104");
        tap(R.id.publishBtn);
        settle("the booking check");
        tapText("发布");
        waitUntil("the refusal", () -> spoken().size() == 2);
        assertEquals("当前区域无法发布行程", spoken().get(1));

        // Nanshan's circle also covers Futian's point, so publishing there offers a picker. The
        // picked area, 12, becomes the record's serviceTypeId.
        addNanshan();
        moveTo(22.543099, 114.057868, "440304");
        tap(R.id.publishBtn);
        settle("the booking check");
        tapText("发布");
        waitUntil("the area picker", () -> texts().contains("请选择服务区域"));
        assertTrue(texts().containsAll(Arrays.asList("请选择服务区域", "福田区", "南山区")));
        pick("南山区");
        waitUntil("the trip screen", () -> texts().contains("正在听单（南山区）"));
        assertEquals("12", server.store.current("drv-1", 16).serviceTypeId);
    }

    @Test
    public void publishWhileAnIntercityTripRunsOffersThatTrip() {
        // A running intercity record (type 1, route-1, state 20) blocks publishing. The app speaks
        // that an intercity trip is running, offers to enter it, and no carpool record is made.
        synchronized (server.store) {
            server.store.newRecord(server.store.drivers.get("drv-1"), 1, "route-1", 20);
        }
        standInFutian();
        openCarpool();
        tap(R.id.publishBtn);
        waitUntil("the refusal", () -> spoken().size() == 1);
        assertEquals("您有一个城际车行程正在进行中，请先完成", spoken().get(0));
        assertTrue(texts().contains("进入任务"));
        assertEquals(null, server.store.current("drv-1", 16));
    }

    @Test
    public void reopenShowsTheTripAgainUnlessItIsGone() {
        // With no key-value pairs, order() still makes a type-16 order for area 11.
        String o = order();
        Record r = trip(20, o);
        standInFutian();
        openCarpool();
        openTrip();
        assertEquals("接乘客", texts().get(0));
        assertTrue(texts().containsAll(Arrays.asList("福田区上车点", "福田区下车点", "￥50.0", "前往0001的上车地点", "到达上车地点")));

        activity().onBackPressed();
        step();
        // The record is set to -10 behind the app's back, so reopening fails. The app toasts and
        // speaks that the trip was cancelled and returns to the home, which offers publishing.
        r.state = -10;
        tap(R.id.executeBtn);
        waitUntil("the warning", () -> "行程已取消，请重新报道！".equals(toast()));
        assertEquals(Arrays.asList("行程已取消，请重新报道！"), spoken());
        waitUntil("the carpool home", () -> fragment(CqpcMainFragment.class) != null);
        assertTrue(texts().contains("发布行程"));
    }

    @Test
    public void stopReceivingKeepsTheOrdersButTakesNoNewOnes() {
        Record r = trip(20, order());
        standInFutian();
        openCarpool();
        openTrip();
        // Stopping new orders is reached through the round menu. Once confirmed, the trip goes to
        // 30, keeps its one dispatch, and the stop button is disabled.
        openFabMenu();
        tap(R.id.stopReceiveOrderFb);
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "是否停止接单")));
        tapText("确认");
        settle("the stop");

        assertEquals(Arrays.asList("停止听单"), spoken());
        assertFalse(fragment(CqpcTaskExecuteFragment.class).getView().<FloatingActionButton>findViewById(R.id.stopReceiveOrderFb).isEnabled());
        assertEquals(30, (int) r.state);
        assertEquals(1, r.getDispatches().size());
    }

    @Test
    public void endTripWithoutOrdersGoesBackToPublishing() {
        Record r = trip(20);
        standInFutian();
        openCarpool();
        openTrip();
        assertEquals("正在听单（福田区）", texts().get(0));
        // Ending a listening trip that holds no orders is confirmed in a dialog and spoken as stop
        // listening. The record goes to 0, and the home offers publishing again.
        tap(R.id.actionRightBtn);
        assertTrue(texts().containsAll(Arrays.asList("行程确认", "是否结束行程")));
        tapText("确认");
        settle("the stop");

        assertEquals(Arrays.asList("停止听单"), spoken());
        waitUntil("the carpool home", () -> fragment(CqpcMainFragment.class) != null);
        assertTrue(texts().contains("发布行程"));
        assertEquals(0, (int) r.state);
    }
}
