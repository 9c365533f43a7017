/*
 * Runs the comment list of a detail item: it pages in more comments, reports a comment, and
 * deletes the member's own comment through a long press and a confirm. Each open() builds
 * SummaryFollowActivity for an item id and waits until its list holds a given number of rows, so
 * reopening after a change shows what the server stored. The server keeps follows per item under
 * "details_follows" and reports under "details_reports". The test's final assertions read that
 * store.
 */
package com.welravio.app.digitalcity.activity;

import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.fragment.FollowListContentFragment;
import com.welravio.app.digitalcity.widget.dialog.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class SummaryFollowActivityTest extends DetailsTest {
    /**
     * Builds the screen for one item id under the "news" menu and waits until the fragment in
     * fl_details_content holds exactly the given number of rows.
     */
    private FollowListContentFragment open(String id, int rows) throws Exception {
        SummaryFollowActivity a = Robolectric.buildActivity(SummaryFollowActivity.class, intent(SummaryFollowActivity.class, "INTENT_KEY_PARAM", id, "INTENT_KEY_MENU_ID", "news")).setup().get();
        FollowListContentFragment f = (FollowListContentFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_details_content);
        waitFor(() -> f.initListView() != null && f.initListView().size() == rows);
        return f;
    }

    @Test
    public void commentsPageDeleteOwnAndReport() throws Exception {
        login("1001");
        FollowListContentFragment paged = open("n3", 15);
        PullToRefreshListView ptr = (PullToRefreshListView) paged.getView().findViewById(R.id.id_content_listview);
        // First visible 5 plus 11 visible rows reaches the total of 16, the end of the list, which
        // asks for the next page: 15 rows grow to 20.
        ptr.onScroll(ptr.getRefreshableView(), 5, 11, 16);
        waitFor(() -> paged.initListView().size() == 20);

        FollowListContentFragment f = open("n1", 2);
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
        // Lays out the adapter's rows as children, so getChildAt can reach a row's report button.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.follow_item_post_report).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 0, 0);
        waitFor(() -> server.store.getAsJsonArray("details_reports").size() == 1);
        // Kept to prove the next long press opens no new dialog.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // A long press on row 0 shows nothing, because that comment is not the member's own.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // Long-pressing the member's own comment and confirming deletes it on the server, leaving
        // only member 1002's comment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonArray follows = server.store.getAsJsonObject("details_follows").getAsJsonArray("n1");
        waitFor(() -> f.initListView().size() == 1);
        assertEquals(1, follows.size());
        assertEquals("1002", follows.get(0).getAsJsonObject().getAsJsonObject("user").get("uid").getAsString());

        list.getChildAt(0).findViewById(R.id.follow_item_post_report).performClick();
        CommonDialog reasons = (CommonDialog) ShadowDialog.getLatestDialog();
        ListView choices = (ListView) reasons.findViewById(R.id.dialog_common_list);
        // The reason at position 2 is sent as its text from AppGlobals.reportReasons, not as an
        // index.
        choices.performItemClick(null, 2, 2);
        waitFor(() -> server.store.getAsJsonArray("details_reports").size() == 2);
        JsonObject report = server.store.getAsJsonArray("details_reports").get(1).getAsJsonObject();
        assertEquals("the comment tapped second is reported", "f-n1-2", report.get("reportContentId").getAsString());
        assertEquals(AppGlobals.reportReasons[2], report.get("reportReason").getAsString());
        // The stand-in stores the report before it replies: the toast follows the reply.
        waitFor(() -> f.getString(R.string.report_success).equals(toast()));
        // Reopening shows only the remaining comment.
        assertEquals("reopened, the list shows the deletion", "f-n1-2", open("n1", 1).initListView().get(0).getId());
    }
}
