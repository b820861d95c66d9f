/*
 * Base class for the app's Robolectric tests. Before each test a fresh StandInServer is started
 * and the cfg preferences point the app at it. Activities are built through launch, next and
 * start, which record their controllers. waitUntil is the one loop that advances the main looper
 * and the recorded services until a condition holds. After each test, screens and services are
 * torn down, threads left in NetworkConnectionSevice are interrupted, and every static the app
 * keeps is reset.
 */
package com.melriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.receivers.DownloadCompleteReceiver;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.child.room.CreateMeetingActivity;
import com.melriren.mobile.edusch.ui.child.room.MeetingRoomActivity;
import com.melriren.mobile.edusch.ui.contacts.CompanyFragement;
import com.melriren.mobile.edusch.ui.contacts.FriendsFragement;
import com.melriren.mobile.edusch.ui.login.LoginActivity;
import com.melriren.mobile.edusch.ui.meeting.BaseFragmentActivity;
import com.melriren.standin.server.StandInServer;
import com.melriren.standin.shadows.ShadowClientSessMgr;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the system would: the stand-in server on 127.0.0.1, the cfg settings pointing at it,
 * the main looper and the services the app starts driven until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * startMain and startAtMeTab log in with this pair.
     */
    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "123456";

    protected StandInServer server;
    protected Application app;
    /**
     * Running services by component, so a repeated start reaches the instance already running, as
     * on a device.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Every activity built through start, oldest first; close, returnTo, backTo and destroy look
     * them up here.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The ports are fixed constants, so stopServer has to close this server before the next
        // test can open them again.
        server = StandInServer.start(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT);
        app = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the settings are written before any screen reads them.
        app.getSharedPreferences("cfg", 0).edit()
                .putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(StandInServer.DEFAULT_PORT))
                .putString("source_visit_url", "http://127.0.0.1:8888/mobilestart.jspx")
                .commit();
        // Connected by default; a test can switch it off later.
        setWifi(true);
    }

    /** The device's Wi-Fi: connected, or no network at all. */
    protected void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is written straight into the info object so that getTypeName reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // No active network clears the known ones, so the Wi-Fi and the (idle) mobile radio come after it.
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    @After
    public void stopServer() {
        // Screens go first, so their onDestroy still finds the services and the server running.
        destroyActivities();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // The process ends with the test: the reconnect loop of a destroyed NetworkConnectionSevice must not
        // wake up in the next test and connect again.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A thread counts as the service's if any of its frames lies in that class; one
                // match is enough, hence the break.
                if (frame.getClassName().startsWith(NetworkConnectionSevice.class.getName())) {
                    thread.interrupt();
                    try {
                        // Waits up to a second for it to leave its loop; a thread still running
                        // after that is left as it is.
                        thread.join(1000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    break;
                }
            }
        }
        ShadowClientSessMgr.reset();
        server.close();
        // Robolectric keeps static state between tests, but each test is a new process of the app: the screens
        // left open stay subscribed to the EventBus, and the app's state (its user, which MainActivity saves as
        // the account, its rooms, its meeting) goes back to what EMeetingApplication declares.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Every static, non-final field of EMeetingApplication goes back to its type's default:
        // null for objects, false for boolean, (byte) 0 for byte and a boxed 0 otherwise.
        for (Field field : EMeetingApplication.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                Class<?> type = field.getType();
                ReflectionHelpers.setStaticField(field, !type.isPrimitive() ? null
                        : type == boolean.class ? Boolean.FALSE : type == byte.class ? (Object) (byte) 0 : (Object) 0);
            }
        }
        // The few fields whose declared start value is not the default are then set explicitly;
        // these values have to match EMeetingApplication's own initializers.
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "ulCurNetState", 1L);
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "brocastStatus", 2);
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "ucMeetingMode", CONSTANTS.MODE_FREE);
        // and so do the screens' static fields, as their classes declare them
        CONSTANTS.ISMEETING = false;
        BaseFragmentActivity.selected.clear();
        CreateMeetingActivity.selected.clear();
        MeetingRoomActivity.selected.clear();
        ReflectionHelpers.setStaticField(BaseFragmentActivity.class, "isAccepted", false);
        CompanyFragement.isRefresh = false;
        FriendsFragement.isRefresh = false;
        LoginActivity.logedin = false;
        LoginActivity.logOutError = 0;
        MeetingActivity.isCameraOpen = false;
        MeetingActivity.fragmentFlag = 2;
        DownloadCompleteReceiver.downId = 0;
    }

    /** Saves an account as a finished login leaves it (the login and the user), so that the app starts logged in. */
    protected void saveAccount(String user, String password) {
        // Two preference files are written, the login screen's and the app's user data; the id and
        // nickname come from the server, so they match what it will send on login.
        app.getSharedPreferences("USERINFO_MODULE", 0).edit()
                .putString("user", user).putString("password", password).commit();
        app.getSharedPreferences("data", 0).edit()
                .putLong("userId", server.userId(user)).putString("strUserName", user)
                .putString("strPassword", password).putString("nickName", server.nickName(server.userId(user)))
                .commit();
    }

    /**
     * Starts the app with this account saved and waits until the server has logged it in and the app
     * holds the user the server sent.
     */
    protected MainActivity startLoggedIn(String user, String password) {
        saveAccount(user, password);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        // Both must hold: the server sees the user online, and the app has received a user with a
        // non-zero status.
        waitUntil("the login of " + user, () -> server.isOnline(server.userId(user))
                && EMeetingApplication.getUserInfo().getUcStatus() != 0);
        return main;
    }

    /**
     * Starts the app logged in as USER and waits until the main screen is connected: the link's
     * "connecting" banner after the login has come and gone (its end reloads the tabs once).
     */
    protected com.melriren.mobile.edusch.ui.MainActivity startMain() {
        // A small state machine over the network_state broadcasts: a flag of 2 moves it to 1 from
        // any state, a flag of 1 moves 1 to 2, and anything else leaves it. Flags 1, 2, 1 give 0,
        // 1, 2, while a later 2 drops it back to 1.
        final int[] state = {0};
        // Registered before the launch so that no broadcast of the login is missed; it is never
        // unregistered and lives until the test ends.
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int flag = intent.getIntExtra("flag", 0);
                state[0] = flag == 2 ? 1 : flag == 1 && state[0] == 1 ? 2 : state[0];
            }
        }, new android.content.IntentFilter("com.hinew.kemi.network_state"));
        saveAccount(USER, PASSWORD);
        launch(com.melriren.mobile.edusch.ui.SplashActivity.class);
        com.melriren.mobile.edusch.ui.MainActivity main = next(com.melriren.mobile.edusch.ui.MainActivity.class);
        waitUntil("connected after the login", () -> state[0] == 2);
        return main;
    }

    /** Starts an activity as the launcher would. */
    protected <T extends Activity> T launch(Class<T> type) {
        return start(Robolectric.buildActivity(type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(Robolectric.buildActivity(type, intent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        activities.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the activity returned is in
        // the foreground.
        return controller.setup().get();
    }

    /** Closes an activity as the system does once it has gone: pause, stop, destroy. */
    protected void close(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                // Only controllers recorded by start are found; any other activity is silently
                // ignored.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Comes back to an activity after the one it started has finished, as the system does: the
     * activity is paused and stopped (it was covered), then restarted, given the result, resumed.
     */
    protected void returnTo(Activity activity) {
        // A null finished activity skips the result step, so the -1 request code is never
        // delivered.
        returnTo(activity, -1, null);
    }

    /** The same, handing it the result of the activity it started with this request code. */
    protected void returnTo(Activity activity, int requestCode, Activity finished) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                // restart and start bring it back from stopped as the platform does, and the
                // result is delivered before resume, in the platform's order.
                controller.pause().stop().restart().start();
                if (finished != null) {
                    // The activity that produced the result must already have called finish.
                    assertTrue(finished.isFinishing());
                    shadowOf(activity).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                controller.resume();
                return;
            }
        }
        fail("not started by the test: " + activity);
    }

    /** Destroys the activities that have finished, as the system does after finish(). */
    protected void destroyFinished() {
        destroy(true);
    }

    /**
     * Destroys the activities started so far, newest first, as the system does when the task goes,
     * so that a test leaves no screen (and no meeting state) behind for the next one.
     */
    protected void destroyActivities() {
        destroy(false);
    }

    private void destroy(boolean onlyFinishing) {
        // Newest first, so screens on top close before those beneath; already destroyed ones are
        // skipped, so calling this twice is harmless.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isDestroyed() || (onlyFinishing && !controller.get().isFinishing())) {
                continue;
            }
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that cannot close cleanly does not stop the others
            }
        }
        // Runs what the destroy callbacks posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the app's services until the condition holds; fails after 15 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // Real time, since the server and the service threads run on their own: the loop polls
        // every 20 ms for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idle before and after the services: a started service may post to the main looper,
            // and main-looper work may start or stop more services.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked on the test thread after both idles, so it sees work the
            // services posted in this round.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the dialogs that the app opened while it loads (the contacts tab's refresh dialog, a loading dialog)
     * have closed, as a user waits before tapping what they cover.
     */
    protected void waitUntilDialogsClose() {
        waitUntil("the dialogs to close", () -> {
            // Any dialog still showing keeps the wait going; dialogs that were shown and then
            // dismissed do not.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Taps a button of a dialog; its listener, and the dialog's closing, run on the main looper. */
    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets queued work and server answers settle, for checks that something did not happen. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Goes through waitUntil, so the looper and services keep running during the pause instead
        // of a plain sleep.
        waitUntil("settling", () -> System.currentTimeMillis() >= end);
    }

    /** Starts, stops and restarts the services the app asked for, as the system does. */
    private void runServices() {
        Intent stopped;
        // Stops are handled before starts, so a stop followed by a start in one pass ends with a
        // freshly created instance.
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(stopped.getComponent());
            if (running != null) {
                running.destroy();
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // A start for a running component only delivers another command, as on a device; the
            // flags 0 and start id 1 are passed every time.
            ServiceController<? extends Service> running = services.get(started.getComponent());
            if (running == null) {
                running = buildService(started);
                running.create();
                services.put(started.getComponent(), running);
            }
            running.withIntent(started).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> buildService(Intent intent) {
        try {
            // The class is resolved from the intent's component name; an unknown name fails the
            // test as an AssertionError.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a service of this class runs. */
    protected boolean isRunning(Class<? extends Service> type) {
        // Only services created here and not yet destroyed count.
        return services.containsKey(new ComponentName(app, type));
    }

    /** Waits for the app to start an activity of this class, then starts it as the system would. */
    protected <T extends Activity> T next(Class<T> type) {
        return launch(type, started(type));
    }

    /** Waits for the app to start an activity of this class and gives its intent, without starting it. */
    protected Intent started(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent;
            // Started intents for other activities are consumed while searching, so a later
            // started call for those will not find them.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts logged in as USER and opens the Me tab. */
    protected MainActivity startAtMeTab() {
        MainActivity main = startLoggedIn(USER, PASSWORD);
        view(main, R.id.id_tab_bottom_me).performClick();
        // findViewById returns null until the tab's layout has been added to the window.
        waitUntil("the Me tab", () -> main.findViewById(R.id.meLayout) != null);
        return main;
    }

    /** Brings an earlier screen to the front again, as when the screens above it close: pause and resume. */
    protected void backTo(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                controller.pause().resume();
                return;
            }
        }
        fail("not started by the test: " + activity);
    }

    /** Waits until the list shows a row with this text, then clicks that row as a tap would. */
    protected void clickRow(android.widget.AbsListView list, String text) {
        // Waits for the text anywhere in the list, then finds the row holding it.
        waitUntil(text, () -> textView(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (textView(row, text) != null) {
                // The child index plus the first visible position gives the adapter position; only
                // rows currently laid out can be found.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** Touches a letter index bar (com.melriren.ui.SideBar: A to Z, then #) at this letter. */
    protected static void touchSideBar(View sideBar, char letter) {
        // The bar is split into 27 equal slots, A at 0 to Z at 25 and # at 26, and the touch lands
        // mid-slot: C is at height × 2.5 / 27.
        int index = letter == '#' ? 26 : letter - 'A';
        sideBar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                5, sideBar.getHeight() * (index + 0.5f) / 27, 0));
    }

    /** The first TextView under root that shows exactly this text, or null. */
    protected static TextView textView(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches on its
        // characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = textView(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of every TextView shown in the activity's window, for finding what the screen says. */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    protected static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collectText(root, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // Hidden and gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text goes on its own line, in depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        // A missing view fails with its resource entry name in the message.
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    /** The body of a GET of this URL, as a browser or the system's download manager would fetch it. */
    protected static byte[] httpGet(String url) throws IOException {
        // Connects directly, outside the looper, as an outside client of the server's HTTP port
        // would.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } finally {
            // The connection is closed even when reading fails.
            conn.disconnect();
        }
    }

    protected static void assertScreen(Class<? extends Activity> expected, Activity actual) {
        assertEquals(expected, actual.getClass());
    }
}
