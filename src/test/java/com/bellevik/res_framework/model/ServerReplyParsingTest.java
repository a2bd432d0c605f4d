package com.bellevik.res_framework.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bellevik.driver.view.tag.Tag;
import com.bellevik.res_framework.model.ServiceTypes.ServiceType;
import com.jalvivik.aframework.vendor.network.ResponseEntity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Model;
import stubserver.Model.Record;
import stubserver.StubServer;
import stubserver.Store;

/** The replacement server's own objects, sent in its wire shape and read through the app's parsing. */
public class ServerReplyParsingTest {
    private final Store store = new Store();

    @Before
    public void loadSeed() throws Exception {
        // JUnit makes a new instance per test, so each test gets a freshly seeded store.
        store.load(StubServer.SEED, "http://127.0.0.1:8080", "/api");
    }

    /** A success reply holding value under key, read as FastJsonPostRequest reads a response body. */
    private static ResponseEntity reply(String key, Object value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        JSONObject body = new JSONObject().fluentPut("bizCode", 0).fluentPut("msg", "操作成功").fluentPut("data", data);
        // Without this, fastjson writes repeated objects as "$ref" entries instead of their
        // fields.
        return JSON.parseObject(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect), ResponseEntity.class);
    }

    private Model.Dispatch assign(Record record, String orderId, int passengers, boolean confirmed) {
        Model.Order order = JSON.parseObject("{id:'" + orderId + "',type:1,source:1,serviceTypeId:'route-1',createId:'p-1',"
                + "contactTel:'13900000001',planTime:'2024-05-06 09:30:00',hasPassenger:" + passengers + ",isCarpool:true,"
                + "isScheduled:false,carryInfo:'{}',totalPrice:120,payState:'TRADE_WAIT_PAY',isConfirmPay:false}", Model.Order.class);
        return store.assign(record, order, confirmed);
    }

    private static List<String> orderIds(DrivingRecord record) {
        List<String> ids = new ArrayList<>();
        for (TravelOrder order : record.getTravelOrders()) {
            ids.add(order.getId());
        }
        return ids;
    }

    /**
     * The task screens list a record's orders from its dispatches: the ones the server sends (a cancelled one it
     * leaves out), one the app appends after a new-order push (TaskCenterCQPC), and after the JSON round trip that
     * hands a scheduled record to its screen (TaskFragment → CjcScheduleTravelOrderFragment), without doubling.
     */
    @Test
    public void travelOrdersFollowTheRecordsDispatches() {
        Record sent = store.newRecord(store.drivers.get("drv-1"), Model.CJC, "route-1", 30);
        assign(sent, "o-1", 2, false);
        // o-2 is cancelled (-10), so it is left out of the orders and its passenger is not
        // counted: 2 + 1 = 3.
        assign(sent, "o-2", 1, true).state = -10;
        assign(sent, "o-3", 1, true);

        DrivingRecord record = reply("drivingRecord", Collections.singletonList(sent))
                .pareToArray("drivingRecord", DrivingRecord.class).get(0);
        assertEquals(Arrays.asList("o-1", "o-3"), orderIds(record));
        assertEquals(3, record.getHasPassenger());
        // A record sent in state 30 reads as DISABLE.
        assertTrue(record.getState().equals(DrivingRecordState.DISABLE));
        assertFalse(record.getDispatches().get(0).getIsConfirmed());
        assertTrue(record.getDispatches().get(1).getIsConfirmed());

        // The pushed dispatch is appended to the parsed record, not read again from sent.
        Dispatch pushed = reply("dispatch", assign(sent, "o-4", 1, true)).pareToObject("dispatch", Dispatch.class);
        record.getDispatches().add(pushed);
        assertEquals(Arrays.asList("o-1", "o-3", "o-4"), orderIds(record));

        // The JSON round trip must keep the same ids without doubling any.
        DrivingRecord handedOn = JSON.parseObject(JSON.toJSONString(record), DrivingRecord.class);
        assertEquals(orderIds(record), orderIds(handedOn));
    }

    /**
     * The seeded drivers' service bits show the carpool button and the cargo toggle; a service area's id and city
     * codes as the order list sends and matches them; reassignment tags unchecked; and the nulls the task centre
     * takes for "no trip" and "order gone".
     */
    @Test
    public void seededObjectsAndAbsentOnesReadAsTheScreensUseThem() {
        Driver both = reply("driver", store.drivers.get("drv-1")).pareToObject("driver", Driver.class);
        Driver noCargo = reply("driver", store.drivers.get("drv-2")).pareToObject("driver", Driver.class);
        assertTrue((both.getServiceType() & ServiceType.CQPC.getValue()) > 0);
        assertTrue((both.getServiceType() & ServiceType.CJHY.getValue()) > 0);
        assertTrue((noCargo.getServiceType() & ServiceType.CQPC.getValue()) > 0);
        assertEquals(0, noCargo.getServiceType() & ServiceType.CJHY.getValue());

        ServiceArea area = reply("serviceArea", store.areas.values()).pareToArray("serviceArea", ServiceArea.class).get(0);
        assertNotNull(store.areas.get(area.getId().toString()));
        // The city codes arrive as one string, so a code is matched with contains.
        assertTrue(area.getRealCityCode().contains("440304"));

        List<Tag> tags = reply("tag", store.tags).pareToArray("tag", Tag.class);
        assertEquals("车辆故障", tags.get(0).getTag());
        assertFalse(tags.get(0).isCheck());

        // Null data must read as null, the "no trip" case.
        assertNull(reply("drivingRecord", null).pareToObject("drivingRecord", DrivingRecord.class));
        ResponseEntity changed = JSON.parseObject("{\"bizCode\":-12,\"msg\":\"订单已改派\"}", ResponseEntity.class);
        // A -12 reply carries no data, so the dispatch reads as null, the "order gone" case.
        assertNull(changed.pareToObject("dispatch", Dispatch.class));
    }
}
