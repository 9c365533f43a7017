/*
 * Drives MainActivity through each of its five bottom tabs and checks that every tab loads its
 * content from the test server. It also checks that taps on its rows, menus and icons either start
 * the expected screen with the expected extras or switch to another tab. Each test first calls
 * start, which builds the activity, waits until tab 0 is current and clicks the chosen tab button.
 * next then takes the earliest started intent not yet read from the shadow activity and checks its
 * target class. The activity field is written by start and read by next, so next only works after
 * start in the same test. Content arrives asynchronously, so every check on loaded rows sits
 * behind an inherited waitFor poll.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SearchAllActivity;
import com.welravio.app.digitalcity.activity.SettingActivity;
import com.welravio.app.digitalcity.activity.SlideContentActivity;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.activity.SubMainActivityTest;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.live.LiveSummaryActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The five tabs of MainActivity against the stand-in. */
public class MainTabsTest extends AppTest {
    /**
     * Set by start and read by next and the test bodies; each test builds its own activity.
     */
    private MainActivity activity;

    /**
     * tab is a zero-based index into the five tab button ids, so start(3) clicks fl_tab_4 and any
     * value outside 0..4 throws ArrayIndexOutOfBoundsException before any click.
     */
    private MainActivity start(int tab) throws Exception {
        // A launcher tap leaves the window in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for tab 0 first means the click below lands after the activity has settled on
        // its initial tab, rather than racing its own selection.
        waitFor(() -> activity.getCurrentTab() == 0);
        activity.findViewById(new int[]{R.id.fl_tab_1, R.id.fl_tab_2, R.id.fl_tab_3, R.id.fl_tab_4, R.id.fl_tab_5}[tab]).performClick();
        // Idling the main looper runs whatever the tab click posted, so the chosen tab's fragment
        // is in place when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls check started
     * screens in the order they were started. If nothing was started, intent is null and
     * getComponent throws NullPointerException, which fails the test.
     */
    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns 0 while the list has no adapter yet, so waitFor conditions can poll before the data
     * arrives without a NullPointerException.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void homeShowsBannerMenuLiveTilesAndRecommendAndOpensThem() throws Exception {
        start(0);
        ListView recommend = activity.findViewById(R.id.fragment_index_list);
        TextView left = activity.findViewById(R.id.tv_left);
        // The home tab is ready only when both the recommend list has its 3 rows and the left live
        // tile shows its label, since these load separately.
        waitFor(() -> count(recommend) == 3 && "电视直播".contentEquals(left.getText()));
        // Loading content must not scroll the pull-to-refresh page; its inner ScrollView is read
        // so the same check can be repeated after the refresh below.
        ScrollView page = ((PullToRefreshScrollView) activity.findViewById(R.id.fragment_index_pullscrollview)).getRefreshableView();
        assertEquals("the page stays at its top", 0, page.getScrollY());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.gallery_viewpage)).getAdapter().getCount());
        RecyclerView menu = activity.findViewById(R.id.recyclerView_menu);
        assertEquals(10, menu.getAdapter().getItemCount());
        menu.getChildAt(0).performClick();
        // The first menu item opens SubMainActivity with the MenuTargetView whose params id is
        // "localcity", carried as a Serializable extra.
        assertEquals("localcity", ((MenuTargetView) next(SubMainActivity.class).getSerializableExtra("INTENT_KEY_PARAM")).getParams().getId());
        activity.findViewById(R.id.iv_left).performClick();
        assertEquals("live", next(LiveSummaryActivity.class).getStringExtra("INTENT_KEY_PARAM"));
        recommend.performItemClick(recommend.getChildAt(0), 0, 0);
        Intent news = next(SummaryNewsActivity1.class);
        // Joining the two extras checks both in one assert: the first recommend row opens article
        // n2 under menu "news".
        assertEquals("n2 news", news.getStringExtra("intent_key_param_id") + " " + news.getStringExtra("INTENT_KEY_MENU_ID"));
        recommend.performItemClick(recommend.getChildAt(1), 1, 1);
        // The second recommend row is a picture item, so it opens SummaryImageActivity instead of
        // the news screen, with menu id "photo".
        assertEquals("photo", next(SummaryImageActivity.class).getStringExtra("INTENT_KEY_MENU_ID"));
        activity.findViewById(R.id.iv_search).performClick();
        next(SearchAllActivity.class);
        // Renames the first item of the third tabs_home section in the server store, so a later
        // reload can be told apart from the first load.
        server.store.getAsJsonArray("tabs_home").get(2).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("title", "新的推荐");
        // A pull-to-refresh gesture must fetch again; the wait below passes only when row 0
        // carries the new title.
        ContentListsTest.pull(activity.findViewById(R.id.fragment_index_pullscrollview));
        waitFor(() -> "新的推荐".equals(((com.welravio.app.digitalcity.bean.content.ContentItem) recommend.getAdapter().getItem(0)).getTitle()));
        // A refresh must also leave the page at its top.
        assertEquals(0, page.getScrollY());
        menu.getChildAt(1).performClick();
        // The second menu item starts no screen; it changes the current tab to 1 (live).
        assertEquals("the live menu item switches to the live tab", 1, activity.getCurrentTab());
    }

    @Test
    public void liveTabListsCategoriesAndOpensTheLiveScreen() throws Exception {
        // The live tab's list holds 2 categories; its second row starts a screen whose param and
        // title extras both come from that row.
        start(1);
        ListView list = activity.findViewById(R.id.lv_content);
        waitFor(() -> count(list) == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("broadcast", intent.getStringExtra("INTENT_KEY_PARAM"));
        assertEquals("广播电台", intent.getStringExtra("INTENT_KEY_TITLE"));
    }

    @Test
    public void exposeTabShowsTheNewsCategoryTabsAndTheFirstList() throws Exception {
        start(2);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The expose tab's pager gets its adapter only after the categories load, so both the
        // adapter and its count of 6 are polled.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
        assertEquals("要闻", pager.getAdapter().getPageTitle(0));
        // The first page's fragment is read from the adapter and polled until its items hold the
        // 15 rows of the first list.
        ListContentFragment news = (ListContentFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> news.items != null && news.items.size() == 15);
        assertEquals("the row has its article's title", "城区新建三座口袋公园", news.items.get(0).getTitle());
    }

    @Test
    public void findTabShowsMenuSectionsThatOpenChannelsOrSwitchTabs() throws Exception {
        start(3);
        ViewGroup sections = activity.findViewById(R.id.fragment_find_container_linear);
        // The find tab adds one section view per menu category; 2 sections are expected, 生活 first.
        waitFor(() -> sections.getChildCount() == 2);
        assertEquals("生活", ((TextView) sections.getChildAt(0).findViewById(R.id.fragment_find_menu_category_name)).getText().toString());
        android.widget.GridView life = sections.getChildAt(0).findViewById(R.id.fragment_find_menu_grid);
        life.performItemClick(life.getChildAt(0), 0, 0);
        // Item 0 of the first section's grid opens the shopping channel through SubMainActivity.
        assertEquals("shopping", ((MenuTargetView) next(SubMainActivity.class).getSerializableExtra("INTENT_KEY_PARAM")).getParams().getId());
        // The view argument is null, so this click reaches the grid's listener by position alone;
        // position 5 is the travel channel.
        life.performItemClick(null, 5, 5);
        // The travel channel is built from the very intent the grid started, so it sees exactly
        // the extras a device would deliver.
        SubMainActivity travel = Robolectric.buildActivity(SubMainActivity.class, next(SubMainActivity.class)).setup().get();
        // The channel posts its load 5 ms after its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ViewPager pager = travel.findViewById(R.id.pager);
        // The channel is ready when its pager has one page and that page's first row is present,
        // which firstRow reports as non-null.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && SubMainActivityTest.firstRow(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)) != null);
        travel.findViewById(R.id.iv_actionbar_right).performClick();
        // The search icon's intent is read from the travel activity's own shadow, not from
        // MainActivity.
        assertEquals("出行 has its search icon", SearchAllActivity.class.getName(), shadowOf(travel).getNextStartedActivity().getComponent().getClassName());
        android.widget.GridView channels = sections.getChildAt(1).findViewById(R.id.fragment_find_menu_grid);
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        // An item in the second section switches MainActivity to tab 2 (expose) instead of
        // starting a screen.
        assertEquals("the expose item switches to the expose tab", 2, activity.getCurrentTab());
    }

    @Test
    public void personalTabShowsTheMenuAndOpensItsTargets() throws Exception {
        start(4);
        ListView list = activity.findViewById(R.id.fragment_personal_list);
        // The personal menu has 6 rows; row 0 opens SlideContentActivity for "mycenter" with a
        // "category" target, and the setting icon opens SettingActivity.
        waitFor(() -> count(list) == 6);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = next(SlideContentActivity.class);
        assertEquals("mycenter", intent.getStringExtra("INTENT_KEY_MENU_ID"));
        assertEquals("category", ((MenuTargetView) intent.getSerializableExtra("INTENT_KEY_MENU_TARGETVIEW")).getFlavor());
        activity.findViewById(R.id.iv_setting).performClick();
        next(SettingActivity.class);
    }
}
