/*
 * Runs MainActivity against the StandInServer to check the startup greeting that comes from the
 * remote config entry feed.greeting. greeting appends that entry to the server's stored config
 * before the activity is built. shownGreeting waits for the dialog and checks that no tab is
 * selected while it is up. One test follows a forced upgrade through the APK download to the
 * installer intent. The other adds a version redirect to a second server and checks that its
 * config replaces the first before the app opens its first tab.
 */
package com.welravio.app.digitalcity.api;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote config's greeting (feed.greeting), its forced upgrade with the APK download, and redirects. */
public class UpdateCheckerTest extends AppTest {

    /**
     * Must run before the activity is built, since the app reads the stored config only when it
     * starts. upgradeUrl is written with a {base} placeholder rather than a full address.
     */
    private static void greeting(StandInServer s, boolean force) {
        JsonObject params = new JsonObject();
        params.addProperty("forceUpgrade", force);
        params.addProperty("title", "发现新版本");
        params.addProperty("message", "2.0版已发布");
        params.addProperty("upgradeUrl", "{base}/account/app.apk");
        JsonObject item = new JsonObject();
        item.addProperty("id", "feed.greeting");
        item.add("params", params);
        s.store.getAsJsonObject("config").getAsJsonObject("base").getAsJsonArray("services").add(item);
    }

    private static AlertDialog shownGreeting(MainActivity activity) throws Exception {
        // The config arrives asynchronously, so the dialog is polled for rather than expected at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0版已发布", shadowOf(dialog).getMessage().toString());
        assertEquals("the greeting holds the start", -1, activity.getCurrentTab());
        return dialog;
    }

    @Test
    public void forcedUpgradeDownloadsTheApkAndOpensTheInstaller() throws Exception {
        greeting(server, true);
        // External storage is reported as mounted before startup; the downloaded file is then read
        // back from the path in the install intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownGreeting(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download finishes off the test thread, so the test polls for the started activity.
        // The installer intent points at the saved file, whose length must be 8192 bytes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(8192, new File(install.getData().getPath()).length());
        // A forced upgrade also finishes the main activity, so the app cannot be used without
        // upgrading.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redirectForThisVersionIsFollowedAndAfterItsGreetingTheAppStarts() throws Exception {
        // The second server holds the greeting, and the first server's config only redirects
        // version 1.0 to it.
        StandInServer other = StandInServer.start();
        greeting(other, false);
        JsonObject rule = new JsonObject();
        JsonArray numbers = new JsonArray();
        numbers.add("1.0");
        rule.add("numbers", numbers);
        rule.addProperty("configUrl", other.configUrl());
        // The rule goes into the first server's redirect versions, so the app, running as version
        // 1.0, fetches the second server's config.
        server.store.getAsJsonObject("config").getAsJsonObject("redirect").getAsJsonArray("versions").add(rule);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownGreeting(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the greeting is confirmed, ServiceConfig holds the second server's index, so its
        // api URL points at that server.
        assertEquals(other.base() + "/api", ServiceConfig.getInstance().getUrl("feed.pre.api.url"));
        // A greeting that does not force an upgrade lets startup continue to tab 0 after it is
        // dismissed.
        waitFor(() -> activity.getCurrentTab() == 0);
        other.stop();
    }
}
