/*
 * Opens SlideContentActivity the way the personal menu's "mycenter" item does and checks the
 * member's own pages: comments at index 4, favourites at 5, posts at 6 and the board at 3.
 * Deletions go through long-press confirm dialogs, and the tests check both the server store and
 * the preferences afterwards. open builds the target, round-trips the intent through a Parcel,
 * launches the activity and waits for a seven-page pager. page then selects an index, idles the
 * main looper and returns that page's fragment. Because every open reassigns pager, page always
 * works on the most recently opened activity.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SlideContentActivity;
import com.welravio.app.digitalcity.activity.live.SummaryVideoActivity_new;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.bean.menu.Params;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The member's own lists: the personal menu's "mycenter" screen (SlideContentActivity) on the stand-in. */
public class MyListsContentFragmentTest extends DetailsTest {
    /**
     * Reassigned by each open, so a second open in the same test points page at the new activity.
     */
    private ViewPager pager;

    /**
     * The cast is unchecked: the caller's declared type must match the fragment at that index, or
     * the assignment throws ClassCastException. Idling after setCurrentItem runs the work the
     * selection posted before the fragment is handed back.
     */
    private <T extends Fragment> T page(int index) {
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Opens 我的中心 with its intent marshalled, as a device delivers it. */
    private SlideContentActivity open() throws Exception {
        Params params = new Params();
        params.setId("mycenter");
        MenuTargetView target = new MenuTargetView();
        target.setType("native");
        target.setFlavor("category");
        target.setTitle("我的中心");
        target.setParams(params);
        // Writing the intent into a Parcel and reading it back makes the activity receive a
        // freshly unmarshalled MenuTargetView instead of the instance built here.
        Parcel parcel = Parcel.obtain();
        new Intent(RuntimeEnvironment.getApplication(), SlideContentActivity.class)
                .putExtra("INTENT_KEY_MENU_TARGETVIEW", target).putExtra("INTENT_KEY_MENU_ID", "mycenter").writeToParcel(parcel, 0);
        // The read must start where writing began, so the position is rewound to 0 before
        // createFromParcel.
        parcel.setDataPosition(0);
        SlideContentActivity activity = Robolectric.buildActivity(SlideContentActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        pager = activity.findViewById(R.id.pager);
        // The centre is ready once its adapter reports 7 pages; the tests use indexes 3 to 6.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        return activity;
    }

    @Test
    public void reopenedCentreListsANewComment() throws Exception {
        // After a first visit, a new comment by member 1001 is added to the store under n1.
        // Reopening must fetch the list again, so 3 rows before means 4 after.
        login("1001");
        open();
        MyFollowListContentFragment first = page(4);
        // The comments page exposes its rows through initListView; it is polled until non-null and
        // non-empty.
        waitFor(() -> first.initListView() != null && !first.initListView().isEmpty());
        int before = first.initListView().size();
        server.store.getAsJsonObject("details_follows").getAsJsonArray("n1").add(JsonParser.parseString(
                "{\"id\":\"f-new\",\"content\":\"新评论\",\"date\":\"2024-05-09 10:00:00\",\"user\":{\"uid\":\"1001\",\"uName\":\"张三\"}}"));
        open();
        MyFollowListContentFragment again = page(4);
        waitFor(() -> again.initListView() != null && again.initListView().size() == before + 1);
    }

    @Test
    public void favouritesAreDeletedByLongPressAndMyPostsAndCommentsOpen() throws Exception {
        login("1001");
        // Seeds one favourite, n1, for member 1001 in the store's details_favorites.
        server.store.getAsJsonObject("details_favorites").add("1001", JsonParser.parseString(
                "[{\"id\":\"n1\",\"title\":\"城区新建三座口袋公园\",\"date\":\"2024-05-01 10:00:00\",\"targetView\":{\"id\":\"n1\",\"menuId\":\"news\",\"type\":\"news\"}}]"));
        // The like flag key is the member id followed by the content id (1001 + n1). Deleting the
        // favourite must write it false: the later read uses default true, so false can only come
        // from a stored false.
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putBoolean("1001n1_like", true);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("preference_user_name", "张三");
        SlideContentActivity activity = open();

        MyFavoritListContentFragment favorites = page(5);
        waitFor(() -> favorites.items != null && favorites.items.size() == 1);
        ListView list = ((PullToRefreshListView) favorites.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
        // Calls the long-click listener directly. The position is offset by the list's header
        // count so it addresses the first data row, and the view is null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> favorites.items.isEmpty());
        // The delete must reach the server: member 1001's favourites array ends up empty.
        assertEquals(0, server.store.getAsJsonObject("details_favorites").getAsJsonArray("1001").size());
        assertFalse(PreferenceUtils.getInstance(activity).getBooleanWithDefault("1001n1_like", true));

        MyPostListContentFragment posts = page(6);
        waitFor(() -> posts.items != null && posts.items.size() == 2);
        // The posts page lists post 503 first among its 2 rows.
        assertEquals("503", posts.items.get(0).getId());

        // A one-element array lets the lambda below add to the count. It counts every comment in
        // any details_follows array whose user uid is 1001, which is how many rows the comments
        // page must show.
        int[] mine = {0};
        server.store.getAsJsonObject("details_follows").entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(
                f -> mine[0] += "1001".equals(f.getAsJsonObject().getAsJsonObject("user").get("uid").getAsString()) ? 1 : 0));
        MyFollowListContentFragment comments = page(4);
        waitFor(() -> comments.initListView() != null && comments.initListView().size() == mine[0]);
        assertEquals("张三", comments.initListView().get(0).getUser().getuName());
        // Revisiting the comments page must hide its loading view once the rows are there.
        assertEquals("the revisited page shows its rows", View.GONE, comments.getView().findViewById(R.id.id_content_loading_view).getVisibility());
        assertEquals("n1", comments.initListView().get(0).getTargetView().getId());
        // Row 0 opens the news screen for n1. Rows 1 and 2 are read straight after each click
        // because getNextStartedActivity dequeues intents in the order they were started.
        comments.onItemClick2(0);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryNewsActivity1.class.getName(), news.getComponent().getClassName());
        assertEquals("n1", news.getStringExtra("intent_key_param_id"));
        comments.onItemClick2(1);
        Intent video = shadowOf(activity).getNextStartedActivity();
        comments.onItemClick2(2);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(SummaryVideoActivity_new.class.getName(), live.getComponent().getClassName());
        assertEquals(SummaryVideoActivity_new.class.getName(), video.getComponent().getClassName());
        // One assert checks all four extras: the video row passes v101 under menu vod and the live
        // row passes l201 under menu live, and both open SummaryVideoActivity_new.
        assertEquals("v101 vod l201 live", video.getStringExtra("INTENT_KEY_PARAM") + " " + video.getStringExtra("INTENT_KEY_MENU_ID")
                + " " + live.getStringExtra("INTENT_KEY_PARAM") + " " + live.getStringExtra("INTENT_KEY_MENU_ID"));
        // The list sends its category as contentId; the comment is found by its own id.
        comments.onItemLongClick2(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete leaves one row fewer than the count taken above.
        waitFor(() -> comments.initListView().size() == mine[0] - 1);

        FollowListContentFragment board = page(3);
        // The board page shows the store's myfollow entries, 2 of them.
        waitFor(() -> board.initListView() != null && board.initListView().size() == 2);
        board.onItemLongClick2(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> board.initListView().size() == 1);
        // After deleting row 1, the one entry left in the store's myfollow array is f-myfollow-2.
        assertEquals("f-myfollow-2", server.store.getAsJsonObject("details_follows").getAsJsonArray("myfollow").get(0).getAsJsonObject().get("id").getAsString());
    }
}
