/*
 * Opens SubMainActivity with the MenuTargetView a menu would send, for the moments and paiker
 * channels, and checks the post rows. The rows cover likes, comments and their copy or delete
 * menu, sharing, the comments screen, deleting and reporting, all checked against the server
 * store. open launches the channel, idles 10 ms for the load it posts after starting, waits until
 * the first pager page holds the expected number of posts and stores that page's inner ListView in
 * list. row binds a row through the list's wrapped adapter, so checks look at a freshly bound view
 * instead of whatever is laid out on screen. click binds a row and clicks one of its children. The
 * activity and list fields are overwritten by every open, so helpers always act on the latest
 * channel.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.callback.FeedService;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posts: the moments and paike channels (SubMainActivity as the menus open them) on the stand-in's posts. */
public class PostListContentFragmentTest extends DetailsTest {
    private SubMainActivity activity;
    /**
     * The inner ListView of the most recently opened post list, read by row and click.
     */
    private ListView list;

    /** Opens the channel and returns the post list of its first tab once it shows count posts. */
    private PostListContentFragment open(String id, String flavor, String listFlavor, int count) throws Exception {
        Params params = new Params();
        params.setId(id);
        params.setFlavor(listFlavor);
        MenuTargetView target = new MenuTargetView();
        target.setType("native");
        target.setFlavor(flavor);
        target.setParams(params);
        activity = Robolectric.buildActivity(SubMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubMainActivity.class).putExtra("INTENT_KEY_PARAM", target)).setup().get();
        // Advances the main looper clock 10 ms so the channel's delayed load, posted a few
        // milliseconds after start, actually runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        PostListContentFragment posts = (PostListContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor(() -> posts.items != null && posts.items.size() == count);
        list = ((PullToRefreshListView) posts.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
        return posts;
    }

    private View row(int position) {
        return row(position, null);
    }

    private View row(int position, View reused) {
        ListAdapter adapter = list.getAdapter();
        // Unwrapping the HeaderViewListAdapter makes position count data rows only, so position 0
        // is the first post even when pull-to-refresh headers sit above it.
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        // Passing a reused view as convertView checks how a row rebinds when the list recycles it.
        return adapter.getView(position, reused, list);
    }

    private void click(int position, int id) {
        // Each call binds a new row, so the click goes through the listeners set during binding
        // for that position.
        row(position).findViewById(id).performClick();
    }

    @Test
    public void memberLikesCommentsSharesOpensCommentsAndDeletesOwnPost() throws Exception {
        login("1001");
        PostListContentFragment posts = open("moments", "category", null, 2);
        // Member 1001 owns post 502, listed first, so only row 0 shows the delete button.
        assertEquals("502", posts.items.get(0).getId());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.content_item_post_delete).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.content_item_post_delete).getVisibility());

        click(1, R.id.content_item_post_like);
        waitFor(() -> "1".equals(posts.items.get(1).getLikeCount()));
        // Liking row 1 (post 501) turns its like count into the string "1" and stores ["1001"] as
        // its likers on the server.
        assertEquals("[\"1001\"]", server.store.getAsJsonObject("community_likes").get("501").toString());

        click(1, R.id.content_item_post_replay);
        CommentReplyDialog dialog = (CommentReplyDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_comment_input)).setText("说得好");
        dialog.findViewById(R.id.dialog_comment_send).performClick();
        // Sending from the reply dialog adds one comment to post 501, stored under its id in
        // details_follows.
        waitFor(() -> posts.items.get(1).getFollowCount() == 1);
        JsonObject comment = server.store.getAsJsonObject("details_follows").getAsJsonArray("501").get(0).getAsJsonObject();
        assertEquals("说得好", comment.get("content").getAsString());
        // A tap on one's own comment opens its menu: copy puts it on the clipboard, delete removes it.
        ((ViewGroup) row(1).findViewById(R.id.content_item_post_list_group)).getChildAt(0).performClick();
        // In the own-comment menu, item 1 copies and item 0 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("说得好", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        ((ViewGroup) row(1).findViewById(R.id.content_item_post_list_group)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> posts.items.get(1).getFollowCount() == 0);
        assertEquals(0, server.store.getAsJsonObject("details_follows").getAsJsonArray("501").size());

        click(0, R.id.content_item_post_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The shared URL ends with the moments page query for menu moments and post 502, with
        // handleFlag=1.
        assertTrue(Platform.lastShare.getUrl().endsWith("moments.html?menuId=moments&id=502&handleFlag=1"));

        click(0, R.id.content_item_post_more_tv);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryFollowActivity.class.getName(), comments.getComponent().getClassName());
        // The more link opens SummaryFollowActivity with the post id as its param.
        assertEquals("502", comments.getStringExtra("INTENT_KEY_PARAM"));

        click(0, R.id.content_item_post_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> posts.items.size() == 1);
        assertEquals(activity.getString(R.string.delete_success), toast());
        // Deleting post 502 shows the delete_success toast and removes every "502" from
        // community_posts.
        assertFalse(server.store.getAsJsonArray("community_posts").toString().contains("\"502\""));
    }

    @Test
    public void likeCountsOncePerMemberAndOnlyOwnPostsAreDeletedWhileOthersAreReported() throws Exception {
        login("1002");
        PostListContentFragment posts = open("moments", "category", null, 2);
        click(0, R.id.content_item_post_like);
        waitFor(() -> "1".equals(posts.items.get(0).getLikeCount()));
        click(0, R.id.content_item_post_like);
        // The second tap is stopped on the device, because the member id plus post id flag
        // ("1002502_like") is already true; it only shows the likeed toast.
        assertEquals(activity.getString(R.string.likeed), toast());
        // Another device of the same member: the stand-in refuses the second like.
        PreferenceUtils.getInstance(activity).putBoolean("1002502_like", false);
        click(0, R.id.content_item_post_like);
        waitFor(() -> "您已经赞过了".equals(toast()));
        // Even with the local flag cleared, the server keeps exactly one like for 502.
        assertEquals(1, server.store.getAsJsonObject("community_likes").getAsJsonArray("502").size());

        // The anonymous callback can only capture effectively final locals, so the reply message
        // is passed out through a one-element array; either success or failure fills it.
        String[] reply = new String[1];
        // Asks the server directly to delete post 502 as member 1002, who does not own it; the
        // expected reply is the server's refusal message.
        new FeedService().submitAuthBase("moments", "502", "1002", new ApiCallback<BaseBean>() {
            public void onStart() {
            }

            public void onSuccess(BaseBean result) {
                reply[0] = result.getMessage();
            }

            public void onFailure(ProviderResult result) {
                reply[0] = result.getMessage();
            }
        });
        waitFor(() -> reply[0] != null);
        assertEquals("只能删除自己发布的内容", reply[0]);

        // The paiker channel uses flavor content and list flavor paikeListContent and holds one
        // post that member 1002 does not own, so it has no delete button.
        PostListContentFragment paike = open("paiker", "content", "paikeListContent", 1);
        assertEquals(View.GONE, row(0).findViewById(R.id.content_item_post_delete).getVisibility());
        View liked = row(0);
        // With no likers yet, the row hides its liker names.
        assertEquals(View.GONE, liked.findViewById(R.id.content_item_post_like_tv).getVisibility());
        // Once the post has a like, the row bound again as the list reuses it names the member.
        paike.items.get(0).setLikeUser(new User[]{new Gson().fromJson("{\"uName\":\"李四\"}", User.class)});
        assertEquals(View.VISIBLE, row(0, liked).findViewById(R.id.content_item_post_like_tv).getVisibility());
        click(0, R.id.content_item_post_report);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
        // Picking reason row 1 files a report; the store's first report names post 503 and that
        // reason's text.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        waitFor(() -> activity.getString(R.string.report_success).equals(toast()));
        JsonObject report = server.store.getAsJsonArray("details_reports").get(0).getAsJsonObject();
        assertEquals("503", report.get("reportContentId").getAsString());
        assertEquals("色情低俗", report.get("reportReason").getAsString());
    }
}
