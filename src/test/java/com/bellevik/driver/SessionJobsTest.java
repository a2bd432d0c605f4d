package com.bellevik.driver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.driver.constants.UrlMapping;

import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.main.MainFragment;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Model.Session;
import stubserver.Model.SubAccount;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs A.5, A.6 and A.9-12: the service provider at login, the auto-login on the next start (also after the system
 * killed the process and brings back its screen), the logout, the forced logout by another phone, the silent re-login
 * when the session expired, and the hold screen when that fails.
 */
public class SessionJobsTest extends AppHarness {

    /**
     * Login by an account with two providers stops at a provider list. The second provider is
     * withdrawn after the list is shown but before it is tapped, so the refusal comes from the
     * server and not from the list.
     */
    @Test
    public void anAccountWithTwoProvidersChoosesOne() {
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        type(R.id.editAccount, "13800000002");
        type(R.id.editPassword, PASSWORD);
        tap(R.id.btnLogin);
        waitUntil("the provider list", () -> texts().containsAll(asList("深广城际", "深莞出行")));
        // meanwhile the second provider lets the driver go
        SubAccount dropped;
        // The stub server reads this store while the app runs, so every edit holds its lock.
        synchronized (server.store) {
            dropped = server.store.accounts.get("13800000002").subAccounts.remove(1);
        }
        tapText("深莞出行");
        // A refused choice leaves the driver on the login page with no session.
        waitUntil("the server's refusal", () -> "该账号未绑定此服务商".equals(toast()));
        assertTrue(fragment(LoginFragment.class) != null);

        // Putting the provider back is not enough: the list is gone, so the login is tapped again
        // to fetch it anew.
        synchronized (server.store) {
            server.store.accounts.get("13800000002").subAccounts.add(dropped);
        }
        tap(R.id.btnLogin);
        waitUntil("the provider list", () -> texts().contains("深莞出行"));
        tapText("深莞出行");
        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
        // Choosing the second provider switches the tenant to its own, and the one session from
        // this phone acts only as that provider's driver.
        assertEquals("t-2", BaseSettings.getInstance().getTenantId());
        assertEquals(asList("drv-3"), drivers("13800000002"));
    }

    @Test
    public void logoutReturnsToTheLoginPageWithTheAccountFilledIn() {
        loginAs("13800000001", true);
        // The binding must exist first, or the check below that the logout ended it would pass on
        // its own.
        waitUntil("the message server's binding", () -> server.msg.isBound("drv-1"));

        openDrawer();
        tapText("退出登录");
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        assertEquals("13800000001", this.<EditText>view(R.id.editAccount).getText().toString());
        // A logout clears auto-login, so the restart below has to stop at the login page.
        assertFalse(this.<CheckBox>view(R.id.checkAuto).isChecked());
        // The server's end of the session and of the binding follow the logout asynchronously,
        // hence the wait.
        waitUntil("the session's end", () -> sessions("13800000001").isEmpty() && !server.msg.isBound("drv-1"));

        killProcess();
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
    }

    @Test
    public void aLoginOnAnotherPhoneEndsThisOne() {
        loginAs("13800000001");
        waitUntil("the message server's binding", () -> server.msg.isBound("drv-1"));

        // Exactly one session is kicked: this phone's.
        assertEquals(1, control("account/otherPhone", "userName", "13800000001").getJSONObject("data").getIntValue("kicked"));
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        assertEquals("您已在其他设备上进行了登录", toast());
        assertEquals("13800000001", this.<EditText>view(R.id.editAccount).getText().toString());
    }

    @Test
    public void autoLoginSignsInOnTheNextStartAndAfterTheSystemKilledTheApp() {
        loginAs("13800000001", true);
        // Back on the home screen only sends the app to the background. The activity is not
        // finished.
        pressBack();
        assertTrue(activity() instanceof MainActivity && !activity().isFinishing());

        killProcess();
        // the session cookie was kept: a call of the new process still has the session
        ResponseEntity[] reply = new ResponseEntity[1];
        // A request of the new process gets code 0 and the driver's details only if the kept
        // cookie still names a live session.
        RequestUtilV2.request(UrlMapping.QUERY_DRIVER_INFO(), null, false, true, result -> reply[0] = result);
        waitUntil("the driver's details", () -> reply[0] != null);
        assertEquals(0, reply[0].getBizCode());
        assertEquals("李师傅", reply[0].pareToObject("driver", JSONObject.class).getString("driverName"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counted before the restore, so that only the change caused by the restore is compared.
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        // The system rebuilds the screen that was on top in a process that has not gone through
        // the splash.
        restore(MainActivity.class);
        // the restored screen sends the new process back to the splash
        assertTrue(activity() instanceof ActSplashScreen);

        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
        waitUntil("the driver's name", () -> texts().contains("李师傅"));
        // the closed screen's network callback went with it: only the new home screen's listens
        assertEquals(callbacks + 1, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void anExpiredSessionIsRenewedWithoutTheDriver() {
        loginAs("13800000001");
        control("session/expire", "userName", "13800000001");
        // the heartbeat, 5 minutes on, answers -20
        clockSpeed = 1000;
        waitUntil("the new login", () -> "重新登录成功".equals(toast()));
        // the spinner that was up meanwhile
        assertEquals("检测到已掉线，正在重连...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTv)).getText().toString());
        assertTrue(fragment(MainFragment.class) != null);
        // One entry only: the renewal did not leave a second session of this phone behind.
        assertEquals(asList("drv-1"), drivers("13800000001"));
    }

    @Test
    public void whenTheNewLoginFailsTheHoldScreenReconnects() {
        loginAs("13800000001", true);
        synchronized (server.store) {
            // With the password changed, the app's cached password makes the silent re-login fail.
            server.store.accounts.get("13800000001").pwd = "654321";
        }
        control("session/expire", "userName", "13800000001");
        clockSpeed = 1000;
        waitUntil("the hold screen", () -> activity() instanceof HoldActivity);
        // The hold screen shows only its message and its two buttons.
        assertEquals(asList("与服务器的连接已断开", "重新连接", "退出应用"), texts());
        // Back does not leave the hold screen. Only its buttons do.
        pressBack();
        assertTrue(activity() instanceof HoldActivity);
        // while the driver reads the page, the reply to the app's logout on its way here drops its request queue
        waitUntil("the logout's reply", () -> requestsInFlight() == 0);

        // the server still refuses the cached password: the driver can try again
        tap(R.id.tvBtnConnect);
        // The reconnect's login is refused. Its request has to finish before the screen is
        // checked.
        waitUntil("the refusal", () -> requestsInFlight() == 0);
        assertFalse(texts().contains("正在重连..."));
        assertTrue(activity() instanceof HoldActivity);

        synchronized (server.store) {
            // With the password restored, the same cached password now succeeds.
            server.store.accounts.get("13800000001").pwd = PASSWORD;
        }
        tap(R.id.tvBtnConnect);
        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
        assertEquals(asList("drv-1"), drivers("13800000001"));
    }


    /** The account's sessions on the server from this phone (not from another one). */
    private static List<Session> sessions(String account) {
        List<Session> list = new ArrayList<>();
        synchronized (server.store) {
            for (Session s : server.store.sessions.values()) {
                // Sessions opened by the control call for another phone carry this device id and
                // are left out.
                if (s.userName.equals(account) && !"other-phone".equals(s.deviceId)) list.add(s);
            }
        }
        return list;
    }

    /** The drivers the account's sessions from this phone act as (those that chose a provider). */
    private static List<String> drivers(String account) {
        List<String> list = new ArrayList<>();
        // A session without a driver has not chosen a provider yet.
        for (Session s : sessions(account)) if (s.driverOid != null) list.add(s.driverOid);
        return list;
    }
}
