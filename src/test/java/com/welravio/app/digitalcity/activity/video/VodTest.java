/*
 * Checks the video-on-demand screens end to end under Robolectric: the category menu's sections,
 * grid clicks and the screens they start, the list screen fed with the exact intent the menu
 * produced, and the single- and multi-episode players. Intents started by one activity are
 * captured with next() and can be replayed to build the following screen. Screens that load
 * asynchronously are polled through waitFor before any assertion.
 */
package com.welravio.app.digitalcity.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.MediaTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodTest extends MediaTest {
    /**
     * Takes the oldest intent still queued on the activity's shadow, fails unless it targets the
     * given screen's class, and returns it. Each call consumes one intent, so calls must follow
     * the clicks in the order those clicks happened.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Depth-first, pre-order search that returns the first ListView at or under v, or null if
     * there is none. A view that is not a ViewGroup fails the loop condition at once and so ends
     * the search at that leaf.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void vodMenuShowsCategoriesAndOpensListsAndVideos() throws Exception {
        // The target names the "vod" category, the same id passed as the menu id in the player
        // tests below.
        MenuTargetView vod = new Gson().fromJson("{\"type\":\"native\",\"flavor\":\"category\",\"title\":\"点播\",\"params\":{\"id\":\"vod\"}}", MenuTargetView.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VodCateActivity.class).putExtra("targetView", vod);
        VodCateActivity activity = Robolectric.buildActivity(VodCateActivity.class, open).setup().get();
        ViewGroup sections = (ViewGroup) activity.findViewById(R.id.ll_container);
        // The two sections are filled in asynchronously, so the grids are read only after both
        // exist.
        waitFor(() -> sections.getChildCount() == 2);
        GridView menu = (GridView) activity.findViewById(R.id.gv_vod_cate_menu);
        assertEquals(2, menu.getCount());
        // Clicks position 1, the second of the two menu entries. The view argument is null because
        // only the position and id reach the listener.
        menu.performItemClick(null, 1, 1);
        Intent list = next(activity, VodContentActivity.class);
        assertEquals("综艺 has its own list", "vodlist_2", ((CategoryTargetView) list.getSerializableExtra("INTENT_KEY_PARAM")).getId());
        assertEquals("纪录片", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        GridView programmes = (GridView) activity.findViewById(R.id.gv_vod_recommend);
        // Position 1 of the recommended grid must open the multi-episode summary with the
        // programme id v102.
        programmes.performItemClick(null, 1, 1);
        assertEquals("v102", next(activity, VodMultiSummaryActivity.class).getStringExtra("INTENT_KEY_PARAM"));

        // Reuses the intent captured from the menu click, so the list screen receives exactly the
        // CategoryTargetView the menu produced.
        VodContentActivity content = Robolectric.buildActivity(VodContentActivity.class, list).setup().get();
        // The ListView may sit deep inside the container and appear only after loading, so the
        // condition searches again on each poll. It checks for null before it reads the count.
        waitFor(() -> findList(content.findViewById(R.id.fl_vod_content)) != null && findList(content.findViewById(R.id.fl_vod_content)).getCount() >= 1);
        ListView rows = findList(content.findViewById(R.id.fl_vod_content));
        // The position is offset by the header count so that the first data row is read, not a
        // header.
        assertEquals("周末欢乐汇", ((ContentItem) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle());
    }

    @Test
    public void singleVideoPlaysItsEpisodeCountsTheViewAndSharesAndShowsVolume() throws Exception {
        ActivityController<VodSingleSummaryActivity> screen = Robolectric.buildActivity(VodSingleSummaryActivity.class, intent(VodSingleSummaryActivity.class, "INTENT_KEY_MENU_ID", "vod", "INTENT_KEY_PARAM", "v101")).setup();
        VodSingleSummaryActivity activity = screen.get();
        // Opening the screen starts episode 1 of v101 straight away, served from the test server's
        // base URL.
        assertEquals(server.base() + "/video/v101e1.mp4", playedUrl(activity));
        assertEquals("城市记忆", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("121人观看", ((TextView) activity.findViewById(R.id.tv_click_count)).getText().toString());
        // The server's stored clickCount for v101 must equal the number shown, which shows the
        // view was recorded on the server.
        assertEquals(121, server.store.getAsJsonObject("media_summaries").getAsJsonObject("v101").get("clickCount").getAsInt());

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNotNull(ShadowToast.getLatestToast());
        activity.onShare(null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The controller is looked up before teardown so that its state can still be checked after
        // the activity is destroyed.
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        // Runs the lifecycle in its normal order, so that releasing the player on exit is
        // exercised.
        screen.pause().stop().destroy();
        assertTrue("leaving the screen releases its player", controller.isInIdleState());
    }

    @Test
    public void multiVideoPlaysFirstThenTappedEpisode() throws Exception {
        VodMultiSummaryActivity activity = Robolectric.buildActivity(VodMultiSummaryActivity.class, intent(VodMultiSummaryActivity.class, "INTENT_KEY_MENU_ID", "vod", "INTENT_KEY_PARAM", "v102")).setup().get();
        assertEquals(server.base() + "/video/v102e1.mp4", playedUrl(activity));
        ListView episodes = (ListView) activity.findViewById(R.id.lv_content);
        // The count covers every row the ListView reports, including any header or footer rows.
        assertEquals(4, episodes.getCount());
        // Tapping position 3 must move the controller's data source from episode 1 to episode 3.
        tap(episodes, 3);
        CommonVideoController controller = (CommonVideoController) activity.findViewById(R.id.d_video_controller);
        assertEquals(server.base() + "/video/v102e3.mp4", controller.getMediaRequest().getDataSource());
    }
}
