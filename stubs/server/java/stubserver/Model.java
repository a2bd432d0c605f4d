/*
 * Replacement of the driver app's backend and message server for this machine (stubs/server), not the real
 * service: the data it keeps in memory. Fields are public and serialized by fastjson in the wire shapes the app
 * reads (server-api.md §3); fields marked serialize=false stay on the server.
 */
package stubserver;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** The accounts, drivers, places, orders, dispatches and driving records the server keeps. */
public final class Model {
    /** Service types (bit values of the app's ServiceTypes): a record is CJC or CQPC, cargo rides on CJC. */
    public static final int CJC = 1, CQPC = 16, CJHY = 32;

    private Model() {
    }

    /** The record family an order of this type is served by. */
    public static int family(int type) {
        return type == CQPC ? CQPC : CJC;
    }

    public static String serviceName(int family) {
        return family == CQPC ? "市内拼车" : "城际车";
    }

    /** A login: the phone number, its password and the tenants it drives for. */
    public static class Account {
        public String id, userName, name, userType = "driver";
        @JSONField(serialize = false)
        public String pwd;
        public List<SubAccount> subAccounts = new ArrayList<>();
        /** deviceId header of the latest HTTP login of this account. */
        @JSONField(serialize = false)
        public String lastDevice;
    }

    /** The account's driver in one tenant. */
    public static class SubAccount {
        public String tenantId, driverOid;
    }

    public static class Tenant {
        public String tenantId, name, shortName, logo;
    }

    public static class Driver {
        public String oid, tenantId, driverName, photoId, carPhotoId, carNO, carName;
        public int serviceType, carPassenger;
        public float score, serviceScore;
        /** Last position sent by updateDriverLocationForMonitor. */
        @JSONField(serialize = false)
        public Double lat, lng, heading;
    }

    /** A CJC line; its origin area is a circle of radius metres around lat/lng. */
    public static class Route {
        public String oid, tenantId, fcName, fcCode, tcName, tcCode;
        @JSONField(serialize = false)
        public double lat, lng, radius, toLat, toLng;
    }

    /** A CQPC service area: a circle of radius metres around lat/lng. */
    public static class Area {
        public Long id;
        public String tenantId, name, realCityCode;
        @JSONField(serialize = false)
        public double lat, lng, radius;
    }

    /** A label, e.g. a reassignment reason. A tag without tenant belongs to every tenant. */
    public static class Tag {
        public String id, tenantId, type, tag;
    }

    /** A passenger's (or sender's) order. state: 10 published, 20 dispatched, 0 finished, -10 repealed. */
    public static class Order {
        public String id, serviceTypeId, createId, createName, createTel, createPhotoId, contactName, contactTel;
        public String fcCode, fcName, fromLocale, tcCode, tcName, toLocale;
        public double fromLocaleLat, fromLocaleLng, toLocaleLat, toLocaleLng;
        public String planTime, createTime, boardingTime, drivingTime, arrivalTime;
        public int type, source, state, hasPassenger, payType;
        public Boolean isCarpool, isScheduled, isConfirmPay;
        public String carryInfo, payState, receiverName, receiverTel, remark;
        public BigDecimal totalPrice, originalPrice;
        @JSONField(serialize = false)
        public String tenantId;
    }

    /**
     * An order given to a driving record. state: 10 scheduled, 20 released, 30 reassignment asked, 0 finished,
     * -10 cancelled; executeState: 20 dispatched, 30 at the pick-up, 40 on board, 50 arrived.
     */
    public static class Dispatch {
        public String id, orderId, drivingRecordId;
        public Integer state, executeState;
        public Boolean isConfirmed;
        public Order orderInfo;
        /** The state before a reassignment request, restored when the dispatcher rejects it. */
        @JSONField(serialize = false)
        public Integer prevState;
        @JSONField(serialize = false)
        public String reason;

        public boolean active() {
            return state == 10 || state == 20 || state == 30;
        }
    }

    /**
     * A driver's trip. state: 10 scheduled, 20 listening (in the queue), 30 executing without new orders,
     * 0 over, -10 cancelled. The app gets only the active dispatches, with their orders beside them.
     */
    public static class Record {
        public String id, serviceTypeId, fcName, tcName, planTime, beginTime, oldDriverId, driverName, carNO;
        public int serviceType;
        public Integer state;
        public boolean enableCarry;
        public Boolean isScheduled;
        @JSONField(serialize = false)
        public String tenantId;
        @JSONField(serialize = false)
        public List<Dispatch> all = new ArrayList<>();

        public List<Dispatch> getDispatches() {
            List<Dispatch> list = new ArrayList<>();
            for (Dispatch dispatch : all) {
                if (dispatch.active()) {
                    list.add(dispatch);
                }
            }
            return list;
        }

        public List<Order> getTravelOrders() {
            List<Order> list = new ArrayList<>();
            for (Dispatch dispatch : getDispatches()) {
                list.add(dispatch.orderInfo);
            }
            return list;
        }

        public int getHasPassenger() {
            int n = 0;
            for (Dispatch dispatch : getDispatches()) {
                n += dispatch.orderInfo.hasPassenger;
            }
            return n;
        }
    }

    /** An HTTP session (cookie SESSIONID): the account, and after selectTenant its tenant and driver. */
    public static class Session {
        public String id, userName, tenantId, driverOid, deviceId;
        /** Heartbeats (keep-alive posts) received on this session. */
        public int heartbeats;
    }
}
