/*
 * Drives the app's hybrid web screens in a JVM, acting as both the page and the WebView, and
 * checks each bridge action by what the app then shows, sends or answers. Each test first logs in
 * and opens a web entry from the drawer; showPage then sets the shared page field, so every later
 * loadPage, call and toPage acts on the web view of the screen on top. A call sends a message
 * whose callback id comes from the calls counter, and answer waits until the app's latest
 * JavaScript to the page carries that id back. Server state is changed between calls through
 * server.control.
 */
package com.bellevik.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.utils.config.Settings;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;
import com.jalvivik.aframework.vendor.amc_hybrid.bridge.AmcWebView;
import com.jalvivik.aframework.vendor.msg.WebSocketClientManager;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.jalvivik.aframework.widget.qrcode.QrCodeActivity;
import com.jalvivik.aframework.widget.titleBar.AmcTitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Section F: the server's pages, opened in HybridActivity from the drawer, call the app through the bridge actions
 * W0-W21 that AmcAction registers. Robolectric's WebView runs no script: {@link #loadPage} does what the WebView
 * does with the url it is given (fetch, history, title), {@link #call} sends what the page's bridge.js sends through
 * the JsBridge object, and {@link #toPage} reads the JavaScript call that carries the app's answer to the page.
 */
public class WebBridgeTest extends AppHarness {
    /**
     * The web view of the hybrid screen last shown by showPage; it stays null until then and is
     * replaced when a test opens another web screen.
     */
    private AmcWebView page;
    /**
     * Counts the page's calls, so the newest callback id is "page_" plus this value, e.g. "page_3"
     * after three calls; answer relies on that match.
     */
    private int calls;

    private String url(String page) {
        // For example, url("profile.html") is the domain, the app path, then "/h5/profile.html";
        // tests of AMC_JUMP_WEB send only the part from the app path on and expect this full form
        // to be loaded.
        return server.domainUrl + server.app + "/h5/" + page;
    }

    /** Logs in, opens the drawer with the title bar's user icon and taps the web entry; its page loads. */
    private void openFromDrawer(String entry) {
        // The driver must be signed in, since the drawer is reached from the home screen.
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        openDrawer();
        tapText(entry);
        showPage();
    }

    /** The page of the HybridActivity on top, once loaded. */
    private void showPage() {
        // The screen() text is the failure message, so a wrong screen on top is named when this
        // fails.
        assertTrue(screen(), activity() instanceof HybridActivity);
        page = activity().findViewById(R.id.webview);
        loadPage();
    }

    /** What the WebView does with the url it was given: fetches the page, enters it in its history, reports title and end. */
    private void loadPage() {
        ShadowWebView web = shadowOf(page);
        // The url the app last gave the WebView, which Robolectric records without fetching it.
        String url = web.getLastLoadedUrl();
        String html;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Sends the user agent the app set on its web view, as a real WebView would.
            c.setRequestProperty("User-Agent", page.getSettings().getUserAgentString());
            try (InputStream in = c.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // An unreachable page fails the test with the url in the message.
            throw new AssertionError(url, e);
        }
        // The title is read with a greedy match on one line; a page without a title fails the
        // assertion below.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(url, title.find());
        // The entry goes into the history before the callbacks, so getUrl and the back actions
        // already see the new page while the app reacts to the load.
        web.pushEntryToHistory(url);
        web.getWebViewClient().onPageStarted(page, url, null);
        // Reporting full progress is what lets the screen hide its progress bar, as the first test
        // checks.
        web.getWebChromeClient().onProgressChanged(page, 100);
        // The title reaches the title bar through the chrome client, e.g. "个人中心" for the profile
        // page.
        web.getWebChromeClient().onReceivedTitle(page, title.group(1));
        web.getWebViewClient().onPageFinished(page, url);
        // After each load or call the test steps the app, so its reaction is in place before the
        // next assertion.
        step();
    }

    /** The page's script calls the app: WebViewJavascriptBridge.callHandler(handler, data, callback). */
    private void call(String handler, String data) {
        // An ordered JSONObject keeps the keys in the order put, as the page's script builds the
        // message.
        JSONObject message = new JSONObject(true);
        message.put("handlerName", handler);
        message.put("data", data);
        // Pre-increment: the first call gets "page_1", and calls then equals the newest id's
        // number.
        message.put("callbackId", "page_" + ++calls);
        ((BridgeWebView.JsInterface) shadowOf(page).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME)).send(message.toJSONString());
        step();
    }

    /** The latest message of the app to the page: the argument of window.onJsBridgeMessage(...). */
    private JSONObject toPage() {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // With nothing sent to the page yet, an empty object gives null for every key, so answer
        // keeps waiting instead of failing.
        if (js == null) return new JSONObject();
        assertTrue(js, js.startsWith("window.onJsBridgeMessage(") && js.endsWith(");"));
        // Keeps only the argument: "window.onJsBridgeMessage({...});" becomes "{...}", which is
        // parsed as JSON.
        return JSON.parseObject(js.substring("window.onJsBridgeMessage(".length(), js.length() - 2));
    }

    /** The app's answer to the page's latest call, once it is there. */
    private String answer() {
        // Only a message answering the newest call matches; older answers and messages the app
        // pushes on its own, such as AMC_MENU_CLICK, carry another or no responseId.
        waitUntil("the answer to the page's call", () -> ("page_" + calls).equals(toPage().getString("responseId")));
        // An action with nothing to return answers "", as several tests expect.
        return toPage().getString("responseData");
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Reads the arguments as key, value pairs: params("version", "1.6.0", "message", "x")
        // gives two entries; a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void pageOpensWithTitleBarAndBackGoesThroughItsHistory() {
        openFromDrawer("个人中心");
        assertEquals(url("profile.html"), shadowOf(page).getLastLoadedUrl());
        assertTrue(texts().containsAll(Arrays.asList("返回", "个人中心")));
        // On the first page of the history the title bar offers no close button.
        assertFalse(texts().contains("关闭"));
        assertEquals(View.GONE, activity().findViewById(R.id.progress).getVisibility());

        // the driver follows the page's link to the registration page: "关闭" joins the title bar
        page.loadUrl(url("register.html"));
        loadPage();
        assertTrue(texts().containsAll(Arrays.asList("司机注册", "关闭")));

        // The first back goes to the earlier page in the history instead of leaving the screen.
        tapText("返回");
        assertEquals(url("profile.html"), page.getUrl());
        assertTrue(activity() instanceof HybridActivity);
        // With one page left, back closes the web screen and the home screen is on top again.
        tapText("返回");
        assertTrue(screen(), activity() instanceof MainActivity);
    }

    @Test
    public void titleBarTakesThePagesColourAndMenuWhoseTapReachesThePageThatRefreshes() {
        openFromDrawer("个人中心");
        // State 1 shows the bar with the given colour and one menu entry whose id is 1.
        call("AMC_SET_TITLE_BAR", "{\"titleBarState\":1,\"titleBarColor\":\"#2d8cf0\",\"menus\":[{\"id\":1,\"title\":\"刷新\",\"iconName\":\"refresh\"}]}");
        AmcTitleBar bar = view(R.id.hybridTitleBar);
        // The bar's background is a ColorDrawable holding the parsed colour.
        assertEquals(Color.parseColor("#2d8cf0"), ((ColorDrawable) bar.getBackground()).getColor());

        tapText("刷新");
        // Tapping a menu entry sends AMC_MENU_CLICK to the page with the entry's id as data.
        assertEquals("AMC_MENU_CLICK", toPage().getString("handlerName"));
        assertEquals(1, JSON.parseObject(toPage().getString("data")).getIntValue("id"));
        // the page's menu handler asks the app to reload it
        call("AMC_REFRESH", null);
        // AMC_REFRESH reloads the page once.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // a colour the parser does not know leaves the bar as it is
        call("AMC_SET_TITLE_BAR", "{\"titleBarState\":1,\"titleBarColor\":\"sky blue\"}");
        assertEquals(Color.parseColor("#2d8cf0"), ((ColorDrawable) bar.getBackground()).getColor());

        // State 0 hides the bar.
        call("AMC_SET_TITLE_BAR", "{\"titleBarState\":0}");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pageReadsTheVersionTheSettingsAndTheDriverThroughTheApp() {
        openFromDrawer("个人中心");
        call("AMC_APP_VERSION", null);
        assertEquals("1.5.0", answer());

        call("AMC_LOAD_SETTINGS", null);
        JSONObject settings = JSON.parseObject(answer());
        // baseUrl is the same prefix url() builds on, so the page can form its own request urls.
        assertEquals(server.domainUrl + server.app, settings.getString("baseUrl"));
        assertEquals("t-1", settings.getString("tenantId"));

        // the app's own request layer, with its session cookie
        call("AMC_AJAX_V2", "{\"url\":\"" + settings.getString("baseUrl") + "/newdriver/findDriverAllInfo\",\"loadingText\":\"正在加载...\"}");
        JSONObject reply = JSON.parseObject(answer());
        // The reply is the app's response as JSON: bizCode 0 and the server's data.
        assertEquals(0, reply.getIntValue("bizCode"));
        assertEquals("李师傅", reply.getJSONObject("data").getJSONObject("driver").getString("driverName"));
        // The spinner opened for loadingText is gone once the answer has arrived.
        assertFalse(LoadingMini.getInstance().isShowing());
    }

    @Test
    public void pageGoesBackInItsHistoryThenClosesTheScreen() {
        openFromDrawer("个人中心");
        page.loadUrl(url("register.html"));
        loadPage();
        // AMC_BACK behaves like the title bar's back: history first, then the screen closes.
        call("AMC_BACK", null);
        assertEquals(url("profile.html"), page.getUrl());
        assertTrue(activity() instanceof HybridActivity);
        call("AMC_BACK", null);
        assertTrue(screen(), activity() instanceof MainActivity);
    }

    @Test
    public void pageDialsTheHotlineShowsAToastAndTheSpinnerThenClosesItself() {
        openFromDrawer("个人中心");
        call("AMC_CALL", "4008001234");
        // The dial intent is the newest entry of otherIntents.
        Intent dial = otherIntents.get(otherIntents.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        call("AMC_SHOW_TOAST", "{\"content\":\"保证金未缴纳\"}");
        assertEquals("保证金未缴纳", toast());

        // showLoading opens the spinner with the page's text; hideLoading closes it.
        call("AMC_LOADING", "{\"showLoading\":true,\"text\":\"正在定位...\"}");
        assertTrue(texts().contains("正在定位..."));
        call("AMC_LOADING", "{\"hideLoading\":true}");
        assertFalse(LoadingMini.getInstance().isShowing());

        call("AMC_CLOSE_WINDOW", null);
        assertTrue(screen(), activity() instanceof MainActivity);
    }

    @Test
    public void updateCheckSaysLatestThenOffersTheNewVersion() {
        openFromDrawer("个人中心");
        call("AMC_CHECK_VERSION", "{\"apkName\":\"driver\"}");
        // With no newer version published, the check answers with a toast only.
        waitUntil("the server's answer", () -> "已经是最新版本！".equals(toast()));

        // Publishes 1.6.0, newer than the app's 1.5.0, so the next check offers an update showing
        // its message.
        server.control("version/publish", params("version", "1.6.0", "message", "新增网页扫码"));
        call("AMC_CHECK_VERSION", "{\"apkName\":\"driver\"}");
        waitUntil("the update dialog", () -> texts().contains("新增网页扫码"));
    }

    @Test
    public void headPhotoIsUploadedAndTheHomeScreenTakesIt() throws IOException {
        openFromDrawer("个人中心");
        // The upload url holds only the app path; callHandlerName names the page handler that
        // receives the photo id.
        String upload = "{\"uploadUrl\":\"" + server.app + "/file/upload\",\"callHandlerName\":\"onHead\"}";
        // With the camera refused, the upload stops at a toast and no picture chooser opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call("AMC_UPLOAD_IMG", upload);
        assertEquals("你拒绝了照相相关权限!", toast());
        assertFalse(texts().contains("请选择相片"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("AMC_UPLOAD_IMG", upload);
        assertTrue(texts().containsAll(Arrays.asList("请选择相片", "拍照", "从相册选择")));
        tapText("从相册选择");
        Intent pick = otherIntents.get(otherIntents.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with the chosen picture's content uri; the app then asks for a crop
        // of that uri.
        shadowOf(activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        step();
        Intent crop = otherIntents.get(otherIntents.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(chosen, crop.getData());
        // The crop answers with the bitmap in its "data" extra, which the app uploads.
        shadowOf(activity()).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        waitUntil("the upload's answer", () -> "上传成功".equals(toast()));
        assertEquals("onHead", toPage().getString("handlerName"));
        String photoId = toPage().getString("data");
        // The id sent to the page is the key the server stored the upload under, and the stored
        // bytes decode to the 300 wide picture.
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(server.store.uploads.get(photoId))).getWidth());

        // the page's handler tells the native screens
        call("AMC_SEND_MESSAGE_TO_LOCAL", "{\"messageType\":-1,\"photoId\":\"" + photoId + "\"}");
        // Message type -1 carries a new photo id; the app stores it on its driver and answers "".
        assertEquals("", answer());
        assertEquals(photoId, Settings.getInstance().getDriver().getPhotoId());
    }

    @Test
    public void cropThatGivesNoPictureBackIsReported() {
        openFromDrawer("个人中心");
        call("AMC_UPLOAD_IMG", "{\"uploadUrl\":\"" + server.app + "/file/upload\",\"callHandlerName\":\"onHead\"}");
        tapText("从相册选择");
        // The gallery step succeeds; only the crop below returns nothing.
        shadowOf(activity()).receiveResult(otherIntents.get(otherIntents.size() - 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        step();
        // a crop app that ignores return-data answers with no extras
        shadowOf(activity()).receiveResult(otherIntents.get(otherIntents.size() - 1), Activity.RESULT_OK, new Intent());
        step();
        // A crop result without a bitmap ends in a toast, and the web screen stays open.
        assertEquals("图片路径异常", toast());
        assertTrue(activity() instanceof HybridActivity);
    }

    @Test
    public void pageOpensANativeScreenByNameAndWarnsOfAnUnknownOne() {
        openFromDrawer("个人中心");
        // An unknown class name gives a toast and no new screen.
        call("AMC_JUMP_LOCAL", "{\"localName\":\"com.bellevik.driver.NoSuchActivity\"}");
        assertEquals("没有找到页面", toast());
        assertTrue(activity() instanceof HybridActivity);
        // a class of the app that is no screen is not made either
        call("AMC_JUMP_LOCAL", "{\"localName\":\"com.bellevik.res_framework.model.Driver\"}");
        assertEquals("没有找到页面", toast());
        assertTrue(activity() instanceof HybridActivity);

        // The params become string extras of the intent that opens the named screen.
        call("AMC_JUMP_LOCAL", "{\"localName\":\"com.bellevik.driver.MainActivity\",\"params\":{\"from\":\"profile\"}}");
        assertEquals("", answer());
        assertTrue(screen(), activity() instanceof MainActivity);
        assertEquals("profile", activity().getIntent().getStringExtra("from"));
    }

    @Test
    public void pageOpensARelativeUrlInANewWebScreen() {
        openFromDrawer("个人中心");
        Activity profile = activity();
        // A url without the domain is completed by the app and opened in a new web screen.
        call("AMC_JUMP_WEB", "{\"url\":\"" + server.app + "/h5/my_news.html\"}");
        assertEquals("", answer());
        // The new web screen is another activity on top of the profile screen.
        assertNotSame(profile, activity());
        showPage();
        assertEquals(url("my_news.html"), shadowOf(page).getLastLoadedUrl());
        assertTrue(texts().contains("我的消息"));
    }

    @Test
    public void spinnerOfAPageIsHiddenByTheNextPageItOpened() {
        openFromDrawer("个人中心");
        Activity profile = activity();
        // The spinner is shown by the first page, then hidden by the second page before it closes.
        call("AMC_LOADING", "{\"showLoading\":true,\"text\":\"正在加载...\"}");
        call("AMC_JUMP_WEB", "{\"url\":\"" + server.app + "/h5/my_news.html\"}");
        showPage();
        call("AMC_LOADING", "{\"hideLoading\":true}");

        call("AMC_CLOSE_WINDOW", null);
        assertTrue(screen(), activity() == profile);
        // Back on the first page, the spinner it opened is no longer shown.
        assertFalse(texts().contains("正在加载..."));
    }

    @Test
    public void scannedCodeReachesThePageAndARefusedCameraIsExplained() {
        openFromDrawer("个人中心");
        // the driver refused the storage, which scanning does not need
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("AMC_QR", "{\"needResult\":true,\"scanType\":\"qrCode\",\"success\":\"onScan\"}");
        assertTrue(screen(), activity() instanceof QrCodeActivity);
        assertTrue(texts().contains("扫一扫"));
        // Storage is not asked for: the scanner opens without the refusal message.
        assertFalse(texts().contains("你拒绝了扫描二维码所需的权限,请到系统开启软件权限授权！"));
        // the camera decodes a code: the scanner view hands it to its delegate
        ((QRCodeView.Delegate) activity()).onScanQRCodeSuccess("P-20240101");
        // The scanner closes and sends the code to the page handler named by "success".
        step();
        assertTrue(activity() instanceof HybridActivity);
        assertEquals("onScan", toPage().getString("handlerName"));
        assertEquals("P-20240101", toPage().getString("data"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A scan also vibrates the phone for 200 milliseconds.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera refused, the refusal message is shown instead.
        call("AMC_QR", "{\"needResult\":true,\"scanType\":\"qrCode\",\"success\":\"onScan\"}");
        assertTrue(texts().contains("你拒绝了扫描二维码所需的权限,请到系统开启软件权限授权！"));
    }

    @Test
    public void locationAnswersEmptyUntilTheAppKnowsAnAddress() {
        openFromDrawer("个人中心");
        call("AMC_GET_LOCATION", null);
        // Before any fix the app has no address to give.
        assertEquals("", answer());

        moveTo(22.5431, 114.0579);
        call("AMC_START_LOCATION", null);
        // The fix counts once its latitude is within 0.01 degrees of the place moved to.
        waitUntil("the fix", () -> CFLocation.getInstance().getLastKnownLatLng() != null
                && Math.abs(CFLocation.getInstance().getLastKnownLatLng().latitude - 22.5431) < 0.01);
        // AMap gives the address of a fix from its own servers, which this machine cannot reach: GPS fixes carry none
        call("AMC_GET_LOCATION", null);
        // ShadowAMapLocation.district is not set here, so the fix carries no district code either.
        assertEquals("", answer());
    }

    @Test
    public void weChatPayAnswersUnpaidAndRefusesAMissingOrder() {
        openFromDrawer("个人中心");
        call("AMC_WXPAY", "{\"appId\":\"wxdriverdeposit\",\"partnerId\":\"deposit\",\"prepayId\":\"prepay-1\",\"nonceStr\":\"a1\","
                + "\"timeStamp\":\"1700000000\",\"sign\":\"prepay-1a11700000000\"}");
        JSONObject unpaid = JSON.parseObject(answer());
        // A well-formed order still answers bizCode -2, since the payment is not made.
        assertEquals(-2, unpaid.getIntValue("bizCode"));
        assertEquals("未接入微信支付", unpaid.getString("msg"));

        // Without order data the app refuses the signature.
        call("AMC_WXPAY", null);
        assertEquals("支付签名不合法", JSON.parseObject(answer()).getString("msg"));
    }

    @Test
    public void pushedMessageReachesTheOpenPage() {
        // a listener that fails on the message keeps it from none of the others
        WebSocketClientManager.getInstance().addListener((type, data) -> {
            throw new IllegalStateException("listener fails");
        });
        openFromDrawer("我的消息");
        waitUntil("the message socket", () -> server.msg.isBound("drv-1"));
        // Creates an order of type 1 on the server and keeps its id.
        String orderId = server.control("order/create", params("type", "1")).getJSONObject("data").getJSONObject("travelOrder").getString("id");
        // Scheduling that order for drv-1 makes the message server push to the bound driver.
        server.control("record/schedule", params("driverOid", "drv-1", "serviceTypeId", "route-1", "orderIds", orderId));
        waitUntil("the message on the page", () -> "AMC_MESSAGE".equals(toPage().getString("handlerName")));
        JSONObject message = JSON.parseObject(toPage().getString("data"));
        assertEquals("10020", message.getString("type"));
        // The message's msg field is itself a JSON string, parsed a second time.
        assertEquals("您有新的预约订单", JSON.parseObject(message.getString("msg")).getString("msg"));
    }
}
