/*
 * Replacement of the driver app's backend for this machine (stubs/server), not the real service: what it serves
 * besides the envelope: the plain HTML pages the app opens in its web view (the splash ad's target, driver
 * registration, and the menu pages travel_detail, driver_appraisal and my_news, drawn from the server's state),
 * the images the app loads by id (each a solid-colour placeholder), and the APK of the current version.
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
        return html("我的消息", list.length() == 4 ? "<p>暂无消息</p>" : list.append("</ul>").toString());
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
