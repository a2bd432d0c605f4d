/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service: the in-memory state, loaded from the seed file stubs/server/seed.json, and the lookups and rules
 * that both the app's endpoints (Api) and the dispatcher/passenger controls (Control) use.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Model.Account;
import stubserver.Model.Area;
import stubserver.Model.Dispatch;
import stubserver.Model.Driver;
import stubserver.Model.Order;
import stubserver.Model.Record;
import stubserver.Model.Route;
import stubserver.Model.Session;
import stubserver.Model.Tag;
import stubserver.Model.Tenant;

/** Everything the server knows. Callers hold the Store's monitor while they read or change it. */
public final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Tenant> tenants = new LinkedHashMap<>();
    public final Map<String, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Route> routes = new LinkedHashMap<>();
    public final Map<String, Area> areas = new LinkedHashMap<>();
    public final List<Tag> tags = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Dispatch> dispatches = new LinkedHashMap<>();
    public final Map<String, Record> records = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** deviceId → the driver last selected on that phone (the web pages know the phone by its user agent). */
    public final Map<String, String> deviceDriver = new HashMap<>();
    /** Uploaded files by the id the upload answered (e.g. img/up/file-1.jpg). */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public JSONObject properties, version;
    public JSONArray menus;
    private final Map<String, Integer> seq = new HashMap<>();

    /**
     * Reads the seed. "{domainUrl}" and "{app}" in its texts become this server's http://host:port and its
     * context path (e.g. /api), so absolute URLs in properties and menus point at this server.
     */
    public void load(Path seed, String domainUrl, String app) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)
                .replace("{domainUrl}", domainUrl).replace("{app}", app);
        JSONObject json = JSON.parseObject(text);
        accounts.clear();
        tenants.clear();
        drivers.clear();
        routes.clear();
        areas.clear();
        tags.clear();
        orders.clear();
        dispatches.clear();
        records.clear();
        sessions.clear();
        deviceDriver.clear();
        uploads.clear();
        seq.clear();
        for (Account a : json.getJSONArray("accounts").toJavaList(Account.class)) accounts.put(a.userName, a);
        for (Tenant t : json.getJSONArray("tenants").toJavaList(Tenant.class)) tenants.put(t.tenantId, t);
        for (Driver d : json.getJSONArray("drivers").toJavaList(Driver.class)) drivers.put(d.oid, d);
        for (Route r : json.getJSONArray("routes").toJavaList(Route.class)) routes.put(r.oid, r);
        for (Area a : json.getJSONArray("serviceAreas").toJavaList(Area.class)) areas.put(a.id.toString(), a);
        tags.addAll(json.getJSONArray("tags").toJavaList(Tag.class));
        properties = json.getJSONObject("properties");
        menus = json.getJSONArray("menus");
        version = json.getJSONObject("version");
    }

    public String nextId(String prefix) {
        return prefix + "-" + seq.merge(prefix, 1, Integer::sum);
    }

    public Session newSession(Account account, String deviceId) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.userName = account.userName;
        s.deviceId = deviceId;
        sessions.put(s.id, s);
        return s;
    }

    /** The account that drives as this driver oid (the message server's alias), or null. */
    public Account accountOf(String driverOid) {
        for (Account a : accounts.values()) {
            for (Model.SubAccount sub : a.subAccounts) {
                if (sub.driverOid.equalsIgnoreCase(driverOid)) return a;
            }
        }
        return null;
    }

    /** The driver's record of this family that is listening or executing (state 20/30), or null. */
    public Record current(String driverOid, int family) {
        for (Record r : records.values()) {
            if (r.oldDriverId.equals(driverOid) && r.serviceType == family && (r.state == 20 || r.state == 30)) return r;
        }
        return null;
    }

    /** The driver's scheduled (state 10) records of this family. */
    public List<Record> scheduled(String driverOid, int family) {
        List<Record> list = new ArrayList<>();
        for (Record r : records.values()) {
            if (r.oldDriverId.equals(driverOid) && r.serviceType == family && r.state == 10) list.add(r);
        }
        return list;
    }

    public Record newRecord(Driver d, int family, String serviceTypeId, int state) {
        Record r = new Record();
        r.id = nextId("dr");
        r.serviceType = family;
        r.serviceTypeId = serviceTypeId;
        r.state = state;
        r.tenantId = d.tenantId;
        r.oldDriverId = d.oid;
        r.driverName = d.driverName;
        r.carNO = d.carNO;
        r.planTime = r.beginTime = now();
        r.isScheduled = state == 10;
        if (family == Model.CJC) {
            Route route = routes.get(serviceTypeId);
            r.fcName = route.fcName;
            r.tcName = route.tcName;
        } else {
            r.fcName = r.tcName = areas.get(serviceTypeId).name;
        }
        records.put(r.id, r);
        return r;
    }

    /**
     * Whether the order fits in the record's car: enough free seats, a charter only into an empty car and
     * nothing beside a charter, cargo only while carrying is on.
     */
    public boolean fits(Record r, Order o) {
        List<Dispatch> active = r.getDispatches();
        for (Dispatch dispatch : active) {
            if (Boolean.FALSE.equals(dispatch.orderInfo.isCarpool)) return false;
        }
        if (Boolean.FALSE.equals(o.isCarpool) && !active.isEmpty()) return false;
        if (o.type == Model.CJHY && !r.enableCarry) return false;
        return drivers.get(r.oldDriverId).carPassenger - r.getHasPassenger() >= o.hasPassenger;
    }

    /** Gives the order to the record: a dispatch in the record's phase (10 scheduled, else 20), order dispatched. */
    public Dispatch assign(Record r, Order o, boolean confirmed) {
        Dispatch d = new Dispatch();
        d.id = nextId("dp");
        d.orderId = o.id;
        d.drivingRecordId = r.id;
        d.state = r.state == 10 ? 10 : 20;
        d.executeState = 20;
        d.isConfirmed = confirmed;
        d.orderInfo = o;
        o.state = 20;
        r.all.add(d);
        dispatches.put(d.id, d);
        return d;
    }

    /** The order's active dispatch, or null. */
    public Dispatch activeDispatch(String orderId) {
        for (Dispatch d : dispatches.values()) {
            if (d.orderId.equals(orderId) && d.active()) return d;
        }
        return null;
    }

    /** The order's latest dispatch that was not cancelled (active or finished), or null. */
    public Dispatch lastDispatch(String orderId) {
        Dispatch last = null;
        for (Dispatch d : dispatches.values()) {
            if (d.orderId.equals(orderId) && d.state != -10) last = d;
        }
        return last;
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    public static String day(int offset) {
        return LocalDateTime.now().plusDays(offset).format(TIME).substring(0, 10);
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Compares "x.y.z" versions; missing or non-numeric parts count as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
