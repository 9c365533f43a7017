/*
 * Checks the player opened with id l201 and menu id live. It cancels any radio notification, plays
 * the first channel, shows a seven-day guide ending on today, refuses a programme not yet begun
 * and plays one that has begun. today finds the day's page by its content rather than by position,
 * since a list with a disabled row is the one wanted.
 */
package com.welravio.app.digitalcity.activity.live;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.MediaTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.audio.AudioNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player that "player" rows of grid lists, my posts and my follows open (extras INTENT_KEY_PARAM and INTENT_KEY_MENU_ID). */
public class SummaryVideoTest extends MediaTest {
    /** The page of the pager whose list holds a programme not yet begun: today's. */
    static ListView today(ViewPager pager) {
        // Only attached pages are children, so null can mean the list is not loaded yet, which is
        // why the test polls it through waitFor.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView1);
            ListAdapter a = list.getAdapter();
            for (int j = 0; j < a.getCount(); j++) {
                // The first list holding any disabled row is returned.
                if (!a.isEnabled(j)) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void liveGuideHasSevenDaysAndOnlyBegunProgrammesPlay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A radio notification is posted first, so the launch has one to cancel.
        new AudioNotification(app).showNotification(app, 0);
        SummaryVideoActivity_new activity = Robolectric.buildActivity(SummaryVideoActivity_new.class, intent(SummaryVideoActivity_new.class, "INTENT_KEY_PARAM", "l201", "INTENT_KEY_MENU_ID", "live")).setup().get();
        // size() counts every notification, so nothing else may be showing at this point.
        assertEquals("the radio notification is cancelled", 0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(server.base() + "/live/tv1.m3u8", playedUrl(activity));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Pages run from oldest to newest; the last three titles are the day before yesterday,
        // yesterday and today, so index 6 is today.
        assertEquals("前天 昨天 今天", pager.getAdapter().getPageTitle(4) + " " + pager.getAdapter().getPageTitle(5) + " " + pager.getAdapter().getPageTitle(6));
        // The pager opens on the newest page.
        assertEquals(6, pager.getCurrentItem());
        waitFor(() -> today(pager) != null);
        ListView today = today(pager);
        // The last row is disabled while its programme has not begun, yet tapping it still gives a
        // toast.
        int last = today.getCount() - 1;
        assertFalse(today.getAdapter().isEnabled(last));
        tap(today, last);
        assertEquals("节目时间未到，请等候!", ShadowToast.getTextOfLatestToast());

        // Row 0 has begun and plays through a URL built from today's yyyyMMdd date and the start
        // time 0000.
        assertTrue(today.getAdapter().isEnabled(0));
        tap(today, 0);
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        assertEquals(server.base() + "/live/tv1_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0000.m3u8", controller.getMediaRequest().getDataSource());
    }
}
