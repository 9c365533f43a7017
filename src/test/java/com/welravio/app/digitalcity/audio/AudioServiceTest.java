/*
 * Drives AudioService with start commands whose playStatus extra names the action. It reads back
 * the state the service publishes in three places: a PreferenceUtils key, the last broadcast
 * intent and the notification list. A ringing call is simulated to check that the service pauses
 * on its own. The commands must run in the order shown, since each assertion depends on the player
 * state the previous step left.
 */
package com.welravio.app.digitalcity.audio;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String URL = "http://127.0.0.1/live/fm1.m3u8";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every command carries the same URL, so the media info registered for it applies to each one.
     */
    private static Intent command(String status) {
        return new Intent(RuntimeEnvironment.getApplication(), AudioService.class).putExtra("playStatus", status).putExtra("url", URL);
    }

    /**
     * Reads the playStatus extra of the most recent broadcast; it throws if nothing has been
     * broadcast yet.
     */
    private String lastBroadcastStatus() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getStringExtra("playStatus");
    }

    @Test
    public void playPauseResumeStopAndPhoneCallPause() {
        // The shadow player needs registered media info for its data source: here 60000 ms long
        // with no preparation delay, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PreferenceUtils prefs = PreferenceUtils.getInstance(app);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only create is run here, and each startCommand below gets a higher start id.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();

        // Starting play posts one notification as well as the status.
        service.withIntent(command("play")).startCommand(0, 1);
        assertEquals("play", prefs.getString("broadcast_play_status"));
        assertEquals("play", lastBroadcastStatus());
        assertEquals(1, shadowOf(notifications).size());

        service.withIntent(command("pause")).startCommand(0, 2);
        assertEquals("pause", lastBroadcastStatus());
        // playing resumes after a pause and is stored as its own status, distinct from play.
        service.withIntent(command("playing")).startCommand(0, 3);
        assertEquals("playing", prefs.getString("broadcast_play_status"));
        assertEquals("playing", lastBroadcastStatus());

        // A ringing state reaches the service's call listener, which stores and broadcasts pause
        // without any start command.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("pause", prefs.getString("broadcast_play_status"));
        assertEquals("pause", lastBroadcastStatus());

        service.withIntent(command("stop")).startCommand(0, 4);
        assertEquals("stop", lastBroadcastStatus());
        // stop makes the service stop itself. Destroying it then resets the stored status to an
        // empty string and removes the notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals("", prefs.getString("broadcast_play_status"));
        assertEquals(0, shadowOf(notifications).size());
    }
}
