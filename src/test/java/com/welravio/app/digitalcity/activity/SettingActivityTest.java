/*
 * Drives the settings screen under Robolectric. It opens the activity, taps its rows, answers its
 * confirm dialogs and reads the next started screen. It then checks stored preferences, the flag
 * that blocks images on mobile data, push state, the cache directory and login state. The helpers
 * share the activity and controller fields, so open() must run before tap() or next(), and each
 * later open() replaces both with a fresh screen. prefs(), click(), loggedIn(), waitFor() and the
 * local server come from AccountTest.
 */
package com.welravio.app.digitalcity.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AccountTest {
    /**
     * Set by open() and used by tap(), next() and every assertion on views; it always points at
     * the most recently opened screen.
     */
    private SettingActivity activity;
    /**
     * Kept so a test can pause and resume the same screen and check that it shows the saved
     * switches again.
     */
    private ActivityController<SettingActivity> controller;

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, so the switches already
        // show the stored preferences when this returns.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Taps a row; ButterKnife's listener takes the next tap only once the main looper has run. */
    private void tap(int id) {
        click(activity, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the latest confirm dialog; its buttons act through the main looper. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next(Class<?> screen) {
        // Takes the intent off Robolectric's queue, so each call checks one start in order; if
        // nothing was started, the null intent fails the test here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void switchesAreKeptAndPushIsStoppedAndResumed() throws Exception {
        open();
        assertFalse(activity.findViewById(R.id.setting_wifi_bt).isSelected());
        tap(R.id.setting_wifi_bt);
        assertTrue(prefs().getBoolean("preference_setting_wifi"));
        // A stored true for this key clears mobileDataBlocked, so a selected Wi-Fi switch means
        // images may load on mobile data.
        assertFalse(ScreenUtils.mobileDataBlocked);
        // Back from another screen, the switch shows what was chosen.
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.setting_wifi_bt).isSelected());
        tap(R.id.setting_push_message_bt);
        assertTrue(prefs().getBoolean("preference_setting_push"));
        // Selecting the push switch stores true and stops push; a second tap stores false and
        // resumes it.
        assertTrue(JPushInterface.isPushStopped(activity));
        tap(R.id.setting_push_message_bt);
        assertFalse(prefs().getBoolean("preference_setting_push"));
        assertFalse(JPushInterface.isPushStopped(activity));
        // A new screen reads the stored choices: Wi-Fi stays selected and push is deselected after
        // its two taps.
        open();
        assertTrue(activity.findViewById(R.id.setting_wifi_bt).isSelected());
        assertFalse(activity.findViewById(R.id.setting_push_message_bt).isSelected());
    }

    /** An image view that loads before its first layout, as a wrap_content one does. */
    private static NetworkImageView image() {
        NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Test
    public void startSetsTheImageSwitchAndImagesOnMobileDataWaitWhileItIsOff() throws Exception {
        // Running the application's onCreate again re-reads the preference; with no stored choice
        // the flag starts true.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ScreenUtils.mobileDataBlocked);
        AtomicInteger fetched = new AtomicInteger();
        // Counts every request under this path and answers 404 with no body, so only the number of
        // fetches matters.
        server.handle("/counted/", ex -> {
            fetched.incrementAndGet();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        // Views such as the menu icons hand their URL to the app's image loader directly.
        NetworkImageView view = image();
        view.setDefaultImageResId(R.drawable.ic_launcher);
        view.setImageUrl(server.base() + "/counted/a.png", MyApplication.getInstance().getImageLoader());
        // While blocked, the view keeps its default drawable, and the count shows no request was
        // sent.
        assertEquals(R.drawable.ic_launcher, shadowOf(view.getDrawable()).getCreatedFromResId());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi as the active network, ImageUtils.loadImage is allowed to fetch b.png.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ImageUtils.loadImage(image(), server.base() + "/counted/b.png");
        waitFor(() -> fetched.get() > 0);
        // The extra wait gives a late request for a.png time to arrive, so a count of exactly 1
        // proves the blocked view stayed quiet.
        Thread.sleep(300);
        assertEquals("only the image asked for on Wi-Fi is fetched", 1, fetched.get());
        prefs().putBoolean("preference_setting_wifi", true);
        // Re-running onCreate with the stored true clears the flag without reopening any screen.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(ScreenUtils.mobileDataBlocked);
        // The view blocked before fetches its image once it is asked for the same URL again.
        view.setImageUrl(server.base() + "/counted/a.png", MyApplication.getInstance().getImageLoader());
        waitFor(() -> fetched.get() == 2);
    }

    @Test
    public void clearCacheShowsItsSizeAndEmptiesTheCacheAfterTheConfirm() throws Exception {
        // Puts a 2048-byte entry in the cache so the size label shows a kilobyte figure before
        // clearing.
        File json = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley_json");
        json.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(json, "entry"))) {
            out.write(new byte[2048]);
        }
        open();
        TextView size = (TextView) activity.findViewById(R.id.setting_clean_cache_bt);
        assertTrue(size.getText().toString().endsWith(" KB"));
        tap(R.id.setting_clean_cache_ll);
        answer(AlertDialog.BUTTON_POSITIVE);
        // After the confirm, the label matches a zero size and the directory is left empty but
        // still present.
        assertEquals(AppUtils.formatFileSize(0), size.getText().toString());
        assertEquals(0, json.listFiles().length);
    }

    @Test
    public void rowsOpenFeedbackAboutAndPoliciesAndLogoutNeedsTheConfirm() throws Exception {
        open();
        // The logout row stays hidden while no one is logged in.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_login_out).getVisibility());
        loggedIn("token-1001");
        // Reopened after login so the screen reads the new login state and shows the logout row.
        open();
        tap(R.id.setting_feedback_ll);
        next(FeedBackActivity.class);
        tap(R.id.setting_about_ll);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        assertEquals("版本：V1.0", ((TextView) about.findViewById(R.id.id_about_author)).getText().toString());
        tap(R.id.tv_celue);
        // The two policy rows open the same web screen and differ only in the type extra: 1 for
        // one row, 2 for the other.
        assertEquals(1, next(WebActivity.class).getIntExtra("type", 0));
        tap(R.id.tv_fuwu);
        assertEquals(2, next(WebActivity.class).getIntExtra("type", 0));
        tap(R.id.tv_login_out);
        // The negative button leaves the login untouched; only the positive one below clears it
        // and finishes the screen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("preference_key_is_login"));
        tap(R.id.tv_login_out);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("preference_key_is_login"));
        assertTrue(activity.isFinishing());
    }
}
