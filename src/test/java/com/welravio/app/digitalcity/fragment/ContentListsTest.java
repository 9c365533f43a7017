/*
 * Tests the content lists as reached through the main tabs and through channel screens opened from
 * menu intents. rows unwraps the pull-to-refresh wrapper to the list or grid inside. channel loads
 * the config and opens a one-page SubMainActivity. scrollTo forces a layout at a fixed size so the
 * list binds the rows it is moved to, and pull sends a finger-like drag. The news test follows
 * paging from 15 items to the final 17, then a pull that reloads the first page from changed
 * server data. The other tests cover the polling channel's rows and a filter grid that asks for
 * one area.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.ui.ContentItemPolling;
import com.welravio.app.digitalcity.ui.ContentItem_news_1;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static com.welravio.app.digitalcity.activity.SubMainActivityTest.firstRow;
import static com.welravio.app.digitalcity.activity.SubMainActivityTest.menuIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The content lists as the tabs and channel screens show them. */
public class ContentListsTest extends AppTest {

    /**
     * The id names the PullToRefreshBase wrapper; getRefreshableView returns the list or grid it
     * wraps.
     */
    private static AbsListView rows(android.support.v4.app.Fragment page, int id) {
        return (AbsListView) ((PullToRefreshBase<?>) page.getView().findViewById(id)).getRefreshableView();
    }

    private android.support.v4.app.Fragment channel(String id) throws Exception {
        // The config must be loaded before the activity is built, since the menu intent names a
        // category that the activity looks up.
        loadConfig();
        Activity activity = Robolectric.buildActivity(SubMainActivity.class, menuIntent(SubMainActivity.class, "INTENT_KEY_PARAM", "category", id, null)).setup().get();
        // Runs main-looper tasks due within 10 ms, so work posted during setup runs before the
        // pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    /**
     * setSelection alone binds nothing until a layout pass. Measuring exactly 480 by 800 and
     * laying out makes the list bind the rows around the position, and reaching the last row is
     * what the news test needs to load the next page.
     */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** A downward pull on the list, as a finger makes it. */
    public static void pull(View view) {
        // All events share one down time. The drag goes down at y 10, moves to 300 and 400 at x
        // 50, and lifts at 400, far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void newsListShowsItsBannerPagesBy15ToTheEndAndPullReloadsFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tab must be selected before the tab click below takes effect.
        waitFor(() -> activity.getCurrentTab() == 0);
        // fl_tab_3 opens the tab whose pager has six pages; page 0 is the news list.
        activity.findViewById(R.id.fl_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        ListContentFragment news = (ListContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // The first load brings exactly one page of 15 items.
        waitFor(() -> news.items != null && news.items.size() == 15);
        ListView list = (ListView) rows(news, R.id.id_content_listview);
        // The single header view holds the banner pager.
        assertEquals("banner header", 1, list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The banner's parent must be 180 dp in pixels: 180 at density 1.0, 270 at density 1.5.
        assertEquals("banner height 180dp", Math.round(180 * activity.getResources().getDisplayMetrics().density), ((View) list.findViewById(R.id.id_content_viewpage).getParent()).getHeight());
        ((ViewGroup) list.findViewById(R.id.id_content_viewpage)).getChildAt(0).performClick();
        assertEquals(SummaryImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Scrolling to the last row loads page 2, which holds only 2 items. The list grows to 17,
        // paging stops and no footer is left.
        scrollTo(list, list.getCount() - 1);
        waitFor(() -> news.items.size() == 17);
        assertFalse("the last page ends the paging", news.hasMore());
        assertEquals(0, list.getFooterViewsCount());
        // Changing the stored first title shows whether the pull fetched the page again or reused
        // a cached one.
        server.store.getAsJsonObject("tabs_contents").getAsJsonObject("news_top").getAsJsonArray("items").get(0).getAsJsonObject().addProperty("title", "更新的要闻");
        scrollTo(list, 0);
        pull((View) list.getParent());
        // A pull replaces the list with a fresh first page: the new title appears and the count
        // falls back to 15.
        waitFor(() -> "更新的要闻".equals(news.items.get(0).getTitle()));
        assertEquals(15, news.items.size());
    }

    @Test
    public void pollingChannelListsThePollsAndOpensOne() throws Exception {
        android.support.v4.app.Fragment polls = channel("polling");
        // The wait ends when the first row is drawn with the polling item layout.
        waitFor(() -> firstRow(polls) instanceof ContentItemPolling);
        ListView list = (ListView) rows(polls, R.id.id_content_listview);
        // Clicking row 0 opens the poll's summary screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(PollingSummaryActivity.class.getName(), shadowOf(polls.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterGridAsksForTheChosenArea() throws Exception {
        android.support.v4.app.Fragment houses = channel("house");
        waitFor(() -> firstRow(houses) instanceof ContentItem_news_1);
        AbsListView grid = rows(houses, R.id.id_content_gridview);
        // The unfiltered house grid shows two items.
        assertEquals(2, grid.getAdapter().getCount());
        ViewGroup titles = houses.getView().findViewById(R.id.id_filter_radioGroup);
        // Opening the first filter title shows its values. Picking value 2 asks for that area,
        // after which only one item remains: the second stored house item.
        titles.getChildAt(0).performClick();
        ListView values = houses.getView().findViewById(R.id.id_filter_values);
        values.performItemClick(values.getChildAt(2), 2, 2);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        JsonObject west = server.store.getAsJsonObject("tabs_contents").getAsJsonObject("house").getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals(west.get("title").getAsString(), ((com.welravio.app.digitalcity.bean.content.ContentItem) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping the grid item opens a screen that receives the item id r2 under
        // intent_key_param_id.
        assertEquals("the news screen reads the id", "r2", shadowOf(houses.getActivity()).getNextStartedActivity().getStringExtra("intent_key_param_id"));
    }
}
