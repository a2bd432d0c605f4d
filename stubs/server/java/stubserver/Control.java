/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service: the control requests POST /stub/<action> through which a dispatcher and a passenger act (the app
 * never calls them). Each one changes the state and pushes what the driver's app would receive.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Http.Fail;
import stubserver.Model.Account;
import stubserver.Model.Area;
import stubserver.Model.Dispatch;
import stubserver.Model.Driver;
import stubserver.Model.Order;
import stubserver.Model.Record;
import stubserver.Model.Route;
import stubserver.Model.SubAccount;

import static stubserver.Http.data;
import static stubserver.Http.ok;
import static stubserver.Model.CJC;
import static stubserver.Model.CJHY;
import static stubserver.Model.CQPC;
import static stubserver.Model.family;

/** Dispatcher and passenger actions. Returns the envelope, or null for an unknown action. */
final class Control {
    private final Store store;
    private final MsgServer msg;
    private final Runnable reload;

    Control(Store store, MsgServer msg, Runnable reload) {
        this.store = store;
        this.msg = msg;
        this.reload = reload;
    }

    JSONObject handle(String action, Map<String, String> p) {
        switch (action) {
            case "version/publish":
                return publish(p);
            case "order/create":
                return createOrder(p);
            case "order/dispatch":
                return dispatch(p);
            case "record/schedule":
                return schedule(p);
            case "order/cancel":
                return cancel(p);
            case "dispatch/recall":
                return recall(dispatch(p, null), "调度撤回了一个订单");
            case "change/approve":
                return recall(dispatch(p, 30), "管理员同意了改派请求");
            case "change/reject":
                return reject(dispatch(p, 30));
            case "passenger/board":
                return board(p);
            case "passenger/pay":
                return pay(p);
            case "passenger/position":
                return position(p);
            case "session/expire":
                return expire(p);
            case "account/otherPhone":
                return otherPhone(p);
            case "state":
                JSONObject state = data("orders", store.orders.values());
                state.put("dispatches", store.dispatches.values());
                state.put("records", store.records.values());
                state.put("sessions", store.sessions.size());
                return ok(state);
            case "reset":
                reload.run();
                return ok(null);
            default:
                return null;
        }
    }

    /** A newer app: version (x.y.z), message, force, minimumVersion; the APK is served at its url. */
    private JSONObject publish(Map<String, String> p) {
        String v = p.get("version");
        if (v == null || !v.matches("\\d+\\.\\d+\\.\\d+")) throw new Fail(-10, "version must be x.y.z");
        JSONObject version = new JSONObject(true);
        version.put("version", v);
        version.put("message", p.getOrDefault("message", "发现新版本"));
        version.put("url", "/download/driver-" + v + ".apk");
        version.put("force", Boolean.parseBoolean(p.get("force")));
        version.put("minimumVersion", p.getOrDefault("minimumVersion", store.version.getString("minimumVersion")));
        store.version = version;
        return ok(version);
    }

    /**
     * A passenger's order (type 1 CJC, 16 CQPC, 32 cargo) on a route / area (serviceTypeId, default the tenant's
     * first). Any TravelOrder field may be given; the rest gets defaults from the place. A CQPC order for now is
     * offered (10000) to every driver listening in its area with room for it.
     */
    private JSONObject createOrder(Map<String, String> p) {
        int type = Integer.parseInt(p.getOrDefault("type", "1"));
        if (type != CJC && type != CQPC && type != CJHY) throw new Fail(-10, "type must be 1, 16 or 32");
        String tenantId = p.getOrDefault("tenantId", store.tenants.keySet().iterator().next());
        String placeId = p.get("serviceTypeId");
        JSONObject o = new JSONObject();
        if (family(type) == CJC) {
            Route r = placeId != null ? store.routes.get(placeId) : null;
            for (Route each : store.routes.values()) if (r == null && placeId == null && each.tenantId.equals(tenantId)) r = each;
            if (r == null || !r.tenantId.equals(tenantId)) throw new Fail(-1, "no such route in tenant " + tenantId);
            o.fluentPut("serviceTypeId", r.oid).fluentPut("fcCode", r.fcCode).fluentPut("fcName", r.fcName)
                    .fluentPut("tcCode", r.tcCode).fluentPut("tcName", r.tcName)
                    .fluentPut("fromLocale", r.fcName + "上车点").fluentPut("fromLocaleLat", round(r.lat + 0.004)).fluentPut("fromLocaleLng", round(r.lng + 0.004))
                    .fluentPut("toLocale", r.tcName + "下车点").fluentPut("toLocaleLat", r.toLat).fluentPut("toLocaleLng", r.toLng);
        } else {
            Area a = placeId != null ? store.areas.get(placeId) : null;
            for (Area each : store.areas.values()) if (a == null && placeId == null && each.tenantId.equals(tenantId)) a = each;
            if (a == null || !a.tenantId.equals(tenantId)) throw new Fail(-1, "no such service area in tenant " + tenantId);
            String city = a.realCityCode.split(",")[0];
            o.fluentPut("serviceTypeId", a.id.toString()).fluentPut("fcCode", city).fluentPut("fcName", a.name)
                    .fluentPut("tcCode", city).fluentPut("tcName", a.name)
                    .fluentPut("fromLocale", a.name + "上车点").fluentPut("fromLocaleLat", round(a.lat + 0.004)).fluentPut("fromLocaleLng", round(a.lng + 0.004))
                    .fluentPut("toLocale", a.name + "下车点").fluentPut("toLocaleLat", round(a.lat + 0.02)).fluentPut("toLocaleLng", round(a.lng + 0.02));
        }
        String tel = "1390000" + String.format("%04d", store.orders.size() + 1);
        o.fluentPut("source", 1).fluentPut("hasPassenger", type == CJHY ? 0 : 1).fluentPut("isCarpool", true)
                .fluentPut("isScheduled", false).fluentPut("planTime", Store.now()).fluentPut("contactName", "乘客")
                .fluentPut("contactTel", tel).fluentPut("createTel", tel).fluentPut("createPhotoId", "img/passenger.png")
                .fluentPut("carryInfo", "{\"luggage\":false,\"pet\":false,\"kid\":false}")
                .fluentPut("totalPrice", 50).fluentPut("originalPrice", 50).fluentPut("payType", 1).fluentPut("remark", "");
        if (type == CJHY) o.fluentPut("receiverName", "收货人").fluentPut("receiverTel", "13700000000");
        o.putAll(p);
        if (!o.containsKey("createName")) o.put("createName", o.get("contactName"));
        if (!o.containsKey("createId")) o.put("createId", "p-" + o.get("contactTel"));
        Order order = o.toJavaObject(Order.class);
        if (order.contactTel.length() < 8) throw new Fail(-10, "contactTel must have 8 or more digits");
        order.id = store.nextId("o");
        order.tenantId = tenantId;
        order.type = type;
        order.state = 10;
        order.createTime = Store.now();
        order.payState = "TRADE_WAIT_PAY";
        order.isConfirmPay = false;
        store.orders.put(order.id, order);
        List<String> offered = new ArrayList<>();
        if (type == CQPC && !Boolean.TRUE.equals(order.isScheduled)) {
            for (Record r : store.records.values()) {
                if (r.serviceType == CQPC && r.state == 20 && r.serviceTypeId.equals(order.serviceTypeId) && store.fits(r, order)) {
                    msg.push(r.oldDriverId, body(10000, "orderId", order.id, "serviceType", CQPC, "msg", "您有新的拼车订单"));
                    offered.add(r.oldDriverId);
                }
            }
        }
        JSONObject result = data("travelOrder", order);
        result.put("offeredTo", offered);
        return ok(result);
    }

    /**
     * The dispatcher gives a published order to a record (drivingRecordId, scheduled or listening), to a driver's
     * listening record (driverOid), or else to the first record in the queue of its route / area with room for it.
     */
    private JSONObject dispatch(Map<String, String> p) {
        Order o = order(p);
        if (o.state != 10) throw new Fail(-12, "order is not waiting for a dispatch");
        Record r = null;
        if (p.get("drivingRecordId") != null) {
            r = store.records.get(p.get("drivingRecordId"));
            if (r == null || r.state != 10 && r.state != 20) throw new Fail(-1, "no scheduled or listening record " + p.get("drivingRecordId"));
        } else if (p.get("driverOid") != null) {
            r = store.current(p.get("driverOid"), family(o.type));
            if (r == null || r.state != 20) throw new Fail(-1, "driver " + p.get("driverOid") + " is not listening");
        } else {
            List<Record> queue = new ArrayList<>();
            for (Record each : store.records.values()) {
                if (each.state == 20 && each.serviceType == family(o.type) && each.serviceTypeId.equals(o.serviceTypeId) && store.fits(each, o)) queue.add(each);
            }
            queue.sort(Comparator.comparing(each -> each.beginTime));
            if (queue.isEmpty()) throw new Fail(-1, "no listening car with room on " + o.serviceTypeId);
            r = queue.get(0);
        }
        if (r.serviceType != family(o.type) || !r.serviceTypeId.equals(o.serviceTypeId)) throw new Fail(-1, "record serves another route / area");
        if (!store.fits(r, o)) throw new Fail(-1, "no room in the car (seats, charter or cargo off)");
        Dispatch d = store.assign(r, o, false);
        msg.push(r.oldDriverId, body(10020, "serviceType", o.type, "drivingRecordId", r.id, "orderId", o.id, "msg", "您有新的订单"));
        return ok(data("dispatch", d));
    }

    /** A reservation: a scheduled record (state 10) of driverOid on serviceTypeId at planTime, holding orderIds. */
    private JSONObject schedule(Map<String, String> p) {
        Driver d = p.get("driverOid") == null ? null : store.drivers.get(p.get("driverOid"));
        String placeId = p.get("serviceTypeId");
        if (d == null) throw new Fail(-1, "no driver " + p.get("driverOid"));
        int family = store.routes.containsKey(placeId) ? CJC : store.areas.containsKey(placeId) ? CQPC : 0;
        if (family == 0) throw new Fail(-1, "no route / area " + placeId);
        List<Order> orders = new ArrayList<>();
        Record probe = new Record();
        probe.oldDriverId = d.oid;
        for (String id : p.getOrDefault("orderIds", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            Order o = order(java.util.Collections.singletonMap("orderId", id.trim()));
            if (o.state != 10 || family(o.type) != family || !o.serviceTypeId.equals(placeId)) throw new Fail(-1, "order " + o.id + " does not fit");
            if (!store.fits(probe, o)) throw new Fail(-1, "no room for order " + o.id);
            Dispatch planned = new Dispatch();
            planned.state = 10;
            planned.orderInfo = o;
            probe.all.add(planned);
            orders.add(o);
        }
        Record r = store.newRecord(d, family, placeId, 10);
        r.planTime = p.getOrDefault("planTime", Store.day(1) + " 08:00:00");
        for (Order o : orders) {
            store.assign(r, o, false);
            msg.push(d.oid, body(10020, "serviceType", o.type, "drivingRecordId", r.id, "orderId", o.id, "msg", "您有新的预约订单"));
        }
        return ok(data("drivingRecord", r));
    }

    /** The passenger cancels (not once on board): order repealed, its dispatch cancelled, 10010. */
    private JSONObject cancel(Map<String, String> p) {
        Order o = order(p);
        if (o.state == 0 || o.state == -10) throw new Fail(-12, "order is over");
        Dispatch d = store.activeDispatch(o.id);
        if (d != null && d.executeState >= 40) throw new Fail(-1, "passenger is on board");
        o.state = -10;
        if (d != null) {
            d.state = -10;
            d.reason = "乘客取消";
            msg.push(driverOf(d), body(10010, "serviceType", o.type, "drivingRecordId", d.drivingRecordId, "orderId", o.id, "msg", "乘客取消了一个订单"));
        }
        return ok(data("travelOrder", o));
    }

    /** The dispatcher takes the order back (recall, or an approved reassignment): published again, 10070. */
    private JSONObject recall(Dispatch d, String text) {
        d.state = -10;
        d.orderInfo.state = 10;
        msg.push(driverOf(d), body(10070, "serviceType", d.orderInfo.type, "drivingRecordId", d.drivingRecordId, "orderId", d.orderId, "msg", text));
        return ok(data("dispatch", d));
    }

    /** The dispatcher refuses the reassignment: the dispatch gets its state back, 10060. */
    private JSONObject reject(Dispatch d) {
        d.state = d.prevState;
        msg.push(driverOf(d), body(10060, "serviceType", d.orderInfo.type, "drivingRecordId", d.drivingRecordId,
                "dispatchId", d.id, "dispatchState", d.state));
        return ok(data("dispatch", d));
    }

    /** The passenger confirms boarding: execute state 40, 10100. */
    private JSONObject board(Map<String, String> p) {
        Dispatch d = activeDispatch(order(p));
        if (d.state == 10 || d.executeState >= 40) throw new Fail(-1, "dispatch is not being picked up");
        d.executeState = 40;
        d.orderInfo.boardingTime = Store.now();
        msg.push(driverOf(d), body(10100, "serviceType", d.orderInfo.type, "orderId", d.orderId, "drivingRecordId", d.drivingRecordId));
        return ok(data("dispatch", d));
    }

    /** The passenger pays: TRADE_SUCCESS, and 10130 to the driver who has or had the order. */
    private JSONObject pay(Map<String, String> p) {
        Order o = order(p);
        if ("TRADE_SUCCESS".equals(o.payState)) throw new Fail(-1, "already paid");
        if (o.state == -10) throw new Fail(-12, "order was repealed");
        o.payState = "TRADE_SUCCESS";
        Dispatch d = store.lastDispatch(o.id);
        if (d != null) {
            msg.push(driverOf(d), body(10130, "orderId", o.id, "serviceType", o.type, "payState", o.payState,
                    "endTel", o.contactTel.substring(o.contactTel.length() - 4), "serviceTypeId", o.serviceTypeId));
        }
        return ok(data("travelOrder", o));
    }

    /** The passenger's live position (lat, lng): 22 to the driver coming to pick them up. */
    private JSONObject position(Map<String, String> p) {
        Order o = order(p);
        Dispatch d = activeDispatch(o);
        try {
            msg.push(driverOf(d), body(22, "customerId", o.createId, "latitude", Double.parseDouble(p.get("lat")),
                    "longitude", Double.parseDouble(p.get("lng"))));
        } catch (RuntimeException e) {
            throw new Fail(-10, "lat and lng are needed");
        }
        return ok(null);
    }

    /** Ends every session of the account (userName): its next call answers -20. */
    private JSONObject expire(Map<String, String> p) {
        int before = store.sessions.size();
        store.sessions.values().removeIf(s -> s.userName.equals(p.get("userName")));
        return ok(data("expired", before - store.sessions.size()));
    }

    /** The account (userName) logs in on another phone (deviceId): its sockets from other devices get 511. */
    private JSONObject otherPhone(Map<String, String> p) {
        Account a = store.accounts.get(p.get("userName"));
        if (a == null) throw new Fail(-1, "no account " + p.get("userName"));
        String device = p.getOrDefault("deviceId", "other-phone");
        a.lastDevice = device;
        store.newSession(a, device);
        List<String> aliases = new ArrayList<>();
        for (SubAccount sub : a.subAccounts) aliases.add(sub.driverOid);
        return ok(data("kicked", msg.kick(aliases, device)));
    }

    private Order order(Map<String, String> p) {
        Order o = p.get("orderId") == null ? null : store.orders.get(p.get("orderId"));
        if (o == null) throw new Fail(-11, "no order " + p.get("orderId"));
        return o;
    }

    private Dispatch activeDispatch(Order o) {
        Dispatch d = store.activeDispatch(o.id);
        if (d == null) throw new Fail(-12, "order " + o.id + " has no active dispatch");
        return d;
    }

    /** The active dispatch named by dispatchId (or by orderId), in the given state when one is given. */
    private Dispatch dispatch(Map<String, String> p, Integer state) {
        Dispatch d = p.get("dispatchId") != null ? store.dispatches.get(p.get("dispatchId")) : activeDispatch(order(p));
        if (d == null || !d.active()) throw new Fail(-12, "no active dispatch " + p.get("dispatchId"));
        if (state != null && !state.equals(d.state)) throw new Fail(-1, "dispatch " + d.id + " is not in state " + state);
        return d;
    }

    private String driverOf(Dispatch d) {
        return store.records.get(d.drivingRecordId).oldDriverId;
    }

    private static double round(double degrees) {
        return Math.round(degrees * 1e6) / 1e6;
    }

    private static JSONObject body(int type, Object... keyValues) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }
}
