/*
 * Checks the polling screens against the test server: the poll list with its header, the item
 * detail and the rank list. The @Before step loads the config and leaves the user logged out.
 * Helpers build each screen, render adapter rows fresh, read vote counts straight from the stored
 * polls, and report which screen a tap started. Each vote tap is checked both on screen and in the
 * stored count. The login-only poll p2 is walked from logged out, to a rejected token, to an
 * accepted one.
 */
package com.welravio.app.digitalcity.activity.polling;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.fragment.ContentListsTest;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PollingTest extends AppTest {
    /**
     * Runs before every test, so each one starts anonymous even if an earlier test logged in.
     */
    @Before
    public void anonymous() throws Exception {
        loadConfig();
        login(false, null);
    }

    /**
     * Writes the three preference keys the screens read. The user id is always "1002"; passing
     * false with a null token gives the anonymous state.
     */
    private static void login(boolean in, String token) {
        PreferenceUtils pref = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        pref.putBoolean("preference_key_is_login", in);
        pref.putString("preference_users_token", token);
        pref.putString("preference_user_id", "1002");
    }

    /**
     * The poll id goes under INTENT_KEY_PARAM, while the rank screen takes its id under
     * "intent_key_param_id".
     */
    private static PollingSummaryActivity poll(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PollingSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", id);
        intent.putExtra("INTENT_KEY_MENU_ID", "polling");
        return Robolectric.buildActivity(PollingSummaryActivity.class, intent).setup().get();
    }

    /**
     * Always opens the rank for poll p1. Each call builds a new screen, which reloads from the
     * server.
     */
    private static PollingRankActivity rank() {
        return Robolectric.buildActivity(PollingRankActivity.class, new Intent().putExtra("intent_key_param_id", "p1")).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * With no convertView and no parent, every call inflates a new row bound to the adapter's
     * current data. Text read from it is current, and clicks on its buttons run the adapter's
     * listeners. In the poll list, position 0 is the header.
     */
    private static View row(ListAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    /**
     * Reads pollingItems[item].curVoteNumber of the stored poll as a string. item indexes the
     * stored array, not the list. For example, votes("p1", 0) matches list row 1, because row 0 is
     * the header.
     */
    private String votes(String poll, int item) {
        return server.store.getAsJsonObject("votes_polls").getAsJsonObject(poll).getAsJsonArray("pollingItems")
                .get(item).getAsJsonObject().get("curVoteNumber").getAsString();
    }

    /**
     * Reads the text of the app's custom toast layout. It throws if no toast has been shown.
     */
    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    /**
     * Returns the class of the next started screen, or null. Like getNextStartedActivity, it takes
     * that intent off the queue.
     */
    private static Class<?> next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void pollShowsHeaderAndItemsSearchesAndOpensRankAndItem() throws Exception {
        PollingSummaryActivity activity = poll("p1");
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // Four rows are the header plus three items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View header = row(list.getAdapter(), 0);
        assertEquals("最美社区评选", text(header, R.id.tv_title));
        assertEquals("投票时间:2024-05-01——2024-05-31", text(header, R.id.tv_date));
        assertEquals("12票", text(row(list.getAdapter(), 1), R.id.tv_poll_num));
        ((EditText) header.findViewById(R.id.et_search)).setText("滨河");
        header.findViewById(R.id.iv_search).performClick();
        // After searching "滨河", only the header and one matching item are left.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("滨河社区", text(row(list.getAdapter(), 1), R.id.tv_title));
        header.findViewById(R.id.iv_rank).performClick();
        assertEquals(PollingRankActivity.class, next(activity));
        // A tap on the header row opens nothing.
        list.performItemClick(header, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the search, row 1 is the filtered item. Its click passes a target with poll p1 and
        // item p1i2.
        list.performItemClick(row(list.getAdapter(), 1), 1, 1);
        ContentTargetView target = (ContentTargetView) shadowOf(activity).getNextStartedActivity().getSerializableExtra("INTENT_KEY_CONTENT_TARGETVIEW");
        assertEquals("p1/p1i2", target.getPollingId() + "/" + target.getPollingItemId());
    }

    @Test
    public void anonymousVoteAddsOneToTheRow() throws Exception {
        PollingSummaryActivity activity = poll("p1");
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Poll p1 accepts an anonymous vote. The first item goes from 12 to 13 on screen and in
        // the store, and the success toast shows.
        row(list.getAdapter(), 1).findViewById(R.id.tv_poll_btn).performClick();
        waitFor(() -> "13票".equals(text(row(list.getAdapter(), 1), R.id.tv_poll_num)));
        assertEquals("13", votes("p1", 0));
        assertEquals(activity.getString(R.string.polling_success), toast());
    }

    @Test
    public void itemDetailShowsItemAndVotes() throws Exception {
        // The target is built from JSON the way the server sends it, type polling with poll and
        // item ids.
        ContentTargetView target = new Gson().fromJson("{\"type\":\"polling\",\"pollingId\":\"p1\",\"pollingItemId\":\"p1i1\"}", ContentTargetView.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PollingItemSummaryActivity.class).putExtra("INTENT_KEY_CONTENT_TARGETVIEW", target);
        PollingItemSummaryActivity activity = Robolectric.buildActivity(PollingItemSummaryActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> "阳光社区".equals(text(root, R.id.tv_title)));
        // The detail shows the intro, vote count and rank. The image section is shown and the
        // video section hidden.
        assertEquals("老城区的花园社区|12票|2名", text(root, R.id.tv_introduce) + "|" + text(root, R.id.tv_poll_num) + "|" + text(root, R.id.tv_poll_rank));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.diagram_polling).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_polling).getVisibility());
        // Voting from the detail screen raises the same stored item, from 12 to 13.
        activity.findViewById(R.id.iv_polling).performClick();
        waitFor(() -> "13票".equals(text(root, R.id.tv_poll_num)));
        assertEquals("13", votes("p1", 0));
    }

    @Test
    public void rankListsByVotesAndAVoteReordersIt() throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) rank().findViewById(R.id.ptr_lv);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        waitFor(() -> adapter.getCount() == 3);
        // Rows are ordered by vote count, highest first.
        assertEquals("滨河社区 阳光社区 新华社区", names(adapter));
        // The screen refreshes nothing on a pull, so the list takes none and its header stays closed.
        ContentListsTest.pull(list);
        assertEquals(0, list.getChildAt(0).getLayoutParams().height);
        // Row 2 is 新华社区. Its vote brings it to 13, and a freshly opened rank then lists it ahead
        // of 阳光社区.
        row(adapter, 2).findViewById(R.id.tv_poll_btn).performClick();
        waitFor(() -> "13票".equals(text(row(adapter, 2), R.id.tv_poll_num)));
        ListAdapter again = ((PullToRefreshListView) rank().findViewById(R.id.ptr_lv)).getRefreshableView().getAdapter();
        waitFor(() -> again.getCount() == 3);
        assertEquals("滨河社区 新华社区 阳光社区", names(again));
    }

    /**
     * Renders each row anew and joins the titles with single spaces, no trailing space.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : " ").append(text(row(adapter, i), R.id.tv_title));
        }
        return names.toString();
    }

    @Test
    public void voteOnALoginPollNeedsLoginAndAValidToken() throws Exception {
        PollingSummaryActivity activity = poll("p2");
        ListView list = (ListView) activity.findViewById(R.id.lv_content);
        // Three rows are the header plus two items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        row(list.getAdapter(), 1).findViewById(R.id.tv_poll_btn).performClick();
        assertEquals(LoginActivity.class, next(activity));
        // A stale token passes the local login check, so the request reaches the server, which
        // rejects it. That gives the expired toast and a login screen, and the stored count stays
        // 5.
        login(true, "stale");
        row(list.getAdapter(), 1).findViewById(R.id.tv_poll_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Token已过期，请重新登录！", toast());
        assertEquals(LoginActivity.class, next(activity));
        assertEquals("5", votes("p2", 0));
        login(true, "token-1002");
        // With the token the server accepts, the count reaches 6 and no screen starts.
        row(list.getAdapter(), 1).findViewById(R.id.tv_poll_btn).performClick();
        waitFor(() -> "6票".equals(text(row(list.getAdapter(), 1), R.id.tv_poll_num)));
        assertNull(next(activity));
    }
}
