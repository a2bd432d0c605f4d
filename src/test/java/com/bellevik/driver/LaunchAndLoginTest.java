package com.bellevik.driver;

import android.content.Context;
import android.hardware.SensorManager;
import android.text.InputType;
import android.widget.EditText;

import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.main.MainFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A.1 and A.4: the launch through the splash, and the login with account and password. */
public class LaunchAndLoginTest extends AppHarness {

    @Test
    public void launchGoesFromTheSplashToTheLoginPage() {
        launch();
        // Right after launch, the splash is still the activity.
        assertTrue(activity() instanceof ActSplashScreen);
        assertTrue(texts().contains("跳过"));

        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        assertTrue(activity() instanceof MainActivity);
        // the register link shows because the splash's system-property request brought its url
        assertEquals("[Bellevik, 账号, 密码, 自动登录, 登录, 注册]", texts().toString());
        // the location started with the app and again by the splash listens to the compass once
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Exactly one listener: two starts of the location must not register the compass twice.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void loginChecksTheFieldsThenOpensTheHomeScreen() {
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        // The empty-field checks run in order: account first, then password.
        tap(R.id.btnLogin);
        assertEquals("请输入账号", toast());
        type(R.id.editAccount, "13800000001");
        tap(R.id.btnLogin);
        assertEquals("请输入密码", toast());

        type(R.id.editPassword, "654321");
        tap(R.id.btnSwitch);
        // btnSwitch turns the password visible.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, this.<EditText>view(R.id.editPassword).getInputType());
        tap(R.id.btnLogin);
        // The server rejects the wrong password, and the login page stays.
        waitUntil("the server's answer", () -> "账号或密码错误".equals(toast()));
        assertNotNull(fragment(LoginFragment.class));

        type(R.id.editPassword, PASSWORD);
        tap(R.id.btnLogin);
        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
        waitUntil("the driver's name", () -> texts().contains("李师傅"));
    }
}
