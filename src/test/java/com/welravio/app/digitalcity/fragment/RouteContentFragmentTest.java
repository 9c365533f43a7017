/*
 * Exercises the route search page inside MainActivity's news tab. It covers the toasts for empty
 * fields, starting RouteActivity with both places, swapping the fields, refilling them from
 * history, history surviving stop and restart through the preferences, and clearing it after a
 * confirm. newsPage builds MainActivity through the static controller main, clicks the third tab,
 * finds the MainNewsFragment among the support fragments, selects the page index and returns that
 * page's view. toast reads the text of the latest custom toast. The helpers are package-visible
 * statics, and main is overwritten on every newsPage call.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.route.RouteActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The route page of the news tab: input checks, the search history (kept in the preferences) and the planner it opens. */
public class RouteContentFragmentTest extends AppTest {
    /**
     * Holds the controller from the latest newsPage call, so a test can drive the lifecycle of the
     * activity it opened.
     */
    static ActivityController<MainActivity> main;

    /** Opens the app, its news tab and the tab page at index (3 路况, 4 线路, 5 出行); returns the page's view. */
    static View newsPage(int index) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        waitFor(() -> a.getCurrentTab() == 0);
        a.findViewById(R.id.fl_tab_3).performClick();
        // The news fragment, its view and its pager adapter all appear asynchronously, and index
        // must be below the page count before it can be selected.
        waitFor(() -> news(a) != null && news(a).getView() != null
                && ((ViewPager) news(a).getView().findViewById(R.id.pager)).getAdapter() != null
                && ((ViewPager) news(a).getView().findViewById(R.id.pager)).getAdapter().getCount() > index);
        ViewPager pager = (ViewPager) news(a).getView().findViewById(R.id.pager);
        pager.setCurrentItem(index);
        waitFor(() -> page(a, index) != null && page(a, index).getView() != null);
        return page(a, index).getView();
    }

    /**
     * Returns the first MainNewsFragment in the support fragment manager, or null while none is
     * added, which the wait conditions tolerate.
     */
    private static Fragment news(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainNewsFragment) {
                return f;
            }
        }
        return null;
    }

    /**
     * FragmentPagerAdapter.instantiateItem looks for the fragment already added under that
     * position's tag before creating one, so the view returned is normally the one the pager
     * shows.
     */
    private static Fragment page(MainActivity a, int index) {
        return (Fragment) ((ViewPager) news(a).getView().findViewById(R.id.pager)).getAdapter()
                .instantiateItem((ViewPager) news(a).getView().findViewById(R.id.pager), index);
    }

    static String toast() {
        // Expects the latest toast to use a custom view with a toast_text field; with no toast
        // shown yet, this throws NullPointerException.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void searchChecksInputsKeepsHistoryAndOpensThePlanner() throws Exception {
        View v = newsPage(3);
        EditText start = (EditText) v.findViewById(R.id.content_route_et_start);
        EditText stop = (EditText) v.findViewById(R.id.content_route_et_stop);
        ListView history = (ListView) v.findViewById(R.id.content_route_listview);
        v.findViewById(R.id.content_route_bt_find).performClick();
        // With both fields empty, the start-point prompt comes first; with only the start filled,
        // the end-point prompt follows.
        assertEquals(main.get().getString(R.string.bus_input_start_point), toast());
        start.setText("火车站");
        v.findViewById(R.id.content_route_bt_find).performClick();
        assertEquals(main.get().getString(R.string.bus_input_end_point), toast());
        // Rejected searches add nothing to the history.
        assertEquals(0, history.getAdapter().getCount());

        stop.setText("中心医院");
        v.findViewById(R.id.content_route_bt_find).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("火车站", opened.getStringExtra("INTENT_KEY_MAP_START"));
        assertEquals("中心医院", opened.getStringExtra("INTENT_KEY_MAP_END"));
        // A successful search records one entry formatted as start, arrow, end, e.g. "火车站 → 中心医院".
        assertEquals("火车站 → 中心医院", history.getAdapter().getItem(0));

        v.findViewById(R.id.content_route_bt_change).performClick();
        // The swap button exchanges the two fields; tapping history row 0 then restores both
        // fields from that entry.
        assertEquals("中心医院", start.getText().toString());
        history.performItemClick(null, 0, 0);
        assertEquals("火车站", start.getText().toString());
        assertEquals("中心医院", stop.getText().toString());

        // The history is in the preferences by the time the activity is stopped: a count under
        // preference_route_history_num and each entry under preference_route_history_ plus its
        // index.
        main.pause().stop();
        PreferenceUtils prefs = PreferenceUtils.getInstance(main.get());
        assertEquals(1, prefs.getInt("preference_route_history_num"));
        assertEquals("火车站 → 中心医院", prefs.getString("preference_route_history_0"));
        main.restart().resume();
        // After restart and resume the page still shows exactly one entry, so reloading it does
        // not duplicate it.
        assertEquals(1, history.getAdapter().getCount());
        v.findViewById(R.id.content_route_bt_clean).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> history.getAdapter().getCount() == 0);
        main.pause().stop();
        // Clearing after the confirm empties the list and, once stopped again, writes a history
        // count of 0.
        assertEquals(0, prefs.getInt("preference_route_history_num"));
    }
}
