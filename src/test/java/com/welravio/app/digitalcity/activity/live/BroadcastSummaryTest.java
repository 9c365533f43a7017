/*
 * Checks the radio screen. Opening it starts the first channel through AudioService, the play
 * button pauses and resumes playback, and tapping a guide row plays that programme and shows its
 * name in the notification. The activity only sends service intents, so runNextCommand hands each
 * one to a single AudioService and lets the main looper deliver the reply before anything is
 * asserted.
 */
package com.welravio.app.digitalcity.activity.live;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.MediaTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BroadcastSummaryTest extends MediaTest {
    /**
     * The service is created on the first command and then reused, so every command reaches the
     * same instance and its player state carries over.
     */
    private ServiceController<AudioService> service;

    /** Hands the screen's next command to the radio service, which answers with its play-status broadcast. */
    private String runNextCommand(BroadcastSummaryActivity activity) {
        // Takes the oldest service intent not yet read, so calls must match commands one to one or
        // later checks read the wrong command.
        Intent command = shadowOf(activity).getNextStartedService();
        // Only commands carrying a URL open a stream. For those, the shadow player is told the
        // source exists with a 60000 ms duration and no preparation delay.
        if (command.getStringExtra("url") != null && !command.getStringExtra("url").isEmpty()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(command.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        if (service == null) {
            service = Robolectric.buildService(AudioService.class).create();
        }
        // startCommand(0, 1) passes flags 0 and start id 1.
        service.withIntent(command).startCommand(0, 1);
        // Idling the main looper delivers the service's status broadcast, so the play button's
        // selected state has settled before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
        // The result has the form "status url", for example "pause null" when the command has no
        // url extra.
        return command.getStringExtra("playStatus") + " " + command.getStringExtra("url");
    }

    @Test
    public void radioPlaysFirstChannelThenPausesResumesAndPlaysTappedProgramme() throws Exception {
        BroadcastSummaryActivity activity = Robolectric.buildActivity(BroadcastSummaryActivity.class, intent(BroadcastSummaryActivity.class, "INTENT_KEY_PARAM", "broadcast", "INTENT_KEY_TITLE", "广播电台")).setup().get();
        // The first play command is sent only after the channel list loads, so the test waits for
        // it to be queued.
        waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        assertEquals("broadcast", PreferenceUtils.getInstance(activity).getString("mode"));
        assertEquals("play " + server.base() + "/live/fm1.m3u8", runNextCommand(activity));
        View play = activity.findViewById(R.id.content_imageandtext_12_play);
        assertTrue(play.isSelected());

        play.performClick();
        assertEquals("pause null", runNextCommand(activity));
        assertFalse(play.isSelected());
        play.performClick();
        assertEquals("playing null", runNextCommand(activity));
        assertTrue(play.isSelected());

        // Row 0 of the first guide page is the day's first programme, whose URL adds a
        // time-stamped suffix after fm1_.
        tap(LiveSummaryTest.todayPage((ViewPager) activity.findViewById(R.id.pager)), 0);
        assertTrue(runNextCommand(activity).startsWith("play " + server.base() + "/live/fm1_"));
        // Notification 1's RemoteViews are inflated so the programme name it shows can be read.
        View notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentView.apply(activity, null);
        assertEquals("早高峰路况", ((TextView) notification.findViewById(R.id.title_music_name)).getText().toString());
    }
}
