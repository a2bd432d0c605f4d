/*
 * Replacement of the driver app's backend for this machine (stubs/server), not the real service: what it serves
 * besides the envelope: the plain HTML pages the app opens in its web view (the splash ad's target, driver
 * registration, and the menu pages travel_detail, driver_appraisal, my_news and profile, drawn from the server's
 * state; the pages that call the app load bridge.js), the images the app loads by id (an uploaded file, else a
 * solid-colour placeholder), and the APK of the current version.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.Http.Call;
import stubserver.Http.Resp;
import stubserver.Model.Account;
import stubserver.Model.Dispatch;
import stubserver.Model.Driver;
import stubserver.Model.Order;

/** Pages, images and the APK; null when the path is none of them. */
final class Pages {
    private final Store store;
    private final MsgServer msg;

    Pages(Store store, MsgServer msg) {
        this.store = store;
        this.msg = msg;
    }

    Resp serve(Call c) {
        if (c.path.startsWith("/img/up/") && store.uploads.containsKey(c.path.substring(1))) {
            return new Resp("image/jpeg", store.uploads.get(c.path.substring(1)));
        }
        if (c.path.startsWith("/img/")) return image(c.path);
        if (c.path.startsWith("/download/") && c.path.endsWith(".apk")) return apk();
        switch (c.path) {
            case "/h5/ad1.html":
                return html("司机招募", "<p>加入我们，城际车与市内拼车订单不断。</p>");
            case "/h5/register.html":
                return register(c);
            case "/h5/travel_detail.html":
                return travelDetail(store.orders.get(String.valueOf(c.params.get("travelOrderId"))));
            case "/h5/driver_appraisal.html":
                return appraisal(store.drivers.get(String.valueOf(c.params.get("driverId"))));
            case "/h5/my_news.html":
                return news(c.userAgent);
            case "/h5/profile.html":
                return profile();
            case "/h5/bridge.js":
                return new Resp("application/javascript;charset=UTF-8", BRIDGE_JS.getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }

    private Resp travelDetail(Order o) {
        if (o == null) return html("行程详情", "<p>订单不存在</p>");
        String people = o.type == Model.CJHY ? "货运单" : Boolean.FALSE.equals(o.isCarpool) ? "包车" : o.hasPassenger + "人";
        return html("行程详情", table("订单号", o.id, "线路", o.fcName + " — " + o.tcName, "上车点", o.fromLocale,
                "下车点", o.toLocale, "出发时间", o.planTime, "乘车", people, "金额", o.totalPrice + "元",
                "支付", payText(o.payState), "状态", stateText(o.state), "上车时间", o.boardingTime, "到达时间", o.arrivalTime));
    }

    private Resp appraisal(Driver d) {
        if (d == null) return html("司机评价", "<p>司机不存在</p>");
        int finished = 0;
        for (Dispatch dispatch : store.dispatches.values()) {
            if (dispatch.state == 0 && store.records.get(dispatch.drivingRecordId).oldDriverId.equals(d.oid)) finished++;
        }
        return html("司机评价", table("司机", d.driverName, "车辆", d.carNO + " " + d.carName, "评分", d.score + "分",
                "服务分", d.serviceScore + "分", "完成订单", finished + "单"));
    }

    /** The pushes of the driver last logged in on this phone (deviceId from the web view's user agent). */
    private Resp news(String userAgent) {
        int at = userAgent == null ? -1 : userAgent.indexOf("AmcWebKit/");
        String[] parts = at < 0 ? new String[0] : userAgent.substring(at + "AmcWebKit/".length()).split("/");
        String driver = parts.length > 2 ? store.deviceDriver.get(parts[2]) : null;
        if (driver == null) return html("我的消息", "<p>请先在本机登录</p>");
        StringBuilder list = new StringBuilder("<ul>");
        for (JSONObject m : msg.log(driver)) {
            if (m.getIntValue("type") == 22) continue;
            String text = m.getString("msg") != null ? m.getString("msg") : typeText(m.getIntValue("type"));
            list.append("<li>").append(esc(m.getString("time"))).append(" ").append(esc(text))
                    .append(m.containsKey("orderId") ? "（订单 " + esc(m.getString("orderId")) + "）" : "").append("</li>");
        }
        return html("我的消息", (list.length() == 4 ? "<p>暂无消息</p><ul>" : list.toString()) + "</ul>" + script(
                "B.registerHandler('AMC_MESSAGE',function(m){m=JSON.parse(m);var li=document.createElement('li');"
                + "li.textContent=JSON.parse(m.msg).msg||('消息 '+m.type);document.querySelector('ul').appendChild(li);});"));
    }

    /**
     * The driver's own page (drawer menu "个人中心"): it reads the settings and the driver through the app, changes the
     * head photo (upload, then tells the app's screens), and offers the app's scanner, location, update check,
     * hotline, deposit payment and the other pages. prepayId, nonceStr, timeStamp and sign make the deposit order.
     */
    private Resp profile() {
        String order = "{appId:'wxdriverdeposit',partnerId:'deposit',prepayId:'" + store.nextId("prepay") + "',nonceStr:'"
                + Long.toHexString(System.nanoTime()) + "',timeStamp:'" + System.currentTimeMillis() / 1000 + "'}";
        return html("个人中心", "<p><img id=\"head\" width=\"96\" height=\"96\"> <b id=\"name\"></b> <span id=\"car\"></span></p>"
                + "<p><button onclick=\"upload()\">更换头像</button> <button onclick=\"scan()\">扫一扫</button> <span id=\"qr\"></span></p>"
                + "<p><button onclick=\"locate()\">我的位置</button> <span id=\"loc\"></span></p>"
                + "<p>版本 <span id=\"ver\"></span> <button onclick=\"call('AMC_CHECK_VERSION',{apkName:'driver'})\">检查更新</button></p>"
                + "<p><button onclick=\"pay()\">缴纳保证金</button> <span id=\"pay\"></span></p>"
                + "<p><a href=\"javascript:call('AMC_CALL','4008001234')\">客服热线 4008001234</a></p>"
                + "<p><a href=\"javascript:call('AMC_JUMP_WEB',{url:app+'/h5/my_news.html'})\">我的消息</a> "
                + "<a href=\"javascript:call('AMC_JUMP_LOCAL',{localName:'com.bellevik.driver.MainActivity',params:{from:'profile'}})\">回到首页</a> "
                + "<a href=\"register.html\">注册新司机</a></p>"
                + "<p><button onclick=\"call('AMC_BACK')\">返回</button> <button onclick=\"call('AMC_REFRESH')\">刷新</button> "
                + "<button onclick=\"call('AMC_CLOSE_WINDOW')\">关闭</button></p>" + script("var S,order=" + order + ";"
                + "function show(id,t){document.getElementById(id).textContent=t;}"
                + "function head(id){document.getElementById('head').src=S.baseUrl+'/'+id;}"
                + "call('AMC_SET_TITLE_BAR',{titleBarState:1,titleBarColor:'#2d8cf0',menus:[{id:1,title:'刷新',iconName:'refresh'}]});"
                + "B.registerHandler('AMC_MENU_CLICK',function(m){if(JSON.parse(m).id==1)call('AMC_REFRESH');});"
                + "call('AMC_APP_VERSION',null,function(v){show('ver',v);});"
                + "call('AMC_LOAD_SETTINGS',null,function(s){S=JSON.parse(s);call('AMC_AJAX_V2',{url:S.baseUrl+'/newdriver/findDriverAllInfo',"
                + "loadingText:'正在加载...'},function(r){r=JSON.parse(r);if(r.bizCode!=0){call('AMC_SHOW_TOAST',{content:r.msg});return;}"
                + "var d=r.data.driver;show('name',d.driverName);show('car',d.carNO+' '+d.carName);head(d.photoId);});});"
                + "function upload(){call('AMC_UPLOAD_IMG',{uploadUrl:app+'/file/upload',callHandlerName:'onHead'});}"
                + "B.registerHandler('onHead',function(id){head(id);call('AMC_SEND_MESSAGE_TO_LOCAL',{messageType:-1,photoId:id});});"
                + "function scan(){call('AMC_QR',{needResult:true,scanType:'qrCode',success:'onScan'});}"
                + "B.registerHandler('onScan',function(code){show('qr',code);});"
                + "function locate(){call('AMC_LOADING',{showLoading:true,text:'正在定位...'});call('AMC_START_LOCATION');"
                + "setTimeout(function(){call('AMC_LOADING',{hideLoading:true});call('AMC_GET_LOCATION',null,function(a){"
                + "a=a?JSON.parse(a):null;show('loc',a?(a.province||'')+(a.city||'')+(a.district||'')+' '+a.latitude+','+a.longitude:'暂无定位');});},3000);}"
                + "function pay(){order.sign=order.prepayId+order.nonceStr+order.timeStamp;call('AMC_WXPAY',order,function(r){r=JSON.parse(r);"
                + "show('pay',r.msg);call('AMC_SHOW_TOAST',{content:r.msg});});}"));
    }

    /**
     * The page side of the app's bridge (stubs/libs BridgeWebView's protocol): WebViewJavascriptBridge.callHandler
     * and registerHandler over the app's JsBridge object and window.onJsBridgeMessage.
     */
    private static final String BRIDGE_JS = "(function(){var n=0,cbs={},hs={};window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var m={handlerName:name};if(data!=null)m.data=typeof data=='string'?data:JSON.stringify(data);"
            + "if(cb){m.callbackId='page_'+(++n);cbs[m.callbackId]=cb;}JsBridge.send(JSON.stringify(m));},"
            + "registerHandler:function(name,h){hs[name]=h;}};"
            + "window.onJsBridgeMessage=function(m){if(m.responseId){var cb=cbs[m.responseId];delete cbs[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var h=hs[m.handlerName];if(h)h(m.data,function(d){if(m.callbackId)JsBridge.send(JSON.stringify({responseId:m.callbackId,responseData:d}));});};})();";

    /**
     * The bridge script and a page script with B (the bridge), call(name, data, callback) and app (the context
     * path, e.g. /api, that the app puts after its domain in relative URLs).
     */
    private static String script(String js) {
        return "<script src=\"bridge.js\"></script><script>var B=WebViewJavascriptBridge,app=location.pathname.replace(/\\/h5\\/[^\\/]*$/,'');"
                + "function call(n,d,cb){B.callHandler(n,d,cb);}" + js + "</script>";
    }

    /** A new driver account (11-digit phone, password, name), without tenant until a tenant takes it on. */
    private Resp register(Call c) {
        String error = "";
        if ("POST".equals(c.method)) {
            String user = c.params.getOrDefault("userName", ""), pwd = c.params.getOrDefault("pwd", "");
            if (!user.matches("1\\d{10}")) {
                error = "请输入11位手机号";
            } else if (store.accounts.containsKey(user)) {
                error = "该手机号已注册";
            } else if (pwd.isEmpty()) {
                error = "请输入密码";
            } else {
                Account a = new Account();
                a.id = store.nextId("reg");
                a.userName = user;
                a.pwd = pwd;
                a.name = c.params.getOrDefault("name", user);
                store.accounts.put(user, a);
                return html("注册成功", "<p>账号 " + esc(user) + " 已注册，服务商绑定后即可登录。</p>");
            }
        }
        return html("司机注册", (error.isEmpty() ? "" : "<p style=\"color:#c00\">" + esc(error) + "</p>")
                + "<form method=\"post\"><p>手机号 <input name=\"userName\"></p><p>密码 <input name=\"pwd\" type=\"password\"></p>"
                + "<p>姓名 <input name=\"name\"></p><p><button type=\"submit\">注册</button></p></form>");
    }

    /** A 96×96 PNG in one colour taken from the name, so different images look different. */
    private static Resp image(String path) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Resp("image/png", out.toByteArray());
    }

    /** The update package of the current version: a zip naming it (there is no real build to hand out). */
    private Resp apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Unlike an Android package, which must hold the app's manifest and compiled code to
            // be installed, this archive holds only one version.txt entry with the text "driver "
            // and the seed's version. It is still served with the APK media type, so a client sees
            // a download but cannot install it.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("driver " + store.version.getString("version") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Resp("application/vnd.android.package-archive", out.toByteArray());
    }

    private static String payText(String payState) {
        if ("TRADE_SUCCESS".equals(payState)) return "支付成功";
        if ("TRADE_FINISHED".equals(payState)) return "交易完成";
        return "等待支付";
    }

    private static String stateText(int state) {
        return state == 10 ? "待派单" : state == 20 ? "已派单" : state == 0 ? "已完成" : "已取消";
    }

    private static String typeText(int type) {
        switch (type) {
            case 10000: return "新的拼车订单";
            case 10020: return "新的订单";
            case 10010: return "乘客取消了订单";
            case 10070: return "调度撤回了订单";
            case 10060: return "改派请求被拒绝";
            case 10100: return "乘客已上车";
            case 10130: return "乘客已付款";
            default: return "消息 " + type;
        }
    }

    private static String table(Object... labelValues) {
        StringBuilder t = new StringBuilder("<table>");
        for (int i = 0; i < labelValues.length; i += 2) {
            t.append("<tr><th align=\"left\">").append(esc(labelValues[i])).append("</th><td>")
                    .append(esc(labelValues[i + 1] == null ? "—" : labelValues[i + 1])).append("</td></tr>");
        }
        return t.append("</table>").toString();
    }

    private static Resp html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Resp("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
