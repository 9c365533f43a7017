/*
 * Opens the channel screen from a native menu target and checks what each flavor builds. A
 * category target gives one tab per sub-flavor and a row view per template. A content target gives
 * one fragment and its action icon. The bus target gives three tabs, and a filter target gives a
 * list that the chosen filter value narrows. menuIntent and firstRow are public static so
 * SlideContentActivityTest can build its intents and read its rows the same way. Each open() loads
 * the config first, and most checks wait because pages fill in asynchronously.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.fragment.CarGridContentFragment;
import com.welravio.app.digitalcity.fragment.FilterListContentFragment;
import com.welravio.app.digitalcity.fragment.PaikeListContentFragment;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView10;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView11;
import com.welravio.app.digitalcity.ui.ContentItemImageAndTextView4;
import com.welravio.app.digitalcity.ui.ContentItemImageView2;
import com.welravio.app.digitalcity.ui.ContentItemMultiImageView;
import com.welravio.app.digitalcity.ui.ContentItemPaikeView;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemPostView2;
import com.welravio.app.digitalcity.ui.ContentItemSpecial;
import com.welravio.app.digitalcity.ui.ContentItemTextView;
import com.welravio.app.digitalcity.ui.ContentItemVod_1;
import com.welravio.app.digitalcity.ui.ContentItem_atlas_1;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel screen as the home and find menus open it. */
public class SubMainActivityTest extends AppTest {

    /** The intent of a menu item: a native target with its flavor and params. */
    public static Intent menuIntent(Class<?> screen, String key, String flavor, String id, String paramFlavor) {
        // The id is used both as the params id and as the title.
        Params params = new Params();
        params.setId(id);
        params.setFlavor(paramFlavor);
        MenuTargetView target = new MenuTargetView();
        target.setType("native");
        target.setFlavor(flavor);
        target.setTitle(id);
        target.setParams(params);
        // The class name is set under the app's package, so the intent resolves without a Context.
        return new Intent().setClassName("com.welravio.app.digitalcity", screen.getName()).putExtra(key, target);
    }

    private SubMainActivity open(String flavor, String id, String paramFlavor) throws Exception {
        loadConfig();
        SubMainActivity activity = Robolectric.buildActivity(SubMainActivity.class,
                menuIntent(SubMainActivity.class, "INTENT_KEY_PARAM", flavor, id, paramFlavor)).setup().get();
        // Runs the main-looper work posted during setup, such as the first page load, for a short
        // stretch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return activity;
    }

    /** The row view of the first item of the page's list or grid, null before it has loaded. */
    public static View firstRow(Fragment page) {
        // getView() is null until the fragment has created its view; that case and a missing list
        // both return null.
        View root = page.getView();
        View list = root == null ? null : root.findViewById(R.id.id_content_listview);
        if (list == null && root != null) {
            list = root.findViewById(R.id.id_content_gridview);
        }
        // Both the list and the grid are pull-to-refresh wrappers, so the rows live in the wrapped
        // view.
        AbsListView rows = list == null ? null : (AbsListView) ((PullToRefreshBase<?>) list).getRefreshableView();
        // A page is loaded only when the adapter holds more than its header and footer rows. With
        // 1 header and 0 footers, a count of 1 returns null and a count of 2 returns the row at
        // position 1.
        if (rows == null || rows.getAdapter() == null || rows.getAdapter().getCount() <= (rows instanceof ListView ? ((ListView) rows).getHeaderViewsCount() + ((ListView) rows).getFooterViewsCount() : 0)) {
            return null;
        }
        int header = rows instanceof ListView ? ((ListView) rows).getHeaderViewsCount() : 0;
        // Asks the adapter for a new view of the first data row, so its class shows which template
        // was chosen.
        return rows.getAdapter().getView(header, null, (ViewGroup) rows);
    }

    @Test
    public void categoryTabsByFlavorShowEachTemplateInItsRowView() throws Exception {
        SubMainActivity activity = open("category", "localcity", null);
        ViewPager pager = activity.findViewById(R.id.pager);
        // localcity has 13 sub-flavors, and each one becomes a tab.
        waitFor(() -> pager.getAdapter().getCount() == 13);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertEquals("localcity gets the search icon", View.VISIBLE, activity.findViewById(R.id.iv_actionbar_right).getVisibility());
        activity.findViewById(R.id.iv_actionbar_right).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SearchAllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The expected row view for each tab, in tab order; two tabs share ContentItemTextView.
        Class<?>[] rows = {ContentItemSpecial.class, ContentItemVod_1.class, ContentItem_atlas_1.class, ContentItemTextView.class,
                ContentItemImageAndTextView4.class, ContentItemImageAndTextView10.class, ContentItemImageAndTextView11.class,
                ContentItemPaikeView.class, ContentItemPostView.class, ContentItemPostView2.class,
                ContentItemTextView.class, ContentItemMultiImageView.class, ContentItemImageView2.class};
        for (int i = 0; i < rows.length; i++) {
            // Selecting the tab lets the pager create that page, so its list loads.
            pager.setCurrentItem(i);
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            waitFor(() -> firstRow(page) != null);
            assertEquals("tab " + i, rows[i], firstRow(page).getClass());
        }
    }

    @Test
    public void contentMenusShowOneFragmentAndTheirActionIcon() throws Exception {
        SubMainActivity paiker = open("content", "paiker", "paikeListContent");
        ViewPager pager = paiker.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof PaikeListContentFragment);
        // A content target has only one fragment, so the tab strip is hidden.
        assertEquals(View.GONE, paiker.findViewById(R.id.tab_layout).getVisibility());
        paiker.findViewById(R.id.iv_actionbar_right).performClick();
        // The publish screen is started for a result, and post type 3 marks a paike post.
        Intent publish = shadowOf(paiker).getNextStartedActivityForResult().intent;
        assertEquals("com.example.testpic.PublishPaikeActivity", publish.getComponent().getClassName());
        assertEquals(3, publish.getIntExtra("INTENT_KEY_POST_TYPE", 0));
        SubMainActivity car = open("content", "g_multi", "gridContent");
        ViewPager carPager = car.findViewById(R.id.pager);
        waitFor(() -> carPager.getAdapter().getCount() == 1);
        Fragment grid = ((FragmentPagerAdapter) carPager.getAdapter()).getItem(0);
        assertTrue(grid instanceof CarGridContentFragment);
        waitFor(() -> firstRow(grid) instanceof ContentItemMultiImageView);
    }

    @Test
    public void busMenuShowsTheThreeBusTabs() throws Exception {
        SubMainActivity activity = open("bus", "bus", null);
        ViewPager pager = activity.findViewById(R.id.pager);
        // The bus flavor ignores params and always builds three fixed tabs.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("附近", pager.getAdapter().getPageTitle(0));
        assertEquals("换乘", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void filterMenuSendsTheChosenFilterAndBackClosesTheValuePanelAndSearchOpens() throws Exception {
        SubMainActivity activity = open("category", "food", null);
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 1);
        FilterListContentFragment page = (FilterListContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView rows = (ListView) ((PullToRefreshBase<?>) page.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
        ViewGroup titles = page.getView().findViewById(R.id.id_filter_radioGroup);
        // The food filter brings two filter titles and four data rows.
        waitFor(() -> titles.getChildCount() == 2 && dataRows(rows) == 4);
        titles.getChildAt(0).performClick();
        View panel = page.getView().findViewById(R.id.id_filter_value_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back is consumed while the value panel is open: it closes the panel and leaves the
        // screen open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        titles.getChildAt(0).performClick();
        ListView values = page.getView().findViewById(R.id.id_filter_values);
        // Choosing the value at position 1 reloads the list with that filter. The server returns
        // two rows, and the title shows the chosen value.
        values.performItemClick(values.getChildAt(1), 1, 1);
        waitFor(() -> dataRows(rows) == 2);
        assertEquals("东区", ((android.widget.TextView) titles.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        activity.findViewById(R.id.iv_actionbar_right).performClick();
        assertEquals("the search icon opens the search screen", SearchAllActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static int dataRows(ListView rows) {
        // Counts only data rows; it returns 0 when no adapter is set yet.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }
}
