/*
 * Launches the app through the splash and follows the ad page, the optional and the forced update,
 * the exit from the splash, and the home screen running on in the background. Each update test
 * publishes the new version through the server's control before launch, so the splash's version
 * check already finds it. exitStatus stays null while the app runs and holds its status once it
 * ends, and otherIntents collects intents sent outside the app, such as the installer's. The
 * background test sets a system property so the app's services really bind, and clears it in a
 * finally block.
 */
package com.bellevik.driver;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.main.MainFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvivik.aframework.vendor.amc_hybrid.activity.HybridActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs A.2, A.3, A.13 and A.14: the splash's ad page, the update (optional, and forced with its download and the
 * installer), the exit from the splash, and home kept running in the background behind its notification.
 */
public class LaunchJobsTest extends AppHarness {

    @Test
    public void theAdOpensItsPageOverTheLoginPage() {
        launch();
        // The ad counts as shown once its image view has a controller.
        waitUntil("the ad", () -> this.<SimpleDraweeView>view(R.id.welcomeAdImg).getController() != null);
        tap(R.id.welcomeAdImg);
        waitUntil("the ad's page", () -> activity() instanceof HybridActivity);
        assertEquals(server.domainUrl + server.app + "/h5/ad1.html", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());

        // Going back from the ad's page leads to the login page, not back to the splash.
        tapText("返回");
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
    }

    @Test
    public void anOptionalUpdateCanBeClosed() {
        // The message carries a backslash followed by n, and the dialog is expected to show it as
        // a real line break.
        control("version/publish", "version", "1.6.0", "message", "修复已知问题\\n提升定位精度");
        launch();
        waitUntil("the update", () -> texts().contains("升级到新版本（1.6.0）"));
        assertTrue(texts().contains("修复已知问题\n提升定位精度"));
        // While the optional update is open, back only shows the press-again-to-exit toast and
        // does not close it.
        pressBack();
        assertEquals("再按一次后退键退出程序", toast());

        tap(R.id.closeBtn);
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        // Closing the optional update goes on to login without ending the app.
        assertNull(exitStatus);
    }

    @Test
    public void aForcedUpdateDownloadsOpensTheInstallerAndEndsTheApp() throws IOException {
        // this version is below the new minimum, so the update is forced
        control("version/publish", "version", "1.6.0", "minimumVersion", "1.6.0");
        launch();
        waitUntil("the update", () -> texts().contains("升级到新版本（1.6.0）"));
        // A forced update has no close button anywhere in the view tree.
        assertFalse(shown(R.id.closeBtn));

        tap(R.id.uploadBtn);
        waitUntil("the installer", () -> !otherIntents.isEmpty());
        // By the time the installer intent has been sent, the download dialog shows 100 percent
        // and its cancel button is hidden.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在下载新版本  100%", ((TextView) progress.findViewById(R.id.processRate)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressbar)).getProgress());
        assertEquals(View.GONE, progress.findViewById(R.id.cancelBtn).getVisibility());

        // The installer intent views the APK through the app's file provider authority, with the
        // APK MIME type.
        Intent install = otherIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.bellevik.driver.fileprovider", install.getData().getAuthority());
        // The downloaded file is opened as a zip and must hold version.txt. try-with-resources
        // closes it even if the assertion fails.
        try (ZipFile apk = new ZipFile(new File(Environment.getExternalStorageDirectory(), "update/driver"))) {
            assertNotNull(apk.getEntry("version.txt"));
        }
        // After handing over to the installer, the app ends with status 0.
        waitUntil("the end of the app", () -> exitStatus != null);
        assertEquals(0, exitStatus.intValue());
    }

    @Test
    public void anUpdateLinkedOverHttpsIsFetchedFromThatLink() {
        control("version/publish", "version", "1.6.0", "minimumVersion", "1.6.0");
        // the server links the APK on another host, over https
        server.store.version.put("url", "https://localhost:1/driver-1.6.0.apk");
        launch();
        waitUntil("the update", () -> texts().contains("升级到新版本（1.6.0）"));
        tap(R.id.uploadBtn);
        // A failed download only shows a toast, so the test waits for its prefix before checking
        // the reason.
        waitUntil("the download's end", () -> toast() != null && toast().startsWith("下载失败"));
        // nothing listens there: the download went to the link as given, not below the base URL (a 404 there)
        assertTrue(toast(), toast().startsWith("下载失败：Connection refused"));
        // The forced update ends the app even when the download fails.
        waitUntil("the end of the app", () -> exitStatus != null);
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        // Back on the splash ends the app at once: the status and the missing activity are checked
        // without any wait.
        launch();
        pressBack();
        assertEquals(0, exitStatus.intValue());
        assertNull(activity());
    }

    @Test
    public void homeRunsOnInTheBackgroundBehindItsNotification() throws PendingIntent.CanceledException {
        // the system creates and binds the app's own services
        System.setProperty("robolectric.bindRealServices", "true");
        // The finally block clears the property even when an assertion fails, so later tests do
        // not bind real services.
        try {
            loginAs("13800000001");
            waitUntil("the message server's binding", () -> server.msg.isBound("drv-1"));
            // the driver waits for the home screen's data: the spinner over it takes no back key
            waitUntil("the loaded home screen", () -> !texts().contains("正在加载数据..."));
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The keep-alive notification is looked up by the id 110 it is posted under.
            Notification keepAlive = shadowOf(notifications).getNotification(110);
            assertEquals("Bellevik司机端", keepAlive.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("欢迎使用Bellevik司机端，请保持程序后台运行", keepAlive.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The latest wake lock is held while the home screen is in the foreground.
            PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
            assertTrue(screenOn.isHeld());

            // Back on the home screen moves the task behind others without finishing the activity,
            // and releases the wake lock.
            pressBack();
            assertTrue(shadowOf(activity()).isTaskMovedToBack());
            assertFalse(activity().isFinishing());
            assertFalse(screenOn.isHeld());
            // the dispatcher books a trip for the driver meanwhile: the push is heard
            control("order/create");
            control("record/schedule", "driverOid", "drv-1", "serviceTypeId", "route-1", "orderIds", "o-1");
            waitUntil("the spoken prompt", () -> spoken().contains("你有新的订单，请注意查看!"));
            assertEquals("您有新的预约订单", toast());

            // Sending the notification's content intent and stepping once brings the home screen
            // back, with the wake lock held again.
            keepAlive.contentIntent.send();
            step();
            assertTrue(fragment(MainFragment.class) != null);
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    private boolean shown(int id) {
        for (View v : views()) if (v.getId() == id) return true;
        return false;
    }
}
