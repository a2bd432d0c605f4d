/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service: the endpoints the app calls (server-api.md §1-§2), with their session checks, state rules and the
 * error codes the app reacts to. Paths are below the context path (baseWebAppName).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Http.Call;
import stubserver.Http.Fail;
import stubserver.Model.Account;
import stubserver.Model.Area;
import stubserver.Model.Dispatch;
import stubserver.Model.Driver;
import stubserver.Model.Order;
import stubserver.Model.Record;
import stubserver.Model.Route;
import stubserver.Model.Session;
import stubserver.Model.SubAccount;
import stubserver.Model.Tag;

import static stubserver.Http.data;
import static stubserver.Http.ok;
import static stubserver.Model.CJC;
import static stubserver.Model.CJHY;
import static stubserver.Model.CQPC;

/** The app's endpoints. Returns the envelope, or null for an unknown path. */
final class Api {
    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    /**
     * Login, version and property calls need no session. Every other path needs one (-20), and all
     * but heartbeat, upload and password reset also need a bound tenant (-22).
     */
    JSONObject handle(Call c) {
        Map<String, String> p = c.params;
        switch (c.path) {
            case "/api/version/checkVersion":
                // An update is offered only when the stored version is newer than the client's. An
                // equal or older stored version answers -11.
                if (Store.compareVersions(store.version.getString("version"), c.version) > 0) return ok(store.version);
                throw new Fail(-11, "已经是最新版本");
            case "/option/findSystemPropertyByKeys":
                // Ordered, so the values come back in the order the keys were asked for.
                JSONObject values = new JSONObject(true);
                // Keys are comma-separated and trimmed. Unknown keys are left out of the answer
                // rather than failing the call.
                for (String key : p.getOrDefault("keys", "").split(",")) {
                    if (store.properties.containsKey(key.trim())) values.put(key.trim(), store.properties.get(key.trim()));
                }
                return ok(values);
            case "/login/login":
                return login(c);
            case "/login/selectTenant":
                return selectTenant(c);
            case "/login/loginFast":
                return loginFast(c);
            case "/login/loginout":
                // Logging out without a live session still answers success.
                if (c.session != null) store.sessions.remove(c.session.id);
                return ok(null);
            default:
                break;
        }
        Session s = c.session;
        // -20 is the code the app answers by calling loginFast.
        if (s == null) throw new Fail(-20, "登录已过期，请重新登录");
        if (c.path.equals("/heartbeat/heartbeat")) {
            s.heartbeats++;
            return ok(null);
        }
        if (c.path.equals("/file/upload")) return upload(c.files.get("file"));
        if (c.path.equals("/login/resetPassword")) return resetPassword(store.accounts.get(s.userName), p);
        // Reached only with a session that has no tenant yet, such as after login before
        // selectTenant.
        if (s.driverOid == null) throw new Fail(-22, "请先选择服务商");
        Driver d = store.drivers.get(s.driverOid);
        switch (c.path) {
            case "/newdriver/findDriverAllInfo":
                JSONObject info = data("driver", d);
                info.put("yesterdayOrderCount", finishedOn(d, Store.day(-1)));
                info.put("carPhotoId", d.carPhotoId);
                return ok(info);
            case "/location/updateDriverLocationForMonitor":
                // The order is lng,lat with an optional heading. A missing or non-numeric part,
                // including a too-short array, answers -10.
                String[] arg = p.getOrDefault("arg", "").split(",");
                try {
                    d.lng = Double.valueOf(arg[0]);
                    d.lat = Double.valueOf(arg[1]);
                    d.heading = arg.length > 2 ? Double.valueOf(arg[2]) : null;
                } catch (RuntimeException e) {
                    throw new Fail(-10, "位置参数不正确");
                }
                return ok(null);
            case "/tag/findTagByType":
                List<Tag> tags = new ArrayList<>();
                for (Tag tag : store.tags) {
                    // Tags without a tenantId are shared by every tenant. A missing type matches
                    // no tag, so the list comes back empty.
                    if (tag.type.equals(p.get("type")) && (tag.tenantId == null || tag.tenantId.equals(s.tenantId))) tags.add(tag);
                }
                return ok(data("tag", tags));
            case "/auth/menu/findUserMenus":
                return ok(data("menus", store.menus));
            case "/order/travelOrderManage/findByIdForDriver":
                return ok(data("travelOrder", order(s, p.get("orderId"))));
            case "/cjc/driving/findPromptlyByDrivingId_CJC":
                return ok(data("drivingRecord", store.current(d.oid, CJC)));
            case "/cqpc/driving/findPromptlyByDrivingId_CQPC":
                return ok(data("drivingRecord", store.current(d.oid, CQPC)));
            case "/cjc/driving/findYYByDrivingId_CJC":
            case "/cjc/driving/checkHasYYRecord_CJC":
                return ok(data("drivingRecord", store.scheduled(d.oid, CJC)));
            case "/cqpc/driving/findYYByDrivingId_CQPC":
            case "/cqpc/driving/checkHasYYRecord_CQPC":
                return ok(data("drivingRecord", store.scheduled(d.oid, CQPC)));
            // CJC answers the routes around the point, while CQPC answers its areas.
            case "/cjc/driving/checkInServiceArea_CJC":
                return ok(data("route", routesAt(s.tenantId, num(p, "lat"), num(p, "lng"))));
            case "/cqpc/driving/checkInServiceArea_CQPC":
                return ok(data("serviceArea", areasAt(s.tenantId, num(p, "lat"), num(p, "lng"))));
            case "/cqpc/driving/findServiceArea_CQPC":
                // Without a point, every area of the tenant is listed.
                return ok(data("serviceArea", areasAt(s.tenantId, null, null)));
            case "/cjc/driving/startListenOrder_CJC":
                return ok(data("drivingRecord", startListen(d, CJC, p)));
            case "/cqpc/driving/startListenOrder_CQPC":
                return ok(data("drivingRecord", startListen(d, CQPC, p)));
            case "/cjc/driving/startYYRecord_CJC":
                return ok(data("drivingRecord", startScheduled(d, CJC, p.get("drivingRecordId"))));
            case "/cqpc/driving/startYYRecord_CQPC":
                return ok(data("drivingRecord", startScheduled(d, CQPC, p.get("drivingRecordId"))));
            case "/cjc/driving/findValidByDrivingIdForDriver":
                return ok(data("drivingRecord", validRecord(d, CJC, p.get("drivingRecordId"))));
            case "/cqpc/driving/findValidByDrivingIdForDriver":
                return ok(data("drivingRecord", validRecord(d, CQPC, p.get("drivingRecordId"))));
            case "/cjc/dispatch/findValidByDrivingIdAndOrderId":
                return ok(data("dispatch", dispatchOf(record(d, CJC, p.get("drivingRecordId")), p.get("orderId"))));
            case "/cqpc/dispatch/findValidByDrivingIdAndOrderId":
                return ok(data("dispatch", dispatchOf(record(d, CQPC, p.get("drivingRecordId")), p.get("orderId"))));
            case "/cjc/dispatch/confirmDispatches":
                return confirmDispatches(d, p.get("dispatchIds"));
            case "/dispatch/execute/arriveFromLocal":
                // Each step names the executeState it expects and the one it sets.
                return execute(d, p.get("dispatchId"), 20, 30);
            case "/dispatch/execute/driverConfirmOnBoard":
                return execute(d, p.get("dispatchId"), 30, 40);
            case "/dispatch/execute/arriveToLocal":
                return arriveToLocal(d, p.get("dispatchId"));
            case "/dispatch/execute/confirmPay":
                return confirmPay(d, p.get("orderId"), "true".equals(p.get("focus")));
            case "/cjc/driving/sendCustomer_CJC":
                return sendCustomer(d, p.get("drivingRecordId"));
            case "/cjc/driving/stop_CJC":
                return ok(data("drivingRecord", stop(d, CJC, p.get("drivingRecordId"))));
            case "/cqpc/driving/stop_CQPC":
                return ok(data("drivingRecord", stop(d, CQPC, p.get("drivingRecordId"))));
            case "/cjc/driving/enableCarry":
            case "/cjc/driving/disableCarry":
                // Both paths share one handler, and the path suffix decides the direction.
                return carry(d, p.get("drivingRecordId"), c.path.endsWith("enableCarry"));
            case "/dispatch/dispatchChange/requestForChange":
                return requestForChange(d, p.get("dispatchId"), p.get("reason"));
            case "/cjc/driving/findPaiBanForDriver_CJC":
                return ok(data("drivingRecord", queue(d)));
            case "/order/travelOrderManage/findCQPCPageForDriverSnatch":
                // false gives the immediate (snatch) list, true the scheduled one.
                return page(s, p, false);
            case "/order/travelOrderManage/findSchedulePageForDriver":
                return page(s, p, true);
            case "/cqpc/dispatch/driverCreate_CQPC":
                return ok(data("dispatch", grab(d, p.get("orderId"), p.get("drivingRecordId"))));
            case "/cqpc/dispatch/driverCancelDispatch":
                return cancelDispatch(d, p.get("travelOrderId"), p.get("drivingRecordId"), p.get("reason"));
            default:
                return null;
        }
    }

    /** Keeps the file; data is its id, which the image path serves ({app}/img/up/...). */
    private JSONObject upload(byte[] file) {
        if (file == null || file.length == 0) throw new Fail(-1, "没有收到文件");
        // The id is both the store key and the path the file is later served under.
        String id = "img/up/" + store.nextId("file") + ".jpg";
        store.uploads.put(id, file);
        return Http.envelope(0, "上传成功", id);
    }

    // ---- login ----

    private JSONObject login(Call c) {
        // Credentials are checked before the version, so a wrong password answers -1 even on an
        // outdated client. No session is made if either check fails.
        Account a = authenticate(JSON.parseObject(c.params.get("loginEntity")), -1);
        checkMinimum(c);
        c.newSession = store.newSession(a, c.deviceId);
        a.lastDevice = c.deviceId;
        return ok(loginData(c.newSession));
    }

    /** Binds the session to a tenant; a request without a live session of that user authenticates first. */
    private JSONObject selectTenant(Call c) {
        JSONObject entity = JSON.parseObject(c.params.get("loginEntity"));
        Session s = c.session;
        // A live session is reused only for the same user. Otherwise the request logs in afresh
        // and gets a new session.
        if (s == null || !s.userName.equals(entity.getString("userName"))) {
            Account a = authenticate(entity, -1);
            s = c.newSession = store.newSession(a, c.deviceId);
            a.lastDevice = c.deviceId;
        }
        checkMinimum(c);
        bindTenant(s, entity.getString("tenantId"));
        return ok(loginData(s));
    }

    /** Login and tenant in one call, used by the app when a call answered -20. */
    private JSONObject loginFast(Call c) {
        JSONObject entity = JSON.parseObject(c.params.get("loginEntity"));
        // Failures here answer -20, not -1, so the app treats them as an expired login.
        Account a = authenticate(entity, -20);
        checkMinimum(c);
        Session s = c.newSession = store.newSession(a, c.deviceId);
        a.lastDevice = c.deviceId;
        // Without a tenantId the session stays unbound, and tenant calls answer -22 until
        // selectTenant.
        if (entity.getString("tenantId") != null && !entity.getString("tenantId").isEmpty()) {
            bindTenant(s, entity.getString("tenantId"));
        }
        return Http.envelope(0, "重新登录成功", loginData(s));
    }

    private Account authenticate(JSONObject entity, int failCode) {
        // A null entity or an unknown user fails like a wrong password. The short-circuit keeps
        // entity from being read when it is null.
        Account a = entity == null ? null : store.accounts.get(entity.getString("userName"));
        if (a == null || !a.pwd.equals(entity.getString("pwd"))) throw new Fail(failCode, "账号或密码错误");
        // The userType must match exactly, so a correct password for another kind of account is
        // refused.
        if (!a.userType.equals(entity.getString("userType"))) throw new Fail(failCode, "该账号不是司机账号");
        return a;
    }

    /** A client older than the minimum version must update first (-31 with the version). */
    private void checkMinimum(Call c) {
        // A client that sends no version skips this check.
        if (c.version != null && Store.compareVersions(c.version, store.version.getString("minimumVersion")) < 0) {
            throw new Fail(-31, "当前版本过低，请更新后使用", store.version);
        }
    }

    private void bindTenant(Session s, String tenantId) {
        for (SubAccount sub : store.accounts.get(s.userName).subAccounts) {
            if (sub.tenantId.equals(tenantId)) {
                s.tenantId = tenantId;
                s.driverOid = sub.driverOid;
                // The device-to-driver link is recorded only when the session carries a deviceId.
                if (s.deviceId != null) store.deviceDriver.put(s.deviceId, sub.driverOid);
                return;
            }
        }
        // Also reached for a null tenantId, since no sub-account matches it.
        throw new Fail(-22, "该账号未绑定此服务商");
    }

    /** The LoginResponse wire shape: user with its sub-accounts, tenantId, and the driver as userInfo. */
    private JSONObject loginData(Session s) {
        Account a = store.accounts.get(s.userName);
        JSONArray subs = new JSONArray();
        for (SubAccount sub : a.subAccounts) {
            JSONObject o = new JSONObject(true);
            o.put("tenantId", sub.tenantId);
            o.put("tenantName", store.tenants.get(sub.tenantId).name);
            subs.add(o);
        }
        JSONObject user = new JSONObject(true);
        user.put("id", a.id);
        user.put("userName", a.userName);
        user.put("name", a.name);
        user.put("subAccounts", subs);
        JSONObject o = data("user", user);
        o.put("tenantId", s.tenantId);
        // null until a tenant is bound.
        o.put("userInfo", s.driverOid == null ? null : store.drivers.get(s.driverOid));
        return o;
    }

    private JSONObject resetPassword(Account a, Map<String, String> p) {
        // Checked in this order and all answering -1: old password, then an empty new one, then a
        // mismatch between the two entries.
        if (!a.pwd.equals(p.get("oldPwd"))) throw new Fail(-1, "原密码不正确");
        String pwd = p.get("newPwd1");
        if (pwd == null || pwd.isEmpty()) throw new Fail(-1, "新密码不能为空");
        if (!pwd.equals(p.get("newPwd2"))) throw new Fail(-1, "两次密码输入不一致");
        a.pwd = pwd;
        return ok(null);
    }

    // ---- reporting for duty ----

    private List<Route> routesAt(String tenantId, Double lat, Double lng) {
        List<Route> list = new ArrayList<>();
        for (Route r : store.routes.values()) {
            // A point exactly on the radius counts as inside.
            if (r.tenantId.equals(tenantId) && Store.distance(lat, lng, r.lat, r.lng) <= r.radius) list.add(r);
        }
        return list;
    }

    /** The tenant's areas, or those around the point when one is given. */
    private List<Area> areasAt(String tenantId, Double lat, Double lng) {
        List<Area> list = new ArrayList<>();
        for (Area a : store.areas.values()) {
            // Only lat is tested for "no point", so a call passing lat must pass lng too.
            if (a.tenantId.equals(tenantId) && (lat == null || Store.distance(lat, lng, a.lat, a.lng) <= a.radius)) list.add(a);
        }
        return list;
    }

    /**
     * Opens a listening record (state 20) on the route / area, which puts the driver in its queue. A driver
     * busy with the other service gets that service's value as bizCode; one already listening gets that record.
     */
    private Record startListen(Driver d, int family, Map<String, String> p) {
        // Being busy in the other service fails first, with that service's code.
        checkNotBusy(d, family);
        Record current = store.current(d.oid, family);
        // A repeated report returns the running record unchanged, without rechecking the route or
        // the position.
        if (current != null) return current;
        String id = p.get("serviceTypeId");
        // A missing or non-numeric lat or lng answers -10 before any route check.
        Double lat = num(p, "lat"), lng = num(p, "lng");
        if (family == CJC) {
            Route r = store.routes.get(id);
            if (r == null || !r.tenantId.equals(d.tenantId)) throw new Fail(-1, "报道失败，线路不存在");
            if (Store.distance(lat, lng, r.lat, r.lng) > r.radius) throw new Fail(-1, "报道失败，请在指定区域报道");
        } else {
            Area a = store.areas.get(id);
            if (a == null || !a.tenantId.equals(d.tenantId)) throw new Fail(-1, "当前区域无法发布行程");
            if (Store.distance(lat, lng, a.lat, a.lng) > a.radius) throw new Fail(-1, "当前区域无法发布行程");
        }
        return store.newRecord(d, family, id, 20);
    }

    /** Activates a scheduled record: 10 → 20 with its dispatches, into the queue. */
    private Record startScheduled(Driver d, int family, String recordId) {
        Record r = record(d, family, recordId);
        // The state is checked before the busy checks, so a record already activated or cancelled
        // answers -12.
        if (r.state != 10) throw new Fail(-12, "预约出车记录状态已变更");
        checkNotBusy(d, family);
        if (store.current(d.oid, family) != null) {
            // The code is the family constant, like the other-service case in checkNotBusy.
            throw new Fail(family, "您有一个" + Model.serviceName(family) + "行程正在进行中，请先完成");
        }
        r.state = 20;
        r.beginTime = Store.now();
        for (Dispatch dispatch : r.all) {
            // Only dispatches still at 10 are activated. Cancelled (-10) or pending-change (30)
            // ones keep their state.
            if (dispatch.state == 10) dispatch.state = 20;
        }
        return r;
    }

    /** At most one record in state 20/30 per driver across both services (bizCode 1 / 16 names the busy one). */
    private void checkNotBusy(Driver d, int family) {
        int other = family == CJC ? CQPC : CJC;
        if (store.current(d.oid, other) != null) {
            throw new Fail(other, "您有一个" + Model.serviceName(other) + "行程正在进行中，请先完成");
        }
    }

    /** The CJC queue (排班) of the route the driver listens on: listening records by report time. */
    private List<Record> queue(Driver d) {
        List<Record> list = new ArrayList<>();
        Record mine = store.current(d.oid, CJC);
        // A driver not listening on CJC gets an empty queue, not an error.
        if (mine == null) return list;
        for (Record r : store.records.values()) {
            // Includes the driver's own record, so its index in the sorted list is the queue
            // position.
            if (r.serviceType == CJC && r.state == 20 && r.serviceTypeId.equals(mine.serviceTypeId)) list.add(r);
        }
        list.sort(Comparator.comparing(r -> r.beginTime));
        return list;
    }

    // ---- records ----

    /** The driver's own record of this family, else -12. */
    private Record record(Driver d, int family, String recordId) {
        Record r = recordId == null ? null : store.records.get(recordId);
        // Another driver's record, or one of the other family, reads as missing rather than
        // forbidden.
        if (r == null || !r.oldDriverId.equals(d.oid) || r.serviceType != family) {
            throw new Fail(-12, "行程不存在，请重新报道！");
        }
        return r;
    }

    private Record validRecord(Driver d, int family, String recordId) {
        Record r = record(d, family, recordId);
        // Only a cancelled record is refused. A finished one is still returned.
        if (r.state == -10) throw new Fail(-12, "行程已取消，请重新报道！");
        return r;
    }

    private Dispatch dispatchOf(Record r, String orderId) {
        for (Dispatch dispatch : r.getDispatches()) {
            if (dispatch.orderId.equals(orderId)) return dispatch;
        }
        throw new Fail(-12, "订单已被改派或取消");
    }

    /** The driver's active dispatch, else -12 (reassigned or cancelled meanwhile). */
    private Dispatch ownDispatch(Driver d, String dispatchId) {
        Dispatch dispatch = dispatchId == null ? null : store.dispatches.get(dispatchId);
        // A dispatch of another driver answers the same -12 as a cancelled or reassigned one.
        if (dispatch == null || !store.records.get(dispatch.drivingRecordId).oldDriverId.equals(d.oid) || !dispatch.active()) {
            throw new Fail(-12, "订单已被改派或取消");
        }
        return dispatch;
    }

    /**
     * Stop: a scheduled record is cancelled with its dispatches; a running one keeps executing (30) while it
     * holds orders, else ends (CJC -10, CQPC 0). A finished or cancelled record is returned as it is.
     */
    private Record stop(Driver d, int family, String recordId) {
        Record r = record(d, family, recordId);
        if (r.state == 10) {
            for (Dispatch dispatch : r.getDispatches()) {
                dispatch.state = -10;
                // The order goes back to published (10), so other drivers can grab it again.
                dispatch.orderInfo.state = 10;
            }
            r.state = -10;
        } else if (r.state == 20 || r.state == 30) {
            // A running record with orders stays at or moves to 30 until the last arrival ends it.
            // An empty one ends at once.
            r.state = !r.getDispatches().isEmpty() ? 30 : family == CJC ? -10 : 0;
        }
        return r;
    }

    private JSONObject carry(Driver d, String recordId, boolean enable) {
        Record r = record(d, CJC, recordId);
        if (r.state != 20 && r.state != 30) throw new Fail(-12, "行程状态已变更");
        // serviceType is a bit set, and enabling needs the CJHY bit. Disabling is always allowed.
        if (enable && (d.serviceType & CJHY) == 0) throw new Fail(-1, "您没有城际货运的服务资格");
        r.enableCarry = enable;
        return ok(null);
    }

    // ---- executing orders ----

    private JSONObject confirmDispatches(Driver d, String ids) {
        boolean all = true;
        // A missing list counts as empty and succeeds.
        for (String id : JSON.parseArray(ids == null ? "[]" : ids, String.class)) {
            Dispatch dispatch = store.dispatches.get(id);
            if (dispatch != null && dispatch.active() && store.records.get(dispatch.drivingRecordId).oldDriverId.equals(d.oid)) {
                dispatch.isConfirmed = true;
            } else {
                // The valid dispatches are still confirmed. With ids [a, b] where b is cancelled,
                // a is confirmed and the call answers -12.
                all = false;
            }
        }
        if (!all) throw new Fail(-12, "部分订单已被改派或取消");
        return ok(null);
    }

    /** One execute step (arrived at the pick-up 20 → 30, on board 30 → 40) of a released dispatch. */
    private JSONObject execute(Driver d, String dispatchId, int from, int to) {
        Dispatch dispatch = ownDispatch(d, dispatchId);
        // A pending change and an unactivated scheduled dispatch are reported before a step
        // mismatch. Repeating a step fails -1, since executeState has already moved on.
        if (dispatch.state == 30) throw new Fail(-1, "当前订单正在提交改派中,请联系管理员审核！");
        if (dispatch.state == 10) throw new Fail(-1, "请先激活预约行程");
        if (dispatch.executeState != from) throw new Fail(-1, "订单状态已变更，请刷新");
        dispatch.executeState = to;
        if (to == 40) dispatch.orderInfo.boardingTime = Store.now();
        return ok(null);
    }

    /** CJC: all on board (≥40), then the record stops taking orders (20 → 30) and drives. */
    private JSONObject sendCustomer(Driver d, String recordId) {
        Record r = record(d, CJC, recordId);
        // A repeat on a record that is already driving returns it without error.
        if (r.state == 30) return ok(data("drivingRecord", r));
        if (r.state != 20) throw new Fail(-12, "行程状态已变更");
        for (Dispatch dispatch : r.getDispatches()) {
            // A record without dispatches passes this check and starts driving.
            if (dispatch.executeState < 40) throw new Fail(-1, "还有乘客未上车");
        }
        r.state = 30;
        for (Dispatch dispatch : r.getDispatches()) dispatch.orderInfo.drivingTime = Store.now();
        return ok(data("drivingRecord", r));
    }

    /** Arrived: dispatch and order finished; an executing record without orders left is over ("allArrive"). */
    private JSONObject arriveToLocal(Driver d, String dispatchId) {
        Dispatch dispatch = ownDispatch(d, dispatchId);
        if (dispatch.executeState != 40) throw new Fail(-1, "乘客还未上车");
        dispatch.executeState = 50;
        dispatch.state = 0;
        dispatch.orderInfo.state = 0;
        dispatch.orderInfo.arrivalTime = Store.now();
        Record r = store.records.get(dispatch.drivingRecordId);
        // Tested after this dispatch is set to 0. A record still at 20 (not yet driving) is not
        // ended here.
        if (r.state == 30 && r.getDispatches().isEmpty()) {
            r.state = 0;
            return ok("allArrive");
        }
        return ok(null);
    }

    /** Payment received: paid orders at once, unpaid ones only when the driver insists (focus), else bizCode 2. */
    private JSONObject confirmPay(Driver d, String orderId, boolean focus) {
        // The order's latest dispatch is used without an active check, so payment can be confirmed
        // after arrival.
        Dispatch dispatch = orderId == null ? null : store.lastDispatch(orderId);
        if (dispatch == null || !store.records.get(dispatch.drivingRecordId).oldDriverId.equals(d.oid)) {
            throw new Fail(-12, "订单已被改派或取消");
        }
        Order o = dispatch.orderInfo;
        boolean paid = "TRADE_SUCCESS".equals(o.payState) || "TRADE_FINISHED".equals(o.payState);
        // bizCode 2 lets the app ask the driver, who confirms by repeating the call with
        // focus=true.
        if (!paid && !focus) throw new Fail(2, "乘客尚未支付，是否确认互助免单？");
        o.isConfirmPay = true;
        return ok(null);
    }

    /** Reassignment request: waits for the dispatcher (state 30); the state before is kept for a rejection. */
    private JSONObject requestForChange(Driver d, String dispatchId, String reason) {
        Dispatch dispatch = ownDispatch(d, dispatchId);
        if (reason == null || reason.trim().isEmpty()) throw new Fail(-10, "请选择改派原因");
        // Once the passenger is on board (40 or later), the order can no longer be reassigned.
        if (dispatch.executeState >= 40) throw new Fail(-1, "订单已上车不能改派");
        if (dispatch.state == 30) throw new Fail(-1, "当前行程正在提交改派中,请联系管理员审核！");
        // Kept so that a rejected request can restore the state it had before.
        dispatch.prevState = dispatch.state;
        dispatch.reason = reason;
        dispatch.state = 30;
        return ok(null);
    }

    // ---- CQPC orders ----

    /** Published CQPC orders of the areas: immediate ones (snatch list) or scheduled future ones (of a day). */
    private JSONObject page(Session s, Map<String, String> p, boolean scheduled) {
        List<String> areaIds = java.util.Arrays.asList(p.getOrDefault("serviceObjIds", "").split(","));
        // Only the yyyy-MM-dd prefix is used, and a shorter or missing date means any day.
        String date = p.get("date") == null || p.get("date").length() < 10 ? null : p.get("date").substring(0, 10);
        String now = Store.now();
        List<Order> list = new ArrayList<>();
        for (Order o : store.orders.values()) {
            if (o.tenantId.equals(s.tenantId) && o.type == CQPC && o.state == 10 && areaIds.contains(o.serviceTypeId)
                    && Boolean.TRUE.equals(o.isScheduled) == scheduled
                    && (!scheduled || o.planTime.compareTo(now) > 0 && (date == null || o.planTime.startsWith(date)))) {
                list.add(o);
            }
        }
        JSONObject pageable = p.get("pageable") == null ? new JSONObject() : JSON.parseObject(p.get("pageable"));
        // pageNumber is 1-based: 0 or missing gives page 1, and a missing size gives 10.
        int number = Math.max(1, pageable.getIntValue("pageNumber"));
        int size = pageable.getIntValue("pageSize") > 0 ? pageable.getIntValue("pageSize") : 10;
        // With 25 matches and size 10, page 3 serves items 20 to 24, and page 5 clamps to 25 and
        // serves none. total always counts every match.
        int from = Math.min(list.size(), (number - 1) * size);
        JSONObject served = new JSONObject(true);
        served.put("pageNumber", number);
        served.put("pageSize", size);
        served.put("total", list.size());
        JSONObject result = data("travelOrder", list.subList(from, Math.min(list.size(), from + size)));
        result.put("pageable", served);
        return ok(result);
    }

    /**
     * The driver grabs a published CQPC order: into the given record (listening → released, scheduled → scheduled),
     * or without a record into the driver's scheduled record of that day, made when there is none.
     */
    private Dispatch grab(Driver d, String orderId, String recordId) {
        Order o = orderId == null ? null : store.orders.get(orderId);
        if (o == null || o.type != CQPC || !o.tenantId.equals(d.tenantId)) throw new Fail(-11, "订单不存在");
        // Any state other than published (10) means another driver got it first.
        if (o.state != 10) throw new Fail(-12, "订单已被抢");
        Record r = null;
        if (recordId != null && !recordId.isEmpty()) {
            r = record(d, CQPC, recordId);
            // Only a scheduled (10) or listening (20) record takes new orders.
            if (r.state != 10 && r.state != 20) throw new Fail(-12, "行程状态已变更");
        } else {
            for (Record yy : store.scheduled(d.oid, CQPC)) {
                // Days are compared on the first 10 characters of planTime. If several records
                // match, the last one found wins.
                if (yy.planTime.substring(0, 10).equals(o.planTime.substring(0, 10))) r = yy;
            }
            if (r == null) {
                // Seats are checked before a new record is made, so a refused grab leaves no empty
                // record behind.
                if (o.hasPassenger > d.carPassenger) throw new Fail(-1, "车辆座位不足");
                r = store.newRecord(d, CQPC, o.serviceTypeId, 10);
                r.planTime = o.planTime;
            }
        }
        if (!store.fits(r, o)) throw new Fail(-1, "车辆座位不足");
        return store.assign(r, o, true);
    }

    private JSONObject cancelDispatch(Driver d, String orderId, String recordId, String reason) {
        Dispatch dispatch = dispatchOf(record(d, CQPC, recordId), orderId);
        // Allowed up to arrival at the pick-up (30). Once the passenger is on board it is refused.
        if (dispatch.executeState > 30) throw new Fail(-1, "乘客已上车，不能取消");
        dispatch.state = -10;
        dispatch.reason = reason;
        dispatch.orderInfo.state = 10;
        return ok(null);
    }

    // ---- helpers ----

    private Order order(Session s, String orderId) {
        Order o = orderId == null ? null : store.orders.get(orderId);
        // Another tenant's order reads as missing.
        if (o == null || !o.tenantId.equals(s.tenantId)) throw new Fail(-11, "订单不存在");
        return o;
    }

    /** Orders the driver finished on that day (yyyy-MM-dd). */
    private int finishedOn(Driver d, String day) {
        int n = 0;
        for (Dispatch dispatch : store.dispatches.values()) {
            // Matched as a text prefix of arrivalTime against the yyyy-MM-dd day.
            if (dispatch.state == 0 && dispatch.orderInfo.arrivalTime != null && dispatch.orderInfo.arrivalTime.startsWith(day)
                    && store.records.get(dispatch.drivingRecordId).oldDriverId.equals(d.oid)) n++;
        }
        return n;
    }

    private static Double num(Map<String, String> p, String key) {
        try {
            // A missing key (null) and a non-numeric value both end here as -10, naming the key.
            return Double.valueOf(p.get(key));
        } catch (RuntimeException e) {
            throw new Fail(-10, "参数" + key + "不正确");
        }
    }
}
