package com.bellevik.driver;

import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.jalvivik.aframework.vendor.amap.CFLocation;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicLong;

import stubserver.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs E.67-69: the location upload to the monitor, the message connection and the HTTP heartbeat. */
public class BackgroundJobsTest extends AppHarness {

    /**
     * The first fix comes through the GPS provider and the second from a move: each is uploaded
     * without waiting for the periodic upload.
     */
    @Test
    public void locationGoesToTheMonitorOnTheFirstFixAndAfterAMove() {
        moveTo(22.543099, 114.057868);
        loginAs("13800000001");
        Model.Driver driver = server.store.drivers.get("drv-1");
        // The driver's latitude stays null until the app's first upload reaches the server.
        waitUntil("the first position", () -> driver.lat != null);
        // the GPS fix arrives in GCJ-02, some hundred metres off the WGS-84 one
        assertEquals(22.5431, driver.lat, 0.01);
        assertEquals(114.0579, driver.lng, 0.01);

        moveTo(22.6, 114.1);
        // 22.58 lies between the first fix (22.543) and the second (22.6), so passing proves the
        // second upload arrived.
        waitUntil("the new position", () -> driver.lat > 22.58);
        assertEquals(114.1, driver.lng, 0.01);
    }

    @Test
    public void aJumpTooFastToDriveWaitsForTheTenSecondUpload() {
        // no GPS: the fixes are the location SDK's answers to the app's requests, every 5 s
        loginAs("13800000001");
        Model.Driver driver = server.store.drivers.get("drv-1");
        // This fix comes straight from the location SDK callback, so the server stores it as given
        // and the exact comparisons below hold.
        fix(22.54, 114.05);
        waitUntil("the first position", () -> driver.lat != null);
        // the next one a kilometre north: some 700 km/h
        fix(22.549, 114.05);
        // Waiting until no request is in flight means a rejected upload cannot arrive after the
        // assertion below.
        waitUntil("the upload, if any", () -> requestsInFlight() == 0);
        assertEquals(22.54, driver.lat, 0);
        // The same point again: 0.009° of latitude is about 1 km, which took 5 s at the first
        // report, so only the 10 s upload sends it.
        fix(22.549, 114.05);
        waitUntil("the upload after 10 s", () -> driver.lat == 22.549);
    }

    @Test
    public void messageConnectionLogsInKeepsAliveAndReconnectsAfterADrop() {
        loginAs("13800000001");
        waitUntil("the login on the message server", () -> server.msg.isBound("drv-1"));
        // a ping every 10 s; the server's pongs keep the same connection (3 unanswered ones would end it)
        waitUntil("three pings", () -> server.msg.pings("drv-1") >= 3);

        server.msg.drop("drv-1");
        long dropped = SystemClock.uptimeMillis();
        waitUntil("the login after reconnecting", () -> server.msg.isBound("drv-1"));
        // The reconnect must wait at least 5 s after the drop, not retry at once.
        assertTrue(SystemClock.uptimeMillis() - dropped >= 5000);
    }

    @Test
    public void heartbeatFollowsFiveQuietMinutes() {
        // A faster clock than LaunchApp's real-time speed of 1, so the minutes below pass sooner.
        clockSpeed = 100;
        loginAs("13800000001");
        waitUntil("the dashboard", () -> texts().contains("李师傅"));
        Model.Session session = server.store.sessions.values().iterator().next();
        long shown = SystemClock.uptimeMillis();
        waitUntil("four quiet minutes", () -> SystemClock.uptimeMillis() - shown > 4 * 60_000);
        // No heartbeat in the first four quiet minutes, then one before six: this brackets the
        // five-minute interval.
        assertEquals(0, session.heartbeats);
        waitUntil("the heartbeat", () -> session.heartbeats == 1);
        assertTrue(SystemClock.uptimeMillis() - shown < 6 * 60_000);
    }

    @Test
    public void heartbeatThatCannotReachTheServerIsRetriedAfterThirtySeconds() {
        clockSpeed = 100;
        AtomicLong refusedAt = new AtomicLong();
        // compareAndSet from 0 refuses only the first heartbeat and records when; it is false for
        // every later one, so those pass.
        server.cutOff(path -> path.equals("/heartbeat/heartbeat") && refusedAt.compareAndSet(0, SystemClock.uptimeMillis()));
        loginAs("13800000001");
        Model.Session session = server.store.sessions.values().iterator().next();
        waitUntil("the heartbeat after the retry", () -> session.heartbeats == 1);
        long retriedAfter = SystemClock.uptimeMillis() - refusedAt.get();
        // The retry must come 30 s or more after the refusal, but within the next minute.
        assertTrue(retriedAfter >= 30_000 && retriedAfter < 60_000);
    }

    /** The location SDK answers the app's request with a GPS fix here. */
    private static void fix(double lat, double lng) {
        // The GPS provider is set so the fix reads as a GPS fix, not a network one.
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        CFLocation.getInstance().onLocationChanged(fix);
    }
}
