/*
 * Inflates every layout listed in LAYOUTS in the app's theme and checks that each listed id
 * resolves to a view of the class given before it in its row. It then compares the layout names it
 * covered with the files in src/main/res/layout, so a layout file without a row fails the test,
 * and so does a row whose file is gone. The test runs on the Robolectric runner directly, without
 * the app harness, so no server or app start is involved.
 */
package com.bellevik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellevik.driver.module.cjc.view.ViewCjcExecuteTravelOrder;
import com.bellevik.driver.module.cqpc.view.ViewCqpcExecuteTravelOrder;
import com.bellevik.driver.view.ViewChangePwd;
import com.bellevik.driver.view.ViewLogin;
import com.bellevik.driver.view.tag.TagsLayout;
import com.bellevik.driver.view.tag.TagsListView;
import com.bellevik.res_framework.widget.view.WelcomeAdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.widget.city_index.IndexView;
import com.jalvivik.aframework.widget.titleBar.AmcTitleBar;
import com.jalvivik.aframework.widget.view.CircleImageView;
import com.jalvivik.aframework.widget.view.swipe_menu.baoyz.swipemenulistview.SwipeMenuListView;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import cn.bingoogolapple.badgeview.BGABadgeTextView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** Every layout inflates in the app's theme with each id its code looks up, as the class the code casts it to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Per layout: a view class, then the ids of that class, then the next class and its ids, and so on. */
    private static final Object[][] LAYOUTS = {
        {R.layout.actsplashscreen, WelcomeAdView.class, R.id.adView},
        {R.layout.hold, View.class, R.id.tvBtnConnect, R.id.tvBtnExit},
        {R.layout.activity_base, ViewGroup.class, R.id.base_container},
        {R.layout.activity_hybrid, AmcTitleBar.class, R.id.hybridTitleBar, ProgressBar.class, R.id.progress, AmcWebView.class, R.id.webview},
        {R.layout.activity_qr_code, AmcTitleBar.class, R.id.qrTitleBar, ZXingView.class, R.id.qrView, ImageView.class, R.id.flashlightBtn},
        {R.layout.view_reassignment_dialog, TagsListView.class, R.id.reassignment_tags_list, EditText.class, R.id.other_reason, Button.class, R.id.closeBtn, R.id.okBtn},
        {R.layout.travel_dialog_view, ListView.class, R.id.travel_list, Button.class, R.id.closeBtn, R.id.okBtn},
        {R.layout.dialog_download_apk, TextView.class, R.id.processRate, R.id.cancelBtn, ProgressBar.class, R.id.progressbar},
        {R.layout.dialog_loading_mini, AVLoadingIndicatorView.class, R.id.loadingAvi, TextView.class, R.id.messageTv},
        {R.layout.dialog_version_upload, ImageView.class, R.id.closeBtn, Button.class, R.id.uploadBtn, TextView.class, R.id.uploadVersionTitle, R.id.uploadDescribe},
        {R.layout.dialog_travel_order_week_remind, Button.class, R.id.dismissBtn, R.id.receiveBtn, TextView.class, R.id.travelOrderDesTv, R.id.fcLocalTv, R.id.tcLocalTv},
        {R.layout.fragment_progress_ex, View.class, R.id.progress_container, R.id.progress_error_view, FrameLayout.class, R.id.content_container},
        {R.layout.fragment_progress_title_ex, Titlebar.class, R.id.base_titlebar},
        {R.layout.fragment_login, ViewLogin.class, R.id.viewLogin},
        {R.layout.view_login, EditText.class, R.id.editAccount, R.id.editPassword, CheckBox.class, R.id.checkAuto, ImageView.class, R.id.btnSwitch, Button.class, R.id.btnLogin, TextView.class, R.id.registerBtn},
        {R.layout.fragment_change_pwd, ViewChangePwd.class, R.id.viewChangePwd},
        {R.layout.view_change_pwd, EditText.class, R.id.oldPwd, R.id.pwd1, R.id.pwd2, Button.class, R.id.btnChange},
        {R.layout.fragment_main, DrawerLayout.class, R.id.drawer_layout, ViewGroup.class, R.id.content_frame, LinearLayout.class, R.id.left_menu, CircleImageView.class, R.id.menu_head, TextView.class, R.id.user_name, R.id.phone_number, ListView.class, R.id.menu_list},
        {R.layout.item_left_menu, ImageView.class, R.id.left_menu_icon, TextView.class, R.id.left_menu_title},
        {R.layout.fragment_welcome, TextView.class, R.id.welcome_title, R.id.welcome_name, R.id.welcome_yesterday_order, R.id.welcome_carNo, R.id.welcome_carName, R.id.welcome_carsetting, R.id.rating_text, R.id.service_score, RatingBar.class, R.id.rating_start, CircleImageView.class, R.id.welcome_head, ImageView.class, R.id.car_img, TabLayout.class, R.id.welcome_tabs, ViewGroup.class, R.id.welcome_frame},
        {R.layout.tab_layout, BGABadgeTextView.class, R.id.bg_tv_tab},
        {R.layout.reprot_fragment, TextView.class, R.id.report_title, View.class, R.id.sfc_btn, R.id.cityCarpoolBtn},
        {R.layout.task_fragment, ListView.class, R.id.task_list},
        {R.layout.task_item, TextView.class, R.id.task_name},
        {R.layout.paiban_fragment, TextView.class, R.id.no_data_text, R.id.youself, ListView.class, R.id.paiban_list},
        {R.layout.paiban_list_item, TextView.class, R.id.serial_text, R.id.describe_text1, R.id.describe_text2},
        {R.layout.fragment_city_carpool, TextView.class, R.id.publishBtn, R.id.executeBtn, R.id.scheduledBtn, TabLayout.class, R.id.orderTab, ViewGroup.class, R.id.orderFrame},
        {R.layout.fragment_city_carpool_order_list, BGARefreshLayout.class, R.id.refreshLayout, RecyclerView.class, R.id.travelOrderRv},
        {R.layout.fragment_city_carpool_schedule_order_list, BGARefreshLayout.class, R.id.refreshLayout, RecyclerView.class, R.id.travelOrderRv, TextView.class, R.id.serviceAreaBtn},
        {R.layout.fragment_city_carpool_find_travel, View.class, R.id.recordDesLayout, TextView.class, R.id.recordDesTv, R.id.recordServiceAreaTv, BGARefreshLayout.class, R.id.refreshLayout, RecyclerView.class, R.id.travelOrderRv},
        {R.layout.view_no_data},
        {R.layout.fragment_city_carpool_scheduled_travel, TextView.class, R.id.fcNameTv, R.id.travelDesTv, Button.class, R.id.actionBtn, RecyclerView.class, R.id.travelOrderRv},
        {R.layout.item_city_carpool_travel_order, SimpleDraweeView.class, R.id.createPhotoImg, Button.class, R.id.actionBtn, TextView.class, R.id.customerNameTv, R.id.priceTv, R.id.fcNameTv, R.id.travelDesTv, R.id.fcLocalTv, R.id.tcLocalTv},
        {R.layout.fragment_city_carpool_task_execute, ViewGroup.class, R.id.map, ViewCqpcExecuteTravelOrder.class, R.id.viewExecuteTravelOrder, TextView.class, R.id.actionLeftBtn, R.id.actionRightBtn, FloatingActionMenu.class, R.id.actionFab, FloatingActionButton.class, R.id.orderFb, R.id.navFb, R.id.stopReceiveOrderFb, R.id.routeFb, R.id.refreshFb},
        {R.layout.view_city_carpool_execute_travel_order, RecyclerView.class, R.id.travelOrderRv, View.class, R.id.foldBtn, R.id.detailLayout, TextView.class, R.id.travelOrderDesTv, R.id.fromLocaleTv, R.id.toLocaleTv, R.id.priceTv, R.id.payStateTv, R.id.cancelBtn, R.id.travelOrderDetailBtn, R.id.callToPassengerBtn, ImageView.class, R.id.kidImg, R.id.luggageImg, R.id.petImg},
        {R.layout.item_city_carpool_execute_travel_order_item, SimpleDraweeView.class, R.id.customerHeadImg, TextView.class, R.id.numberOfPassengerTv, R.id.customerTelTv, View.class, R.id.travelDetailLayout},
        {R.layout.view_city_carpool_travel_order_list, BGARefreshLayout.class, R.id.refreshLayout, RecyclerView.class, R.id.travelOrderRv},
        {R.layout.item_travel_task, TextView.class, R.id.taskTimeTv, R.id.taskDesTv, R.id.taskNumberOfPassengerTv, ImageView.class, R.id.taskTypeTv},
        {R.layout.fragment_cjc_task_execute, ViewGroup.class, R.id.map, ViewCjcExecuteTravelOrder.class, R.id.viewExecuteTravelOrder, TextView.class, R.id.actionLeftBtn, R.id.actionRightBtn, FloatingActionMenu.class, R.id.actionFab, FloatingActionButton.class, R.id.orderFb, R.id.navFb, R.id.stopReceiveCjhyOrderFb, R.id.routeFb, R.id.refreshFb},
        {R.layout.view_cjc_execute_travel_order, RecyclerView.class, R.id.travelOrderRv, View.class, R.id.foldBtn, R.id.detailLayout, TextView.class, R.id.travelOrderDesTv, R.id.fromLocaleTv, R.id.toLocaleTv, R.id.priceTv, R.id.payStateTv, R.id.requestForChangeBtn, R.id.travelOrderDetailBtn, R.id.callToPassengerBtn, ImageView.class, R.id.kidImg, R.id.luggageImg, R.id.petImg, R.id.sourceImg},
        {R.layout.item_cjc_execute_travel_order_item, SimpleDraweeView.class, R.id.customerHeadImg, TextView.class, R.id.numberOfPassengerTv, R.id.customerTelTv, View.class, R.id.travelDetailLayout},
        {R.layout.fragment_yytravel, TextView.class, R.id.plan_time, R.id.route, R.id.ok_btn, SwipeMenuListView.class, R.id.travel_list},
        {R.layout.travel_item2, TextView.class, R.id.start_point_text, R.id.end_point_text, R.id.date, R.id.travel_type, ImageView.class, R.id.kid, R.id.pet, R.id.luggage},
        {R.layout.travel_item4, TextView.class, R.id.start_point_text, R.id.end_point_text, R.id.travel_order_price, R.id.date, R.id.hasPassenger, ImageView.class, R.id.kid, R.id.pet, R.id.luggage, R.id.scheduled},
        {R.layout.radio_dialog_item, RadioButton.class, R.id.radioButton},
        {R.layout.view_tags_list, TagsLayout.class, R.id.tags_list},
        {R.layout.view_sfc_action, Button.class, R.id.left_btn, R.id.right_btn},
        {R.layout.view_welcome, TextView.class, R.id.skipBtn, SimpleDraweeView.class, R.id.welcomeAdImg},
        {R.layout.item_tenant_select, SimpleDraweeView.class, R.id.tenant_logo_img, TextView.class, R.id.tenant_name_tv, R.id.tenant_sub_tv},
        {R.layout.fragment_hybrid, AmcWebView.class, R.id.webview},
        {R.layout.item_bga_select, CheckBox.class, R.id.selectCb, View.class, R.id.selectContainer},
        {R.layout.view_city_index_list, RecyclerView.class, R.id.cityList, TextView.class, R.id.cityCategory, IndexView.class, R.id.indexView},
        {R.layout.item_index_all, TextView.class, R.id.itemIndexCatalog, R.id.itemIndexCity},
        {R.layout.item_index_city, TextView.class, R.id.itemIndexCity},
    };

    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() {
        // Wrapping the application in AppTheme lets theme attributes used in the layouts resolve.
        // Design-library widgets such as TabLayout also check for an AppCompat theme when they are
        // built, and would fail to inflate without one.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Resources res = context.getResources();
        // A sorted set makes the final failure message list both sides in name order. It also
        // counts a layout listed twice only once.
        Set<String> covered = new TreeSet<>();
        for (Object[] row : LAYOUTS) {
            // row[0] is the layout's resource id. Its entry name has no extension, so ".xml" is
            // added to match the directory listing: R.layout.view_login gives view_login.xml.
            String layout = res.getResourceEntryName((Integer) row[0]);
            covered.add(layout + ".xml");
            // a LinearLayout parent, as the compound views are, so that <merge> roots inflate too
            ViewGroup parent = new LinearLayout(context);
            // Attaching to the parent is what lets a merge root inflate at all. Searching from the
            // parent also finds an id set on the layout's own root view.
            LayoutInflater.from(context).inflate((Integer) row[0], parent, true);
            // Every row names a class before its first id, so type is set before any id is
            // checked. A row that began with an id would fail on getSimpleName. A row with only a
            // layout, like view_no_data, checks no ids and is just inflated and counted.
            Class<?> type = null;
            // Index 0 is skipped. Each class cell replaces the current type for the ids that
            // follow it: in the dialog_download_apk row, processRate and cancelBtn are checked as
            // TextView and progressbar as ProgressBar.
            for (Object cell : Arrays.copyOfRange(row, 1, row.length)) {
                if (cell instanceof Class) {
                    type = (Class<?>) cell;
                } else {
                    // A missing id gives null, and isInstance(null) is false, so a missing view
                    // fails the same way as a view of the wrong class.
                    View view = parent.findViewById((Integer) cell);
                    // The message names the layout, the id, the expected class and the view found,
                    // for example "view_login / btnLogin is a Button, not null".
                    assertTrue(layout + " / " + res.getResourceEntryName((Integer) cell) + " is a " + type.getSimpleName()
                            + ", not " + view, type.isInstance(view));
                }
            }
        }
        // The relative path resolves against the working directory, so the test must run from the
        // folder that holds src. Every file in the layout folder, whatever its extension, must
        // appear among the covered names. If the folder is missing, list returns null and
        // Arrays.asList throws.
        assertEquals(new TreeSet<>(Arrays.asList(new File("src/main/res/layout").list())), covered);
    }
}
