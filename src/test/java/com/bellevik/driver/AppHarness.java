package com.bellevik.driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.bellevik.driver.fragment.LoginFragment;
import com.bellevik.driver.module.cjc.work.TaskCenterCJC;
import com.bellevik.driver.module.cqpc.view.TravelOrderWeekRemind;
import com.bellevik.driver.module.cqpc.work.TaskCenterCQPC;
import com.bellevik.driver.module.main.MainFragment;
import com.bellevik.driver.module.welcome.WelcomFragment;
import com.bellevik.driver.utils.CommonUtil;
import com.bellevik.driver.utils.config.Settings;
import com.bellevik.driver.work.UploadDriverLocation;
import com.bellevik.res_framework.widget.auth_menu.MenuUtil;
import com.jalvivik.aframework.base.AppStatusManager;
import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.base.CrashHandler;
import com.jalvivik.aframework.base.MyActivityManager;
import com.jalvivik.aframework.base.fragment.Titlebar;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.media.RemandUtil;
import com.jalvivik.aframework.util.media.SoundPoolUtil;
import com.jalvivik.aframework.vendor.amap.CFLocation;
import com.jalvivik.aframework.vendor.amc_hybrid.ex.JsBridgeMixer;
import com.jalvivik.aframework.vendor.amc_pay.service.IPayLogic;
import com.jalvivik.aframework.vendor.baidu.BaiduTtsSpeakUtil;
import com.jalvivik.aframework.vendor.msg.MessageCache;
import com.jalvivik.aframework.vendor.msg.MsgIdCreator;
import com.jalvivik.aframework.vendor.msg.WebSocketClientManager;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.VolleySingleton;
import com.jalvivik.aframework.vendor.network.state.NetBroadcastReceiver;
import com.jalvivik.aframework.widget.dialog.LoadingDialog;
import com.jalvivik.aframework.widget.dialog.LoadingMini;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared harness of the job tests: the app runs as on a phone, against the replacement server (stubs/server).
 * <ul>
 * <li>Process: Robolectric builds the real MyApplication for each test (TestMyApplication, the "Test" + application
 * class convention). Before its onCreate, {@link #freshProcess} starts the replacement server (once per JVM, on the
 * ports of baseConfig.properties) or resets it through its own {@code reset} action, stops what the previous
 * test's app left running (Volley queue, message socket, AMap location client) and resets the static state of the
 * app's singletons and of the libraries that keep some (EventBus, the AMap location SDK's last fix), so each test
 * starts like a fresh process on a fresh install; the manifest's permissions are granted (targetSdk 25).</li>
 * <li>Screens: {@link #launch()} starts the launcher activity (ActSplashScreen) from the manifest. The harness
 * plays the activity manager: each activity the app starts is built and resumed, the one below is paused and
 * stopped, finished ones are destroyed; singleTask activities get onNewIntent. Intents for other apps (dial,
 * navigation, installer) are kept in {@link #otherIntents}.</li>
 * <li>Time: {@link #waitUntil} idles the main looper in a loop while the app's own threads (Volley, the WebSocket
 * client, AMap) run for real against the server. While no Volley request is in flight the looper's fake clock
 * moves on {@link #clockSpeed} times faster than real time, so the app's timers (the splash's ~6 s, heartbeats)
 * pass quickly; it stands still while the app waits for a reply.</li>
 * <li>Actions: {@link #type}, {@link #tap}, {@link #tapText} act on the shown views of the top activity and its
 * dialogs (topmost window first); {@link #texts}, {@link #toast}, {@link #spoken} read what the driver sees and
 * hears; {@link #moveTo} puts the phone somewhere: its GPS fixes reach the real AMap location SDK through
 * Robolectric's LocationManager (the SDK's cached fix of an earlier test is cleared). Without it the SDK reports
 * error 13 (no cell or Wi-Fi data) about 3 s after each request.</li>
 * </ul>
 * A job test extends this class and drives the app from its start, e.g.
 * <pre>
 * launch();
 * waitUntil("the login page", () -&gt; fragment(LoginFragment.class) != null);
 * type(R.id.editAccount, "13800000001");
 * tap(R.id.btnLogin);
 * assertEquals("请输入密码", toast());
 * </pre>
 * or starts on the home screen with {@link #loginAs}; then acts through {@code server.control(...)} as dispatcher or
 * passenger, waits for what the driver sees or hears, and checks {@code server.store}. Worth knowing:
 * <ul>
 * <li>{@link #tap} and {@link #type} run only what is due at once; whatever needs the network or a timer comes
 * with {@link #waitUntil}, so wait for its visible result (a text, a fragment, a toast), never sleep.</li>
 * <li>{@link #toast} is the latest toast of this test; wait for a server's answer with
 * {@code waitUntil("...", () -> "text".equals(toast()))}. {@link #spoken} lists every prompt spoken through the
 * app's TextToSpeech.</li>
 * <li>Each test starts on a fresh install: no login cache, no preferences, the server's seed state.</li>
 * <li>Keep test classes on Robolectric's default config (shadows go in robolectric.properties, the screen is a
 * w360dp-h640dp phone there): another config is another sandbox, seconds to build and its own copy of the app's
 * classes. A code path that calls System.exit (exit on the splash, the hold screen) ends the test JVM.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /** The seed's password of every account. */
    protected static final String PASSWORD = "123456";
    /**
     * This is a system property because System properties are shared by every class loader of the
     * JVM, while each Robolectric sandbox loads its own copy of this class's statics.
     */
    private static final String SERVER_KEY = "bellevik.stubserver.stop";

    /** The replacement server of this test: live state in {@code server.store}, actions via {@code server.control}. */
    protected static StubServer server;
    private static Runnable stopServer;
    private static boolean appStarted;
    /** While {@link #killProcess} starts the app's new process: the server keeps its state. */
    private static boolean restoring;
    /** The status the app ended its process with (System.exit), or null while it runs. */
    protected static volatile Integer exitStatus;

    /** Fake milliseconds that pass per real millisecond while the app waits on timers only. */
    protected int clockSpeed = 20;
    /** Intents the app started for activities outside it, in order. */
    protected final List<Intent> otherIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Location position;
    /** The app moved its task to the back (moveTaskToBack): the top activity is stopped until the app comes back. */
    private boolean inBackground;

    /** Called by TestMyApplication before MyApplication.onCreate: the server is up and clean, the app's statics fresh. */
    static void freshProcess(Application app) {
        try {
            // The first process of a sandbox has nothing left over to reset; every later one
            // replaces what the previous test's app left in statics.
            if (appStarted) resetStatics(app);
            appStarted = true;
            // The server is started anew when this sandbox has none, or when the property holds
            // another sandbox's stop action (compared by identity). That other server is stopped
            // first so its ports are free.
            if (server == null || System.getProperties().get(SERVER_KEY) != stopServer) {
                // another Robolectric sandbox (another config) of this JVM may hold the ports
                Object other = System.getProperties().get(SERVER_KEY);
                if (other instanceof Runnable) ((Runnable) other).run();
                server = StubServer.start();
                stopServer = server::stop;
                System.getProperties().put(SERVER_KEY, stopServer);
            } else if (!restoring) {
                server.control("reset", Collections.emptyMap());
            }
            trapExit();
            // targetSdk 25: a phone grants every permission of the manifest at install
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e) {
            throw new IllegalStateException("cannot give the app a fresh process", e);
        }
    }

    /**
     * Running parts are stopped before their singletons are replaced, because afterwards the
     * references needed to close them are gone.
     */
    private static void resetStatics(Application app) throws ReflectiveOperationException, InterruptedException {
        // stop what the previous process left running: its socket closes without reconnecting, its queue and location end
        WebSocketClientManager socket = WebSocketClientManager.getInstance();
        // Reconnecting is switched off before the close, so closing does not start a new
        // connection.
        field(WebSocketClientManager.class, "canReconnect").set(socket, false);
        WebSocketClient client = (WebSocketClient) field(WebSocketClientManager.class, "client").get(socket);
        if (client != null) client.close();
        // Waits at most 100 × 10 ms = 1 s for CLOSED and then goes on regardless.
        for (int i = 0; client != null && i < 100 && client.getReadyState() != WebSocket.READYSTATE.CLOSED; i++) Thread.sleep(10);
        VolleySingleton.destroy(app);
        // The field is read directly so that getInstance does not build an instance only to
        // destroy it.
        if (field(CFLocation.class, "ourInstance").get(null) != null) CFLocation.getInstance().onDestory();
        setStatic(BaseApplication.class, "instance", app);
        // eager singletons: a new instance each
        for (Class<?> c : new Class<?>[]{BaseSettings.class, Settings.class, WebSocketClientManager.class, MessageCache.class,
                MsgIdCreator.class, JsBridgeMixer.class}) {
            // The constructors are private, hence setAccessible.
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(c, "ourInstance", constructor.newInstance());
        }
        // lazy singletons: made again on first use
        for (Class<?> c : new Class<?>[]{AppStatusManager.class, MyActivityManager.class, CrashHandler.class, LoadingMini.class,
                LoadingDialog.class, RemandUtil.class, SoundPoolUtil.class, TaskCenterCJC.class, TaskCenterCQPC.class,
                TravelOrderWeekRemind.class, UploadDriverLocation.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(CFLocation.class, "ourInstance", null);
        setStatic(BaiduTtsSpeakUtil.class, "ourInstance", null);
        // Clearing the default bus drops every subscriber registered by the previous process's
        // objects.
        setStatic(EventBus.class, "defaultInstance", null);
        // flags, timestamps and lists
        setStatic(RequestUtilV2.class, "enable", false);
        MyApplication.isRelogin = false;
        MyApplication.isStart = false;
        setStatic(CommonUtil.class, "lastClickTime", 0L);
        setStatic(MenuUtil.class, "sMenus", new ArrayList<>());
        NetBroadcastReceiver.mListeners = new ArrayList<>();
        setStatic(IPayLogic.class, "answerPaid", false);
        ShadowAMapLocation.district = null;
        // FileProvider keeps the roots it read, with the storage folder of the test that read them first
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // the AMap location SDK replays its last fix (amap-location.md, gotcha 3)
        setStatic(Class.forName("com.loc.g"), "j", null);
        setStatic(Class.forName("com.loc.g"), "k", 0L);
    }

    /** Where the app ends its process (System.exit) the JVM goes on: the app's call ends with this, and exitStatus is set. */
    private static final class ProcessExit extends SecurityException {
        private static final long serialVersionUID = 1L;
    }

    private static void trapExit() {
        // Each new process starts as running; a new manager is installed each time.
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything. Once a manager is installed, the
            // inherited checks would refuse most operations.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The exit is trapped when any frame belongs to com.jalvivik, or to com.bellevik
                // outside this class and its nested classes (the trap itself). Any other exit is
                // allowed.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    String c = e.getClassName();
                    if (c.startsWith("com.jalvivik.") || c.startsWith("com.bellevik.") && !c.startsWith(AppHarness.class.getName())) {
                        exitStatus = status;
                        throw new ProcessExit();
                    }
                }
            }
        });
    }

    /** Runs what the driver or the system did; where the app ends its process in it, the rest does not run. */
    private static void untilExit(Runnable action) {
        try {
            action.run();
        } catch (ProcessExit e) {
            // the process is gone
        }
    }

    /**
     * getDeclaredField finds only fields declared by c itself, never inherited ones, so name the
     * declaring class.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        field(c, name).set(null, value);
    }

    // ---------------------------------------------------------------- screens and time

    /** Taps the app's icon: starts the launcher activity of the manifest and lets it come up. */
    protected void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new AssertionError("the manifest names no launcher activity");
        start(intent);
        step();
    }

    /** Runs the app (main looper, its threads, timers) until {@code done} holds; fails after 30 s of real time. */
    protected void waitUntil(String what, BooleanSupplier done) {
        // The limit is 30 s of wall-clock time, however far the fake clock moves.
        long deadline = System.currentTimeMillis() + 30_000;
        long last = System.currentTimeMillis();
        while (true) {
            step();
            // The condition is tested after step, so work that is already due has run before it is
            // judged.
            if (done.getAsBoolean()) return;
            long now = System.currentTimeMillis();
            if (now > deadline) throw new AssertionError("waited 30 s for " + what + "; " + screen());
            // The fake clock stands still while a Volley request is open, so the app's timeouts
            // cannot fire before the real reply arrives.
            if (requestsInFlight() == 0) {
                // Real time since the last round is clamped to 1..50 ms, then scaled. For example,
                // 12 ms × 20 gives 240 ms of fake time; a 2 s stall still advances only 50 × 20 =
                // 1000 ms.
                long millis = Math.max(1, Math.min(50, now - last)) * clockSpeed;
                untilExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)));
            }
            last = now;
            try {
                // The short sleep leaves the app's own threads time to deliver their results to
                // the looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets everything that is due run: the main looper, then the activity manager's part, until both are quiet. */
    protected void step() {
        feedGps();
        // At most 20 rounds, so activities that keep starting one another end the step instead of
        // hanging it.
        for (int i = 0; i < 20; i++) {
            untilExit(() -> shadowOf(Looper.getMainLooper()).idle());
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // A move to the back is handled once: the top is paused and stopped, and inBackground
            // keeps this from repeating.
            if (!inBackground && top != null && shadowOf(top.get()).isTaskMovedToBack() && !top.get().isFinishing()) {
                inBackground = true;
                top.pause().stop();
            }
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                start(intent);
                // The looper is idled again first, so the new activity's posted work runs before
                // further starts are taken.
                continue;
            }
            // Returns once a round neither started nor closed an activity.
            if (!closeFinished()) return;
        }
    }

    private void start(Intent intent) {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An intent that does not resolve, or resolves into another package, is only recorded; no
        // activity is built for it.
        if (resolved == null || !RuntimeEnvironment.getApplication().getPackageName().equals(resolved.activityInfo.packageName)) {
            otherIntents.add(intent);
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Any start while in the background first brings the stopped top back, as tapping into the
        // app would.
        if (inBackground) {
            // the app comes to the front again
            inBackground = false;
            ReflectionHelpers.setField(shadowOf(top.get()), "isTaskMovedToBack", false);
            top.restart().resume();
        }
        for (ActivityController<? extends Activity> c : stack) {
            boolean same = c.get().getClass().getName().equals(info.name);
            // singleTask and singleInstance reuse an instance anywhere in the stack. singleTop, or
            // FLAG_ACTIVITY_SINGLE_TOP, reuses it only when it is the top.
            if (same && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || c == top && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                // The activities above are only finished here; closeFinished destroys them in the
                // next round.
                for (ActivityController<? extends Activity> above : stack.subList(stack.indexOf(c) + 1, stack.size())) above.get().finish();
                c.newIntent(intent);
                return;
            }
        }
        // Order as on a device: pause the old top, create and resume the new one, then stop the
        // old one.
        if (top != null) top.pause();
        try {
            stack.add(Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // A top that is already finishing is not stopped; closeFinished destroys it.
        if (top != null && !top.get().isFinishing()) top.stop();
    }

    /** Destroys finished activities; the one that comes to the top again is restarted. Returns whether any closed. */
    private boolean closeFinished() {
        boolean closed = false;
        // Iterates over a copy because finished controllers are removed during the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            boolean wasTop = c == stack.get(stack.size() - 1);
            stack.remove(c);
            c.close();
            closed = true;
            // Only the removal of the top brings the next one back; one finished below the top
            // simply goes.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        return closed;
    }

    /**
     * From now on the phone's GPS reports this WGS-84 position, once a second of fake time while the AMap location
     * SDK listens (it drops fixes in the first ~2 s after boot). Inside China the app receives it in GCJ-02, some
     * hundred metres off: compare with a tolerance.
     */
    protected void moveTo(double lat, double lng) {
        position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(lat);
        position.setLongitude(lng);
        position.setAccuracy(5);
        step();
    }

    private void feedGps() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        long now = SystemClock.elapsedRealtime();
        if (position == null || shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()
                || now - position.getElapsedRealtimeNanos() / 1_000_000 < 1000) return;
        position.setTime(System.currentTimeMillis());
        position.setElapsedRealtimeNanos(now * 1_000_000);
        // A copy is sent, so stamping the next fix cannot change a Location the SDK still holds.
        shadowOf(lm).simulateLocation(new Location(position));
    }

    /** The app's Volley requests not yet answered and handled (none once a logout's reply has dropped the queue). */
    protected static int requestsInFlight() {
        try {
            Object volley = field(VolleySingleton.class, "volleySingleton").get(null);
            if (volley == null) return 0;
            Object queue = field(VolleySingleton.class, "mRequestQueue").get(volley);
            Collection<?> current = (Collection<?>) field(RequestQueue.class, "mCurrentRequests").get(queue);
            // Volley's own threads add and remove requests while synchronized on this set, so its
            // size is read under the same lock.
            synchronized (current) {
                return current.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- what the driver sees

    /** The activity on top, or null before launch / after the last one finished. */
    protected Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The fragments on screen in the top activity, each followed by its children on screen. */
    protected List<Fragment> fragments() {
        List<Fragment> shown = new ArrayList<>();
        if (activity() instanceof FragmentActivity) addShown(((FragmentActivity) activity()).getSupportFragmentManager().getFragments(), shown);
        return shown;
    }

    private static void addShown(List<Fragment> fragments, List<Fragment> shown) {
        for (Fragment f : fragments) {
            // The fragment list may hold null entries. A child is listed only when its parent is
            // shown.
            if (f != null && f.isVisible() && onScreen(f.getView())) {
                shown.add(f);
                addShown(f.getChildFragmentManager().getFragments(), shown);
            }
        }
    }

    /** The fragment of this type on screen in the top activity, or null. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : fragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The windows of the top activity (its own, then dialogs and pop-ups over it), topmost first. */
    protected List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && activity() != null && (root == activity().getWindow().getDecorView() || activityOf(root) == activity())) {
                // Windows are registered oldest first; inserting at 0 puts the topmost first.
                // Dialogs and pop-ups count when their context unwraps to the top activity.
                windows.add(0, root);
            }
        }
        return windows;
    }

    private static Activity activityOf(View root) {
        Object context = root.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown views of {@link #windows()}, topmost window first, each before its children. */
    protected List<View> views() {
        List<View> views = new ArrayList<>();
        for (View window : windows()) addViews(window, views);
        return views;
    }

    private static void addViews(View view, List<View> views) {
        // A view that is not VISIBLE is skipped with its whole subtree. Being on screen is checked
        // separately with onScreen.
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) addViews(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /** Whether some of the view is inside the screen (not on a page of a pager beside it, not scrolled away). */
    private static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The texts on screen, topmost window first: each text view's text, or its hint while empty. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : views()) {
            if (!(view instanceof TextView) || !onScreen(view)) continue;
            TextView text = (TextView) view;
            // An empty text falls back to the hint; when both are empty, nothing is listed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        return texts;
    }

    /** The shown view with this id, topmost window first and on screen first; fails if there is none. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View found = null;
        for (View view : views()) {
            if (view.getId() != id) continue;
            if (onScreen(view)) return (T) view;
            // A shown view scrolled off screen is returned only when no view with this id is on
            // screen, and then the first one found.
            if (found == null) found = view;
        }
        if (found == null) throw new AssertionError("no shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + "; " + screen());
        return (T) found;
    }

    /** The drawable resource that the shown image view with this id shows. */
    protected int icon(int id) {
        return shadowOf(this.<ImageView>view(id).getDrawable()).getCreatedFromResId();
    }

    /** Types into the field with this id, as the keyboard would: the field's text becomes {@code text}. */
    protected void type(int id, String text) {
        EditText field = view(id);
        // Focus comes first, so focus listeners run before the text watchers fire on setText. A
        // view that is not an EditText fails the cast.
        field.requestFocus();
        field.setText(text);
        step();
    }

    /** Taps the view with this id. */
    protected void tap(int id) {
        tap(view(id));
    }

    /** Taps the view on screen that shows exactly this text (a button or list item without an id). */
    protected void tapText(String text) {
        for (View view : views()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && onScreen(view)) {
                tap(view);
                return;
            }
        }
        throw new AssertionError("no text \"" + text + "\" on screen; " + screen());
    }

    protected void tap(View view) {
        // a driver's taps are more than the app's 500 ms double-tap guard (and xUtils' 300 ms one of @Event) apart
        try {
            // Taps may come in the same fake millisecond, so both double-tap guards are cleared
            // before each one.
            setStatic(CommonUtil.class, "lastClickTime", 0L);
            setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        View clickable = view;
        while (!clickable.hasOnClickListeners() && !clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (!clickable.isEnabled()) throw new AssertionError("tapped a disabled view; " + screen());
        if (clickable instanceof AdapterView && clickable != view) {
            // a row of a list: the list hands the tapped item to its listener
            AdapterView<?> list = (AdapterView<?>) clickable;
            View row = view;
            while (row.getParent() != list) row = (View) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            clickable.performClick();
        }
        step();
    }

    /** The text of the latest toast, or null. */
    protected String toast() {
        // This stays the last toast until another one appears, even one from an earlier step.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every prompt the app has spoken, in order. */
    protected List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Only the most recently created TextToSpeech is read.
        return tts == null ? Collections.emptyList() : shadowOf(tts).getSpokenTextList();
    }

    /** The top activity, its shown fragments, the texts on screen and the latest toast, for messages. */
    protected String screen() {
        List<String> names = new ArrayList<>();
        for (Fragment f : fragments()) names.add(f.getClass().getSimpleName());
        return (activity() == null ? "no activity" : activity().getClass().getSimpleName()) + " " + names + " texts " + texts()
                + " toast " + toast();
    }

    // ---------------------------------------------------------------- the common way in

    /**
     * Launches the app, logs in through the login form with the seed password and waits for the home screen as a driver
     * sees it loaded: its spinner gone, so the task tab's loads are answered.
     */
    protected void loginAs(String account) {
        loginAs(account, false);
    }

    /** The same, with the auto-login box ticked or not. */
    protected void loginAs(String account, boolean autoLogin) {
        launch();
        waitUntil("the login page", () -> fragment(LoginFragment.class) != null);
        type(R.id.editAccount, account);
        type(R.id.editPassword, PASSWORD);
        if (autoLogin) tap(R.id.checkAuto);
        tap(R.id.btnLogin);
        waitUntil("the home screen", () -> fragment(MainFragment.class) != null);
        waitUntil("the home screen's loads", () -> {
            WelcomFragment home = fragment(WelcomFragment.class);
            return home != null && home.getView().findViewById(R.id.progress_container).getVisibility() == View.GONE;
        });
    }

    /** A dispatcher's or passenger's action on the server (its control action) with these form fields; its reply. */
    protected static JSONObject control(String action, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Arguments are taken as key-value pairs: an odd count fails, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return server.control(action, params);
    }

    /** Presses the phone's back key: the topmost dialog of the top activity gets it, else the activity. */
    protected void pressBack() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog gets the key only when it is showing and belongs to the top activity. The
        // target is fixed once, so down and up go to the same place.
        boolean toDialog = dialog != null && dialog.isShowing() && activityOf(dialog.getWindow().getDecorView()) == activity();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            untilExit(() -> {
                if (toDialog) dialog.dispatchKeyEvent(key);
                else activity().dispatchKeyEvent(key);
            });
        }
        step();
    }

    /**
     * Taps the user icon of the home screen's title bar; the drawer slides open with the frames a phone's display
     * would draw (computeScroll).
     */
    protected void openDrawer() {
        // Child 0 of the title bar is the user icon.
        tap(this.<Titlebar>view(R.id.base_titlebar).getChildAt(0));
        DrawerLayout drawer = view(R.id.drawer_layout);
        waitUntil("the open drawer", () -> {
            // Without a display drawing frames, the drawer's scroller is advanced by hand on every
            // round.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    /**
     * The system kills the app's process: the next one starts with the app's statics fresh, its preferences and files
     * kept and the server as it was; nothing of the old process runs on (no onDestroy, no pending message). Then
     * {@link #launch()} is the next tap on the icon, or {@link #restore} the system's return to a screen.
     */
    protected void killProcess() {
        Application app = RuntimeEnvironment.getApplication();
        stack.clear();
        inBackground = false;
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        // The old process's lifecycle callbacks are removed, so the new onCreate does not register
        // a second set.
        ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks").clear();
        // onCreate runs freshProcess again, which resets the statics. restoring keeps the server's
        // state, and finally clears the flag even when onCreate throws.
        restoring = true;
        try {
            app.onCreate();
        } finally {
            restoring = false;
        }
    }

    /** The system recreates the top activity, as when the phone turns: a new instance gets the old one's saved state. */
    protected void recreate() {
        stack.get(stack.size() - 1).recreate();
        step();
    }

    /** After {@link #killProcess}: the system brings back this screen of the killed process (the new one runs no splash first). */
    protected void restore(Class<? extends Activity> screen) {
        // The activity is built directly from its class, without the launcher intent.
        start(new Intent(RuntimeEnvironment.getApplication(), screen));
        step();
    }
}
