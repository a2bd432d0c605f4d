package com.bellevik.driver.module.cqpc;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevik.driver.AppHarness;
import com.bellevik.driver.R;
import com.bellevik.driver.ShadowAMapLocation;
import com.bellevik.res_framework.model.TravelOrder;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import stubserver.Model.Area;
import stubserver.Model.Record;
import stubserver.Store;

/** The CQPC jobs' common way in: the seed's CQPC driver drv-1 (13800000001) in Futian, inside service area 11. */
abstract class CqpcHarness extends AppHarness {
    /**
     * Store.day(1) gives tomorrow's date, so booked trips built by trip(10) show as "明天 09:00".
     */
    static final String TOMORROW_9 = Store.day(1) + " 09:00:00";

    /** Logs in as drv-1 and puts the phone in Futian (district 440304); waits until the app knows the place. */
    void standInFutian() {
        loginAs("13800000001");
        moveTo(22.543099, 114.057868, "440304");
    }

    /** The phone moves to this WGS-84 point of this district; waits for the fix. */
    void moveTo(double lat, double lng, String district) {
        // Set before the move, because the shadowed location reads this field when it builds the
        // fix.
        ShadowAMapLocation.district = district;
        moveTo(lat, lng);
        // A 0.01° latitude window (about 1.1 km) keeps a stale fix from an earlier place from
        // passing. The address is awaited too, since the district arrives with it.
        waitUntil("a fix at " + lat + "," + lng, () -> CFLocation.getInstance().getLastKnownLocation() != null
                && Math.abs(CFLocation.getInstance().getLastKnownLocation().getLatitude() - lat) < 0.01
                && CFLocation.getInstance().getLastAddress() != null);
    }

    /** From the report tab, opens the carpool home and waits for its trips. */
    void openCarpool() {
        // This label only shows for drivers with the carpool service, so a driver without it times
        // out here.
        waitUntil("the report tab", () -> texts().contains("城市拼车"));
        tap(R.id.cityCarpoolBtn);
        settle("the carpool home");
    }

    /** Taps the running trip's button on the carpool home and waits for the trip screen. */
    void openTrip() {
        tap(R.id.executeBtn);
        // The bare "正在听单..." title must be gone, e.g. replaced by "正在听单（福田区）", before the screen
        // counts as ready.
        waitUntil("the trip screen", () -> fragment(CqpcTaskExecuteFragment.class) != null
                && !texts().contains("正在听单..."));
    }

    /** Taps the trip screen's round menu button and waits for its buttons. */
    void openFabMenu() {
        // The menu's own toggle is the child FloatingActionButton with no id. The item buttons
        // carry ids, such as stopReceiveOrderFb, and are not clicked.
        FloatingActionMenu menu = fragment(CqpcTaskExecuteFragment.class).getView().findViewById(R.id.actionFab);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                menu.getChildAt(i).performClick();
            }
        }
        waitUntil("the menu's buttons", menu::isOpened);
    }

    /** Runs the app until no request spins behind the loading indicator. */
    void settle(String what) {
        // Only requests that show LoadingMini are waited for; anything else may still be running.
        waitUntil(what, () -> !LoadingMini.getInstance().isShowing());
    }

    /** The text of the shown view with this id. */
    String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** The passengers' names of the rows of a shown order list. */
    List<String> rows(Class<? extends Fragment> list) {
        RecyclerView rows = fragment(list).getView().findViewById(R.id.travelOrderRv);
        List<String> names = new ArrayList<>();
        // Assumes the adapter holds TravelOrder rows; any other row type fails the cast.
        for (Object order : ((BGARecyclerViewAdapter<?>) rows.getAdapter()).getData()) names.add(((TravelOrder) order).getCreateName());
        return names;
    }

    /** Pulls the shown order list down, as a driver does to refresh it. */
    void pullDown(Class<? extends Fragment> list) {
        fragment(list).getView().<BGARefreshLayout>findViewById(R.id.refreshLayout).beginRefreshing();
        // One step only starts the refresh; callers wait for the rows themselves.
        step();
    }

    /** Scrolls the shown order list past its end, which loads the next page. */
    void pullUp(Class<? extends Fragment> list) {
        fragment(list).getView().<BGARefreshLayout>findViewById(R.id.refreshLayout).beginLoadingMore();
        step();
    }

    /** Picks the item showing this text in the list dialog on top (the service-area picker). */
    void pick(String item) {
        // Dialogs live in their own windows, so every window is searched, and the first match in
        // any of them is clicked.
        for (View window : windows()) {
            ListView list = findList(window);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    step();
                    return;
                }
            }
        }
        // The screen dump goes into the failure so a missing item can be diagnosed.
        throw new AssertionError("no list item " + item + "; " + screen());
    }

    /**
     * Depth-first search; returns the first ListView found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A passenger's CQPC order in area 11 through the server's control request ("key", "value", ...); returns its id. */
    String order(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Type 16 is the same type trip() and current(..., 16) use. The pairs are put after it, so
        // a caller may override it.
        params.put("type", "16");
        // Expects an even count of arguments; an odd one throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return server.control("order/create", params).getJSONObject("data").getJSONObject("travelOrder").getString("id");
    }

    /** A second service area of tenant t-1: Nanshan (district 440305), 15 km around a point that Futian is in too. */
    void addNanshan() {
        Area nanshan = new Area();
        // The store key "12" and id 12 are what orders' serviceTypeId "12" and the picked area
        // refer to.
        nanshan.id = 12L;
        nanshan.tenantId = "t-1";
        nanshan.name = "南山区";
        nanshan.realCityCode = "440305";
        nanshan.lat = 22.53;
        nanshan.lng = 114.0;
        // The centre lies about 6 km from the Futian fix (0.058° of longitude at 22.5°N), well
        // inside 15000 m, so Futian falls in both areas.
        nanshan.radius = 15000;
        server.store.areas.put("12", nanshan);
    }

    /**
     * drv-1's trip in area 11 as the server keeps it: listening (20) since now, or booked (10) for tomorrow 09:00,
     * holding these orders, grabbed by the driver.
     */
    Record trip(int state, String... orderIds) {
        // Holds the store's lock so the record and its dispatches appear together to anything else
        // that locks the store.
        synchronized (server.store) {
            Record r = server.store.newRecord(server.store.drivers.get("drv-1"), 16, "11", state);
            // Only booked trips get a plan time; listening ones keep whatever newRecord gives.
            if (state == 10) r.planTime = TOMORROW_9;
            // true marks the dispatch as confirmed; an unknown id passes null to assign.
            for (String id : orderIds) server.store.assign(r, server.store.orders.get(id), true);
            return r;
        }
    }
}
