/*
 * Covers the shake game and the scan result. Opening the game page in WebViewActivity without a
 * login sends the user to LoginActivity, and cancelling that closes the page. Once logged in, the
 * page gets a show() call after it loads and a shake() call for each shake reported by a fake
 * accelerometer. A scan result returned to a channel screen is passed to ScanningResultActivity,
 * which shows its text. The server, intent(), login() and waitFor() come from DetailsTest.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shake game (a web item with id "yaoyaole" opens it in WebViewActivity) and the scan result screen. */
public class ShakeAndScanTest extends DetailsTest {

    private static void shake(SensorManager sensors, float value) throws Exception {
        // The same value on all three axes, so one number sets the strength of the whole reading.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{value, value, value}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // Allows both real time and looper time after each event, so handling that is delayed or
        // done off the main thread can finish before the next reading.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void shakeGameNeedsLoginShowsTheActivityNowAndSendsEachShake() throws Exception {
        // Gives every media source a 500 ms length with no preparation delay, so a sound played on
        // a shake can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this, getDefaultSensor returns no accelerometer for the activity to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        String page = server.base() + "/community/yaoyaole";
        Intent intent = intent(WebViewActivity.class, "INTENT_KEY_PARAM", page, "intent_key_param_id", "yaoyaole", "INTENT_KEY_TITLE", "摇一摇");
        WebViewActivity refused = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Intent login = shadowOf(refused).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login closes the game page instead of loading it.
        shadowOf(refused).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        login("1001");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.id_content_webview_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:show("));
        // The first call passes the game title and the server's api base to the page.
        assertEquals("javascript:show('五一摇大奖','" + server.base() + "/api')", shadowOf(web).getLastLoadedUrl());
        shake(sensors, 0);
        // A reading of 0 followed by one of 40 counts as a shake, and the page receives the member
        // id 1001 with 'l1'.
        shake(sensors, 40);
        assertEquals("javascript:shake('1001','l1')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scanResultOfAChannelOpensTheResultScreen() throws Exception {
        Params params = new Params();
        params.setId("moments");
        MenuTargetView target = new MenuTargetView();
        target.setType("native");
        target.setFlavor("category");
        target.setParams(params);
        SubMainActivity channel = Robolectric.buildActivity(SubMainActivity.class, intent(SubMainActivity.class).putExtra("INTENT_KEY_PARAM", target)).setup().get();
        // The request code 0xa with a "result" extra makes the channel screen start the result
        // screen with that text.
        channel.onActivityResult(0xa, Activity.RESULT_OK, new Intent().putExtra("result", "城市卡 No.2024"));
        Intent result = shadowOf(channel).getNextStartedActivity();
        ScanningResultActivity screen = Robolectric.buildActivity(ScanningResultActivity.class, result).setup().get();
        assertEquals("城市卡 No.2024", ((TextView) screen.findViewById(R.id.scanning_result_text)).getText().toString());
    }
}
