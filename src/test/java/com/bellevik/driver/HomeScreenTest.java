/*
 * Drives the app as a logged-in driver and checks the welcome dashboard, the offer to resume a
 * running trip, the side-menu entries, and a failed dashboard load followed by a retry. Most tests
 * change the stub server's store, or publish through its controls, before calling loginAs, so the
 * app's first load already sees that data. Each test then waits for texts on screen before it taps
 * or asserts. The helpers at the end build control parameters, find the task tab's badge and the
 * title bar, and check which web page a hybrid activity loaded.
 */
package com.bellevik.driver;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.fragment.ChangePwdFragment;
import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.cjc.CJCTaskExecuteFragment;
import com.bellevik.driver.module.welcome.PaibanFragment;
import com.bellevik.driver.module.welcome.ReportFragment;
import com.bellevik.driver.module.welcome.TaskFragment;
import com.bellevik.driver.module.welcome.WelcomFragment;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import stubserver.Model;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B.15-19: the dashboard, the offer to resume a running trip, the side menu and the pages of the home screen. */
public class HomeScreenTest extends AppHarness {

    @Test
    public void dashboardShowsTheDriverAndCarFromTheServer() {
        // a reservation for tomorrow (the task badge) whose one order was finished yesterday (yesterday's count)
        server.control("order/create", Collections.emptyMap());
        server.control("record/schedule", params("driverOid", "drv-1", "serviceTypeId", "route-1", "orderIds", "o-1"));
        // The scheduled dispatch is changed in the store after scheduling and before login, so the
        // app's first fetch already finds it finished, with an arrival on the previous day's
        // evening.
        Model.Dispatch done = server.store.dispatches.get("dp-1");
        done.state = 0;
        done.orderInfo.arrivalTime = Store.day(-1) + " 18:00:00";

        loginAs("13800000001");
        waitUntil("the driver's details", () -> texts().contains("服务车辆：粤B12345"));
        // The expected title is built from today's calendar. MONTH is zero-based, hence the plus
        // one. DAY_OF_WEEK runs from 1 for Sunday to 7, so minus one indexes the seven-character
        // string: Monday is 2, giving index 1 and '一'.
        Calendar c = Calendar.getInstance();
        assertEquals("欢迎回来！现在是" + c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH)
                + "日  星期" + "天一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), this.<TextView>view(R.id.welcome_title).getText().toString());
        // Together these cover the name, yesterday's count of one finished order, the car model,
        // its seats, both scores and the three tab labels.
        assertTrue(texts().containsAll(Arrays.asList("李师傅", "昨日完成1单", "大众帕萨特", "4座", "4.8分", "4.9分", "报到", "任务", "排班")));
        // The bar's rating is compared within a quarter of a star of the 4.8 score.
        assertEquals(4.8f, this.<RatingBar>view(R.id.rating_start).getRating(), 0.25f);
        // only the report tab shows until another one is chosen
        assertNotNull(fragment(ReportFragment.class));
        // The task and schedule pages are not built until their tabs are chosen.
        assertNull(fragment(TaskFragment.class));
        assertNull(fragment(PaibanFragment.class));
        // The badge appears only after the texts above have loaded, so it is waited for rather
        // than asserted at once.
        waitUntil("the task badge", () -> taskTab().isShowBadge());
        // opening the task tab clears it
        tapText("任务");
        // This is checked straight after the tap with no wait, so opening the tab must clear the
        // badge at once.
        assertFalse(taskTab().isShowBadge());
    }

    @Test
    public void aRunningTripIsOfferedAndEnteredWithASpokenPrompt() {
        // A running trip of type CJC on route-1 is stored for the driver before login, so the
        // resume offer appears as soon as the driver logs in.
        server.store.newRecord(server.store.drivers.get("drv-1"), Model.CJC, "route-1", 20);
        loginAs("13800000001");
        waitUntil("the offer", () -> texts().contains("还有未完成出行任务，是否进入任务？"));
        assertTrue(texts().containsAll(Arrays.asList("行程提示", "不进入", "进入任务")));

        // Entering the trip both opens the execute screen and speaks a prompt. spoken() holds the
        // prompts said so far.
        tapText("进入任务");
        waitUntil("the trip screen", () -> texts().contains("正在听单（深圳-广州）"));
        assertNotNull(fragment(CJCTaskExecuteFragment.class));
        assertTrue(spoken().contains("进入执行中的任务"));
    }

    @Test
    public void sideMenuOpensTheEntriesTheServerSent() {
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        openDrawer();
        // The phone number is shown masked: its middle four digits become asterisks, so
        // 13800000001 shows as 138****0001.
        assertTrue(texts().containsAll(Arrays.asList("138****0001", "修改密码", "我的消息", "退出登录")));

        tapText("我的消息");
        assertPage(server.domainUrl + server.app + "/h5/my_news.html");
        tapText("返回");
        waitUntil("the home screen again", () -> fragment(WelcomFragment.class) != null);

        openDrawer();
        tapText("修改密码");
        waitUntil("the password page", () -> fragment(ChangePwdFragment.class) != null);
        // The platform back key leaves the password page and returns to the home screen.
        activity().onBackPressed();
        waitUntil("the home screen again", () -> fragment(WelcomFragment.class) != null);

        openDrawer();
        // Logging out returns to the login page first. The server's session is removed separately,
        // so that is waited for too.
        tapText("退出登录");
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        waitUntil("the server's logout", () -> server.store.sessions.isEmpty());
    }

    @Test
    public void anEntryOfANewerVersionOffersTheDriverAppsUpdate() {
        // The entry needs version 9.0.0, higher than the app's own, and has an empty url, so
        // tapping it must lead to the update offer rather than to a page.
        server.store.menus.add(new JSONObject().fluentPut("code", "left_menu").fluentPut("title", "新功能").fluentPut("icon", "menu_profile")
                .fluentPut("urlTarget", "web").fluentPut("url", "").fluentPut("subName", "new").fluentPut("version", "9.0.0").fluentPut("sort", 4));
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        // The new version is published only after the dashboard has loaded, so the update offer
        // that follows comes from tapping the entry.
        control("version/publish", "version", "1.6.0");
        openDrawer();
        tapText("新功能");
        assertEquals("当前版本已经不支持该功能，请及时更新程序！", toast());
        waitUntil("the update", () -> texts().contains("升级到新版本（1.6.0）"));
        tap(R.id.uploadBtn);
        waitUntil("the installer", () -> !otherIntents.isEmpty());
        // The installer's data names the downloaded file, whose last path segment is driver.
        assertEquals("driver", otherIntents.get(0).getData().getLastPathSegment());
    }

    @Test
    public void noticeIconOpensTheMessageCentre() {
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        tap(titleBar().getChildAt(1));
        assertPage(server.domainUrl + server.app + "/h5/my_news.html");
    }

    @Test
    public void serviceScoreOpensTheAppraisalOfThisDriver() {
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("4.9分"));
        tap(R.id.service_score);
        // The appraisal page's URL carries the driver's id as a query parameter.
        assertPage(server.domainUrl + server.app + "/h5/driver_appraisal.html?driverId=drv-1");
    }

    @Test
    public void aMenuTheServerDoesNotSendIsMissingFromTheDrawer() {
        // Menus are held as maps in the store, hence the cast. Removing the entry with subName
        // my_news before login leaves it out of what the app receives.
        server.store.menus.removeIf(menu -> "my_news".equals(((Map<?, ?>) menu).get("subName")));
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        openDrawer();
        assertTrue(texts().containsAll(Arrays.asList("修改密码", "退出登录")));
        assertFalse(texts().contains("我的消息"));
    }

    @Test
    public void dashboardFailsWhileTheServerIsUnreachableAndLoadsOnRetry() {
        // unreachable from the moment the driver has logged in with a tenant
        server.cutOff(path -> server.store.sessions.values().stream().anyMatch(session -> session.driverOid != null));
        loginAs("13800000001");
        waitUntil("the failed load", () -> texts().contains("加载失败，点击重试"));
        assertFalse(texts().contains("李师傅"));

        // Passing null lifts the cut, so the retry that follows reaches the server.
        server.cutOff(null);
        tap(R.id.progress_error_view);
        waitUntil("the driver's details", () -> texts().contains("服务车辆：粤B12345"));
    }

    /**
     * Turns alternating keys and values into a map: ("a", "1", "b", "2") gives {a=1, b=2}. A
     * repeated key keeps its later value, and an odd count throws on the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * The task tab is the second tab, at index 1. Its custom view holds the badge text view.
     */
    private BGABadgeTextView taskTab() {
        return (BGABadgeTextView) this.<TabLayout>view(R.id.welcome_tabs).getTabAt(1).getCustomView().findViewById(R.id.bg_tv_tab);
    }

    /** The dashboard's title bar: the user icon on the left (child 0), the notice icon on the right (child 1). */
    private Titlebar titleBar() {
        return view(R.id.base_titlebar);
    }

    /**
     * Waits for the hybrid activity, then compares the whole loaded URL, query string included,
     * with the expected one.
     */
    private void assertPage(String url) {
        waitUntil("the web page", () -> activity() instanceof HybridActivity);
        assertEquals(url, shadowOf((WebView) activity().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
