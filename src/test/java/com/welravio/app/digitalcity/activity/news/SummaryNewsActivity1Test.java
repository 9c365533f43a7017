/*
 * Tests the article screen SummaryNewsActivity1 against DetailsTest's server: its content, and the
 * praise, favourite, comment and share actions. open() builds the screen for an article id and
 * waits until the title appears, which marks the details as loaded. Each action is checked on the
 * screen and in server.store. The tests also cover login prompts for logged-out members, empty
 * comments, expired tokens, and favourites kept per member.
 */
package com.welravio.app.digitalcity.activity.news;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.google.gson.JsonArray;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SummaryNewsActivity1Test extends DetailsTest {
    /**
     * The wait ends when the title text is no longer empty, meaning the article details have
     * arrived.
     */
    private SummaryNewsActivity1 open(String id) throws Exception {
        SummaryNewsActivity1 a = Robolectric.buildActivity(SummaryNewsActivity1.class, intent(SummaryNewsActivity1.class, "intent_key_param_id", id, "INTENT_KEY_MENU_ID", "news")).setup().get();
        waitFor(() -> text(a, R.id.tv_news_title).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes into the most recently shown dialog, which must be a CommentReplyDialog, and taps
     * send.
     */
    private static void comment(String text) {
        CommentReplyDialog dialog = (CommentReplyDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_comment_input)).setText(text);
        dialog.findViewById(R.id.dialog_comment_send).performClick();
    }

    /**
     * Returns null when no activity was started, so a caller can tell that nothing was launched.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void articleShowsAndMemberPraisesFavouritesCommentsShares() throws Exception {
        login("1001");
        SummaryNewsActivity1 a = open("n1");
        assertEquals("城市日报", text(a, R.id.tv_news_origin));
        assertEquals("12人赞", text(a, R.id.tv_praise));
        assertEquals("2", text(a, R.id.tv_follow_num));
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_relevant_recommend)).getAdapter().getCount());
        // Tapping the advertisement starts a page whose INTENT_KEY_PARAM is the ad URL.
        a.findViewById(R.id.iv_advertisement).performClick();
        assertEquals(server.base() + "/page/ad", shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_KEY_PARAM"));

        a.findViewById(R.id.iv_news_video_play).performClick();
        CommonVideoController video = (CommonVideoController) a.findViewById(R.id.video_view_controller);
        assertEquals(server.base() + "/media/parks.m3u8", video.getMediaRequest().getDataSource());
        // The gallery receives both of the article's image URLs, in order.
        a.findViewById(R.id.iv_news_diagram_cover).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(new String[]{server.base() + "/image/n1_1.png", server.base() + "/image/n1_2.png"}, gallery.getStringArrayExtra("INTENT_KEY_PARAM"));
        assertEquals(ImageBrowerActivity.class.getName(), gallery.getComponent().getClassName());

        // A praise raises the count from 12 to 13, both on screen and in the server's summary; the
        // label's wording changes once the member has praised.
        a.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> text(a, R.id.tv_praise).equals("13人点赞"));
        assertEquals(13, summary("n1").get("likeCount").getAsInt());

        // Favouriting stores n1 in member 1001's list on the server and selects the icon.
        a.findViewById(R.id.iv_favorite).performClick();
        waitFor(() -> a.findViewById(R.id.iv_favorite).isSelected());
        assertEquals("n1", server.store.getAsJsonObject("details_favorites").getAsJsonArray("1001").get(0).getAsJsonObject().get("id").getAsString());

        // A sent comment is saved on the server first in n1's list, and the count shown rises from
        // 2 to 3.
        a.findViewById(R.id.tv_comment).performClick();
        comment("公园什么时候开放？");
        waitFor(() -> text(a, R.id.tv_follow_num).equals("3"));
        JsonArray follows = server.store.getAsJsonObject("details_follows").getAsJsonArray("n1");
        assertEquals("公园什么时候开放？", follows.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(3, summary("n1").get("followCount").getAsInt());

        // The shared link, title and image are read from the last share that Platform recorded.
        a.findViewById(R.id.iv_wechat).performClick();
        assertTrue(Platform.lastShare.getUrl().endsWith("news.html?menuId=news&id=n1&handleFlag=1"));
        assertEquals("城区新建三座口袋公园", Platform.lastShare.getTitle());
        assertEquals(server.base() + "/image/n1_1.png", Platform.lastShare.getImageUrl());

        a.findViewById(R.id.rl_bottom_follow).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(SummaryFollowActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("n1", comments.getStringExtra("INTENT_KEY_PARAM"));
        // Opened again, the article shows the counts the server now holds.
        SummaryNewsActivity1 again = open("n1");
        assertEquals("reopened, the article shows the stand-in's counts", "13人赞 3", text(again, R.id.tv_praise) + " " + text(again, R.id.tv_follow_num));
    }

    @Test
    public void actionsNeedLoginAndCommentText() throws Exception {
        // Text with "#" and "%" is put into the summary to check that it reaches the WebView
        // unchanged.
        summary("n2").addProperty("summary", "#2 号线票价下调50%。");
        SummaryNewsActivity1 a = open("n2");
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webview_news_content)).getLastLoadDataWithBaseURL().data.contains("#2 号线票价下调50%。"));
        // While logged out, each of the three actions starts LoginActivity, and no comment dialog
        // appears.
        for (int id : new int[]{R.id.tv_comment, R.id.ll_praise, R.id.iv_favorite}) {
            a.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), started(a));
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentReplyDialog);

        login("1001");
        a.findViewById(R.id.tv_comment).performClick();
        // An empty comment shows a toast, and the server's comment count stays at 0.
        comment("");
        assertEquals(a.getString(R.string.comment_content_is_null), toast());
        assertEquals(0, summary("n2").get("followCount").getAsInt());

        // With an expired token, a praise sends the member to LoginActivity and the server count
        // stays at 3.
        PreferenceUtils.getInstance(a).putString("preference_users_token", "token-expired");
        a.findViewById(R.id.ll_praise).performClick();
        waitFor(() -> LoginActivity.class.getName().equals(started(a)));
        assertEquals("Token已过期，请重新登录！", toast());
        assertEquals(3, summary("n2").get("likeCount").getAsInt());
    }

    @Test
    public void favouriteIsKeptPerMemberAndItem() throws Exception {
        // Member 1001's favourite of n3 is seen when n3 is reopened, but not on n4.
        login("1001");
        SummaryNewsActivity1 first = open("n3");
        first.findViewById(R.id.iv_favorite).performClick();
        waitFor(() -> first.findViewById(R.id.iv_favorite).isSelected());
        assertTrue(open("n3").findViewById(R.id.iv_favorite).isSelected());
        assertFalse(open("n4").findViewById(R.id.iv_favorite).isSelected());

        login("1002");
        SummaryNewsActivity1 other = open("n3");
        assertFalse(other.findViewById(R.id.iv_favorite).isSelected());
        // Member 1002 starts with no favourites list on the server. Adding n3 for 1002 leaves the
        // single item in 1001's list as it was.
        assertFalse(server.store.getAsJsonObject("details_favorites").has("1002"));
        other.findViewById(R.id.iv_favorite).performClick();
        waitFor(() -> server.store.getAsJsonObject("details_favorites").has("1002"));
        assertEquals(1, server.store.getAsJsonObject("details_favorites").getAsJsonArray("1001").size());
    }
}
