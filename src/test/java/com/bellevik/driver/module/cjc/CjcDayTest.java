/*
 * Drives a CJC driver's day through the app's real views against the stub server. Each test
 * reports for duty, then takes the harness steps (dispatchOrder, confirmOrders, pickUp, act) in
 * the day's order up to its job, because each button appears only after the step before it. It
 * then checks the screen, the speech, the toasts and the server's store. dispatchOf and trip read
 * the store under its lock, and dropMeanwhile ends a dispatch on the server without a push, so the
 * app first meets the change on its next request.
 */
package com.bellevik.driver.module.cjc;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.ListView;

import com.bellevik.driver.R;
import com.bellevik.driver.fragment.BaseMapFragment;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.Collections;

import stubserver.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs C.26 (from the order card) and C.27-32: a CJC driver's day on the trip screen, from report for duty (C.20)
 * through a dispatched order confirmed, picked up and delivered, to the end of the trip. Each test takes the day up
 * to its job through the steps of the jobs before it.
 */
public class CjcDayTest extends CjcHarness {
    /**
     * Compared by exact equality in Collections.frequency, so its full-width punctuation must
     * match the spoken text character for character.
     */
    private static final String PROMPT = "你有新的订单，请注意查看！";

    @Test
    public void newOrdersAreConfirmedInAFullScreenListThatCallsVibratesAndRepeatsItsPrompt() {
        reportForDuty();
        // dispatchOrder returns only once the new card appears, so the speech, toast and list
        // checks below already see this order.
        Model.Order order = dispatchOrder();
        assertTrue(spoken().contains("你有新的订单，请注意查看!"));
        assertEquals("您有新的订单", toast());
        assertTrue(texts().containsAll(Arrays.asList("行程订单", "深圳.深圳上车点", "广州.广州下车点", "1人", "价格：50元", "全部确认")));
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[]{200, 1000, 200, 1000}, vibrator.getPattern());
        // the prompt repeats until the driver confirms (BaiduTtsSpeakUtil.loopSpeak), and back does not close the list
        waitUntil("the prompt three times", () -> Collections.frequency(spoken(), PROMPT) >= 3);
        Dialog list = ShadowDialog.getLatestDialog();
        // Both halves of the back key are sent, since a dialog acts on back when the key comes up;
        // the list must still be showing after both.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isShowing());
        // Tapping the pick-up row dials the order's contact; assertDialed reads the last recorded
        // intent.
        tapText("深圳.深圳上车点");
        assertDialed(order.contactTel);

        // Confirming must end all three signals: the server's dispatch, the vibration and the
        // speech engine.
        confirmOrders();
        assertTrue(dispatchOf(order).isConfirmed);
        assertFalse(vibrator.isVibrating());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).isStopped());
        // The count is taken at confirmation and compared after five seconds of phone time, which
        // proves the loop stopped rather than just the current utterance.
        int prompts = Collections.frequency(spoken(), PROMPT);
        pass(5000);
        assertEquals(prompts, Collections.frequency(spoken(), PROMPT));
        // After confirmation the pick-up step is shown, its title first in the screen's texts,
        // with both action buttons set for it.
        assertEquals("接乘客", texts().get(0));
        assertEquals("前往0001的上车地点", text(R.id.actionLeftBtn));
        assertEquals("到达上车地点", text(R.id.actionRightBtn));
    }

    @Test
    public void aNewOrderWithoutACarryFlagShowsItNotCarriedInTheList() {
        reportForDuty();
        // Only the kid flag is set in carryInfo, so the pet and luggage icons must fall back to
        // their gray drawables.
        dispatchOrder(order("carryInfo", "{\"kid\":true}"));
        assertCarry(this.<ListView>view(R.id.travel_list).getChildAt(0), R.drawable.kid, R.drawable.pet_gray, R.drawable.luggage_gray);
    }

    @Test
    public void anOrderGoneFromTheServerKeepsTheListOpen() {
        reportForDuty();
        Model.Order order = dispatchOrder();
        // The dispatch ends on the server before the driver confirms, so confirming all gets a
        // partial failure and the list must stay open.
        dropMeanwhile(order);
        tap(R.id.okBtn);
        waitUntil("the server's answer", () -> "部分订单已被改派或取消".equals(toast()));
        assertTrue(texts().contains("全部确认"));
    }

    @Test
    public void arrivingAtThePickUpPointIsConfirmedAndSpoken() {
        reportForDuty();
        Model.Order order = confirmedOrder();
        tapText("到达上车地点");
        assertTrue(texts().containsAll(Arrays.asList("订单确认", "是否确认到达上车地点？")));
        tapText("确认");
        waitUntil("the boarding step", () -> texts().contains("等待乘客确认上车"));
        assertTrue(spoken().contains("已到达乘客\"0001\"指定上车地点!"));
        assertEquals("等待乘客0001上车", text(R.id.actionLeftBtn));
        // executeState comes from the server's latest dispatch; 30 is the value the confirmed
        // arrival leaves there.
        assertEquals(Integer.valueOf(30), dispatchOf(order).executeState);
    }

    @Test
    public void anOrderRecalledMeanwhileReloadsTheTrip() {
        reportForDuty();
        Model.Order order = confirmedOrder();
        // The ended dispatch is not pushed, so the next action request is refused and the app
        // reloads the trip.
        dropMeanwhile(order);
        // act waits for the reloaded screen to offer ending the trip, which it does again once the
        // trip is empty and listening.
        act("结束行程");
        assertTrue(spoken().contains("订单已被改派或取消"));
        assertTrue(texts().contains("正在听单（深圳-广州）"));
        assertEquals(0, cards().getChildCount());
    }

    @Test
    public void thePassengerOnBoardMovesTheOrderToItsDestination() {
        reportForDuty();
        Model.Order order = confirmedOrder();
        // act confirms the arrival and waits for the boarding button, so the tap below opens the
        // boarding question.
        act("等待乘客确认上车");
        tapText("等待乘客确认上车");
        assertTrue(texts().contains("确认乘客已经上车？"));
        tapText("确认");
        waitUntil("the send step", () -> "送乘客".equals(text(R.id.actionRightBtn)));
        assertTrue(spoken().contains("乘客\"0001\"已经上车!"));
        assertTrue(texts().contains("送乘客"));
        assertTrue(texts().stream().anyMatch(t -> t.endsWith("已上车")));
        BaseMapFragment map = fragment(BaseMapFragment.class);
        // Once on board, no marker is keyed by createId, and the marker keyed by the order id sits
        // at the order's toLocaleLat.
        assertNull(map.getMarker(order.createId));
        assertEquals(order.toLocaleLat, map.getMarker(order.id).getPosition().latitude, 1e-9);
        assertEquals(Integer.valueOf(40), dispatchOf(order).executeState);
        // Reassigning an order whose passenger is aboard is refused with a toast.
        tapText("申请改派");
        assertEquals("订单已上车不能改派", toast());
    }

    @Test
    public void sendingStartsOnceEveryPassengerIsOnBoard() {
        reportForDuty();
        confirmedOrder();
        pickUp();
        tap(R.id.actionRightBtn);
        assertTrue(texts().containsAll(Arrays.asList("操作提示", "是否确认开始送乘客？")));
        tapText("确认");
        waitUntil("the destination step", () -> texts().contains("到达目的地"));
        assertTrue(spoken().contains("开始送乘客"));
        assertEquals("前往0001的目的地", text(R.id.actionLeftBtn));
        assertEquals(Integer.valueOf(30), trip().state);
    }

    @Test
    public void sendingWaitsForAPassengerNotOnBoard() {
        reportForDuty();
        confirmedOrder();
        // Two orders are confirmed but pickUp takes only one through arrival and boarding, so the
        // other is not on board when sending is asked for.
        confirmedOrder();
        pickUp();
        tap(R.id.actionRightBtn);
        assertEquals("还有乘客未上车", toast());
        // Checked as the last utterance, so an older match in the speech log cannot pass.
        assertEquals("还有乘客未上车", spoken().get(spoken().size() - 1));
        assertEquals(Integer.valueOf(20), trip().state);
    }

    @Test
    public void arrivingAtTheDestinationFinishesTheOrderAndTheLastOneTheTrip() {
        reportForDuty();
        Model.Order first = confirmedOrder();
        pickUp();
        // The first order is picked up before the second is dispatched; tapCard(1) then selects
        // the second card, so the next pickUp acts on it.
        Model.Order second = confirmedOrder();
        tapCard(1);
        pickUp();
        act("到达目的地");
        // Held now, since trip() looks up the current record and the states asserted after the
        // trip ends must be this record's.
        Model.Record trip = trip();

        tapText("到达目的地");
        assertTrue(texts().contains("确认已经到达目的地点？"));
        tapText("确认");
        // Arrival opens the order's detail page in a HybridActivity, whose url extra is parsed for
        // its path and query.
        waitUntil("the detail page", () -> activity() instanceof HybridActivity);
        assertTrue(spoken().contains("乘客\"0002\"到达目的地!"));
        Uri page = Uri.parse(activity().getIntent().getStringExtra("url"));
        assertEquals(server.app + "/h5/travel_detail.html", page.getPath());
        assertEquals(second.id, page.getQueryParameter("travelOrderId"));
        assertEquals("1", page.getQueryParameter("orderServiceType"));
        assertEquals(Integer.valueOf(50), dispatchOf(second).executeState);
        // The trip stays at 30 while the first passenger is still aboard.
        assertEquals(Integer.valueOf(30), trip.state);
        activity().onBackPressed();
        waitUntil("the trip screen", () -> texts().contains("前往0001的目的地"));
        // Back on the trip screen, only the first order's card is left and the second order's
        // marker is gone.
        assertEquals(1, cards().getChildCount());
        assertNull(fragment(BaseMapFragment.class).getMarker(second.id));

        // act finishes the first order the same way up to the detail page; back then leaves that
        // page for the trip's end.
        act("返回");
        activity().onBackPressed();
        waitUntil("the end of the trip", () -> texts().contains("行程结束"));
        assertEquals("继续听单", text(R.id.actionRightBtn));
        assertEquals("结束行程", text(R.id.actionLeftBtn));
        // Both the held trip and the first order's state reach 0 once the last order is finished.
        assertEquals(Integer.valueOf(0), trip.state);
        assertEquals(0, dispatchOf(first).orderInfo.state);

        tap(R.id.actionLeftBtn);
        // The trip's end text must also be gone, so this cannot pass while the end screen is still
        // up.
        waitUntil("the home screen", () -> texts().contains("报到") && !texts().contains("行程结束"));
        assertFalse(texts().contains("任务中"));
    }

    @Test
    public void endingTheTripStopsListening() {
        reportForDuty();
        // Held before ending, so the final state asserted is this record's.
        Model.Record trip = trip();
        tapText("结束行程");
        assertTrue(texts().containsAll(Arrays.asList("订单确认", "是否结束行程")));
        tapText("确认");
        waitUntil("the home screen", () -> !texts().contains("正在听单（深圳-广州）"));
        assertTrue(spoken().contains("停止听单"));
        assertTrue(texts().contains("报到"));
        assertFalse(texts().contains("任务中"));
        assertEquals(Integer.valueOf(-10), trip.state);
    }

    @Test
    public void aReassignmentRequestFromTheOrderCardLocksIt() {
        reportForDuty();
        Model.Order order = confirmedOrder();
        tapText("申请改派");
        waitUntil("the reasons", () -> texts().contains("车辆故障"));
        // Confirming with no reason chosen is refused by a toast.
        tap(R.id.okBtn);
        assertEquals("请选择改派原因", toast());
        // The typed reason and the chosen tag are both sent; the server joins them with a comma,
        // the typed text first.
        type(R.id.other_reason, "路上堵车");
        tapText("车辆故障");
        tap(R.id.okBtn);
        waitUntil("the server's answer", () -> "你的改派请求已经提交，请等待管理员审核!".equals(toast()));
        assertTrue(spoken().contains("你的改派请求已经提交，请等待管理员审核!"));
        assertFalse(view(R.id.requestForChangeBtn).isEnabled());
        assertEquals(Integer.valueOf(30), dispatchOf(order).state);
        assertEquals("路上堵车,车辆故障", dispatchOf(order).reason);

        // While the request waits, arrival is refused by toast and executeState stays at 20, its
        // value at the pick-up step.
        tapText("到达上车地点");
        assertEquals("当前订单正在提交改派中,请联系管理员审核！", toast());
        assertEquals(Integer.valueOf(20), dispatchOf(order).executeState);
    }

    @Test
    public void aReassignmentWithoutReasonsOrOfAnOrderGoneReloadsTheTrip() {
        reportForDuty();
        Model.Order order = confirmedOrder();
        // With the tags cleared the dialog has no reasons to offer; the order is also ended
        // meanwhile, so the typed reason is sent, refused, and the trip reloads with no cards.
        synchronized (server.store) {
            server.store.tags.clear();
        }
        dropMeanwhile(order);
        tapText("申请改派");
        waitUntil("the server's answer", () -> "没有可选改派原因！".equals(toast()));
        type(R.id.other_reason, "车坏了");
        tap(R.id.okBtn);
        waitUntil("the reloaded trip", () -> cards().getChildCount() == 0);
    }
}
