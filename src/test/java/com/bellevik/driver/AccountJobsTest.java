/*
 * Tests the login page's register link and the password change against the stub server through
 * AppHarness. Each test launches the app, waits for screens, then taps and types. It checks
 * toasts, the web page's loaded URL and the accounts the server stores.
 */
package com.bellevik.driver;

import android.webkit.WebView;

import com.bellevik.driver.fragment.ChangePwdFragment;
import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.module.welcome.WelcomFragment;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A.7 and A.8: the register link of the login page, and the change of password with its checks. */
public class AccountJobsTest extends AppHarness {

    @Test
    public void theRegisterLinkOpensTheServersRegisterPage() {
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        tap(R.id.registerBtn);
        waitUntil("the register page", () -> activity() instanceof HybridActivity);
        // The expected URL is the stub server's domain plus its app path plus the register page.
        assertEquals(server.domainUrl + server.app + "/h5/register.html", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        assertTrue(texts().contains("返回"));
    }

    @Test
    public void aNewPasswordIsCheckedSavedAndNeededAtTheNextLogin() {
        // The auto-login box is ticked, so the relaunch after killProcess shows whether the new
        // password stops the login cache from logging in.
        loginAs("13800000001", true);
        openDrawer();
        tapText("修改密码");
        waitUntil("the password page", () -> fragment(ChangePwdFragment.class) != null);

        // Each tap leaves one more field filled, so the checks run in this order: old password
        // empty, then new password empty, then the two new passwords differ.
        tap(R.id.btnChange);
        assertEquals("原密码不能为空！", toast());
        type(R.id.oldPwd, "111111");
        tap(R.id.btnChange);
        assertEquals("新密码不能为空！", toast());
        type(R.id.pwd1, "654321");
        type(R.id.pwd2, "654320");
        tap(R.id.btnChange);
        assertEquals("两次密码输入不一致！", toast());
        type(R.id.pwd2, "654321");
        tap(R.id.btnChange);
        // The old password 111111 passes the app's checks but not the server's; the reply comes
        // over the network, so waitUntil is needed rather than an assert.
        waitUntil("the server's refusal", () -> "原密码不正确".equals(toast()));

        // The seed password is the account's real old one, so the server accepts the change.
        type(R.id.oldPwd, PASSWORD);
        tap(R.id.btnChange);
        waitUntil("the change", () -> "密码修改成功，下次登录请输入新密码".equals(toast()));
        waitUntil("the home screen", () -> fragment(WelcomFragment.class) != null && fragment(ChangePwdFragment.class) == null);
        assertEquals("654321", server.store.accounts.get("13800000001").pwd);

        // no auto-login with the old password at the next start; the old password is refused
        killProcess();
        // killProcess keeps preferences and server state, so the login page must appear and the
        // seed password must now be refused.
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        type(R.id.editPassword, PASSWORD);
        tap(R.id.btnLogin);
        waitUntil("the refusal", () -> "账号或密码错误".equals(toast()));
        type(R.id.editPassword, "654321");
        tap(R.id.btnLogin);
        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
    }
}
