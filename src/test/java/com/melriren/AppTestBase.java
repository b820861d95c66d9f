package com.melriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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

import com.melriren.standin.server.StandInServer;
import com.melriren.standin.shadows.ShadowClientSessMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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

    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "123456";

    protected StandInServer server;
    protected Application app;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT, StandInServer.DEFAULT_HTTP_PORT);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cfg", 0).edit()
                .putString("ip", "127.0.0.1")
                .putString("port", String.valueOf(StandInServer.DEFAULT_PORT))
                .putString("source_visit_url", "http://127.0.0.1:8888/mobilestart.jspx")
                .commit();
        setWifi(true);
    }

    /** The device's Wi-Fi: connected, or no network at all. */
    protected void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    @After
    public void stopServer() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        ShadowClientSessMgr.reset();
        server.close();
    }

    /** Saves an account as a finished login leaves it (the login and the user), so that the app starts logged in. */
    protected void saveAccount(String user, String password) {
        app.getSharedPreferences("USERINFO_MODULE", 0).edit()
                .putString("user", user).putString("password", password).commit();
        app.getSharedPreferences("data", 0).edit()
                .putLong("userId", server.userId(user)).putString("strUserName", user)
                .putString("strPassword", password).putString("nickName", server.nickName(server.userId(user)))
                .commit();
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
        return controller.setup().get();
    }

    /** Closes the activities still open, newest first, as the system does (their onDestroy runs). */
    protected void destroyActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper and the app's services until the condition holds; fails after 15 s. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Lets queued work and server answers settle, for checks that something did not happen. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("settling", () -> System.currentTimeMillis() >= end);
    }

    /** Starts, stops and restarts the services the app asked for, as the system does. */
    private void runServices() {
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(stopped.getComponent());
            if (running != null) {
                running.destroy();
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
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
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a service of this class runs. */
    protected boolean isRunning(Class<? extends Service> type) {
        return services.containsKey(new ComponentName(app, type));
    }

    /** Waits for the app to start an activity of this class, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return launch(type, found[0]);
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected static void assertScreen(Class<? extends Activity> expected, Activity actual) {
        assertEquals(expected, actual.getClass());
    }
}
