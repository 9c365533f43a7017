/*
 * Common Robolectric base for every screen test. Before each test it points PreferenceUtils at the
 * new application, starts a StandInServer on a free port, and sets both AppGlobals.sharedString
 * and ServiceConfig to its config URL. After each test it stops the server and drains the main
 * looper. Volley replies arrive on other threads and are posted to the main looper, which
 * Robolectric runs only when it is idled. That is why every subclass waits for asynchronous
 * results through waitFor.
 */
package com.welravio.app.digitalcity;

import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend on a free port and points the app's config setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced for each test. MainActivityTest swaps in a restarted server, and stopServer stops
     * whichever server this field holds at the end.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // PreferenceUtils keeps the first application's preferences in a static; each test has a new application.
        Field instance = PreferenceUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object passed to set is null.
        instance.set(null, null);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        server = StandInServer.start();
        AppGlobals.sharedString = server.configUrl();
        ServiceConfig.getInstance().setBaseUrl(AppGlobals.sharedString);
    }

    /** Loads the remote config from the stand-in through the app's own ServiceConfig. */
    protected void loadConfig() throws InterruptedException {
        boolean[] done = {false};
        // Both the success and the error callback end the wait, so a config that fails to load
        // does not stop the test here.
        ServiceConfig.getInstance().load(Volley.newRequestQueue(RuntimeEnvironment.getApplication()), result -> done[0] = true, error -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // Requests cut off by the stop answer on the main looper now, not at the next test's start.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, idling the main looper before each check so that
        // posted callbacks run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // One last check after the deadline; the test fails with "timed out" if the condition
        // still does not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
