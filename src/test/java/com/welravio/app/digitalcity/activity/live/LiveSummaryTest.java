/*
 * Exercises the live TV screen. Launching it stops radio that preferences mark as playing, starts
 * the first channel, builds a seven-day guide, plays a tapped programme by a day-and-time URL and
 * switches channel from the tab strip. Further tests cover the controller's full-screen toggle and
 * the back key, the refusal of a programme that has not begun, and the day labels. todayPage is
 * package-visible and static so that BroadcastSummaryTest can wait on the same guide layout.
 */
package com.welravio.app.digitalcity.activity.live;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.MediaTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveSummaryTest extends MediaTest {
    /** The guide page shown first (today), once its channelline reply has arrived. */
    static ListView todayPage(ViewPager pager) throws InterruptedException {
        // Both conditions are needed, because the page view can be attached before the reply fills
        // its list.
        waitFor(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getCount() > 0);
        return (ListView) pager.getChildAt(0);
    }

    @Test
    public void liveTvStopsRadioPlaysChannelsAndTappedProgramme() throws Exception {
        // Marking radio as playing before launch gives the screen a reason to send AudioService a
        // stop command.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("broadcast_play_status", "playing");
        LiveSummaryActivity activity = Robolectric.buildActivity(LiveSummaryActivity.class, intent(LiveSummaryActivity.class, "INTENT_KEY_PARAM", "live", "INTENT_KEY_TITLE", "电视直播")).setup().get();
        // The stop is the first service intent, sent during setup.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(AudioService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getStringExtra("playStatus"));
        // playedUrl waits for the player and returns the first channel's live stream.
        assertEquals(server.base() + "/live/tv1.m3u8", playedUrl(activity));

        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // One page for each guide day.
        assertEquals(7, pager.getAdapter().getCount());
        tap(todayPage(pager), 0);
        // Row 0 starts at 0000, so its URL is the channel, today's yyyyMMdd date and 0000. The
        // date comes from the device clock, so a test that runs across midnight would expect the
        // wrong day.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(server.base() + "/live/tv1_" + day + "0000.m3u8", controller.getMediaRequest().getDataSource());

        // The channel tabs sit inside the first child of tab_channel, one tab per channel.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_channel)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // A channel switch goes to that channel's live stream and loads asynchronously.
        waitFor(() -> controller.getMediaRequest().getDataSource().endsWith("/live/tv2.m3u8"));
    }

    @Test
    public void controlBarTogglesFullScreenAfterThePlayerError() throws Exception {
        LiveSummaryActivity activity = Robolectric.buildActivity(LiveSummaryActivity.class, intent(LiveSummaryActivity.class, "INTENT_KEY_PARAM", "live")).setup().get();
        // Called only to wait until playback has started before touching the control bar.
        playedUrl(activity);
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        // The bar must be shown before the full-screen button can be seen and clicked.
        controller.showControlBar();
        View full = activity.findViewById(R.id.m_full_screen);
        assertTrue(full.isShown());
        full.performClick();
        assertTrue(controller.isFullScreen());
        // The change is also logged under the tag DigitalCity, together with the new state.
        assertTrue(ShadowLog.getLogsForTag("DigitalCity").stream().anyMatch(log -> log.msg.equals("onFullScreenChanged:true")));
        // In full screen, back only leaves full screen; the activity must stay open.
        activity.onBackPressed();
        assertFalse(controller.isFullScreen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void programmeNotYetBegunIsRefused() throws Exception {
        LiveSummaryActivity activity = Robolectric.buildActivity(LiveSummaryActivity.class, intent(LiveSummaryActivity.class, "INTENT_KEY_PARAM", "live")).setup().get();
        ListView today = todayPage((ViewPager) activity.findViewById(R.id.pager));
        // The last row of today is the latest programme, which has not started yet.
        tap(today, today.getCount() - 1);
        assertEquals("节目时间未到，请等候!", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves the live stream playing.
        assertEquals(server.base() + "/live/tv1.m3u8", ((CommonVideoController) activity.findViewById(R.id.d_video_controller)).getMediaRequest().getDataSource());
    }

    @Test
    public void guideDaysAreTodayYesterdayDayBeforeThenDates() {
        LiveSummaryActivity activity = Robolectric.buildActivity(LiveSummaryActivity.class, intent(LiveSummaryActivity.class, "INTENT_KEY_PARAM", "live")).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // getDateLabel takes a day offset: 0 for today and negative values for past days. Offsets
        // 0, -1 and -2 get words of their own, and -3 is compared with DateUtils.format of the day
        // three back.
        assertEquals("今天", activity.getDateLabel(0));
        assertEquals("昨天", activity.getDateLabel(-1));
        assertEquals("前天", activity.getDateLabel(-2));
        assertEquals(DateUtils.format(day.getTime()), activity.getDateLabel(-3));
    }
}
