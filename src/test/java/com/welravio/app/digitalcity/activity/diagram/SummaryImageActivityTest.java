/*
 * Drives the photo-set detail screen and the full-screen image browser under Robolectric, against
 * the server reached through the inherited server field. The first test logs member 1001 in and
 * opens set g1. It then walks through gallery taps, a comment, a favourite, a share and the jump
 * to the comment list, checking each result both on screen and in server.store. The second test
 * opens an id the server has no record of and checks that the share button does nothing. The third
 * builds the browser from an explicit URL array and a start position.
 */
package com.welravio.app.digitalcity.activity.diagram;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SummaryImageActivityTest extends DetailsTest {
    @Test
    public void photoSetShowsGalleryAndMemberCommentsFavouritesShares() throws Exception {
        // Logging in first matters because the favourite is later looked up under this member id
        // in details_favorites.
        login("1001");
        // The intent helper pairs extra keys with values, here id g1 and menu id photo. setup()
        // runs create, start and resume, so loading begins.
        SummaryImageActivity a = Robolectric.buildActivity(SummaryImageActivity.class, intent(SummaryImageActivity.class, "intent_key_param_id", "g1", "INTENT_KEY_MENU_ID", "photo")).setup().get();
        TextView title = (TextView) a.findViewById(R.id.pic_summary_image_title);
        // The title is filled in only when the set's reply arrives, so the test polls for it
        // instead of reading it at once.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("城市夜景图集", title.getText().toString());
        Gallery gallery = (Gallery) a.findViewById(R.id.pic_summary_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // Tapping a picture toggles the overlay: the first tap hides the content panel and a
        // second tap on the same item brings the action bar back.
        gallery.performItemClick(null, 0, 0);
        assertEquals(View.GONE, a.findViewById(R.id.pic_summary_image_content).getVisibility());
        gallery.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pic_summary_image_actionbar).getVisibility());

        // The comment dialog is fetched as the latest dialog, so no other dialog may open between
        // the click and this line.
        a.findViewById(R.id.tv_comment).performClick();
        CommentReplyDialog dialog = (CommentReplyDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_comment_input)).setText("真美");
        dialog.findViewById(R.id.dialog_comment_send).performClick();
        // The follow counter reading 1 shows that the post round trip finished; the server's
        // summary record is then checked as well.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_follow_num)).getText().toString().equals("1"));
        assertEquals(1, summary("g1").get("followCount").getAsInt());

        a.findViewById(R.id.iv_favorite).performClick();
        waitFor(() -> a.findViewById(R.id.iv_favorite).isSelected());
        // The saved favourite is the first entry in member 1001's array, and its targetView type
        // must echo the menu id photo.
        assertEquals("photo", server.store.getAsJsonObject("details_favorites").getAsJsonArray("1001").get(0).getAsJsonObject().getAsJsonObject("targetView").get("type").getAsString());

        a.findViewById(R.id.iv_share).performClick();
        // Item 0 of the share chooser picks the first platform, and Platform.lastShare records
        // what was handed to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The link carries menuId and id from the launch intent, followed by handleFlag=1.
        assertTrue(Platform.lastShare.getUrl().endsWith("photo.html?menuId=photo&id=g1&handleFlag=1"));
        assertEquals("城市夜景图集", Platform.lastShare.getTitle());
        // The share image is the set's first picture, g1_1.png, under the server's base URL.
        assertEquals(server.base() + "/image/g1_1.png", Platform.lastShare.getImageUrl());

        // The comment list receives the set id under INTENT_KEY_PARAM, not under the launch key
        // intent_key_param_id.
        a.findViewById(R.id.iv_actionbar_right).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(SummaryFollowActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("g1", comments.getStringExtra("INTENT_KEY_PARAM"));
    }

    @Test
    public void unknownPhotoSetShowsItIsEmptyAndShareDoesNothing() throws Exception {
        SummaryImageActivity a = Robolectric.buildActivity(SummaryImageActivity.class, intent(SummaryImageActivity.class, "intent_key_param_id", "g9", "INTENT_KEY_MENU_ID", "photo")).setup().get();
        TextView status = (TextView) a.findViewById(R.id.id_summary_loading_view).findViewById(R.id.loading_text);
        // The loading view switching to the empty-status text shows that the failed load for g9
        // has been handled.
        waitFor(() -> a.getString(R.string.loading_status_empty).equals(status.getText().toString()));
        // If the share button opened a chooser, that chooser would become the latest alert dialog,
        // so assertSame shows that nothing opened.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.iv_share).performClick();
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void imageBrowserStartsAtGivenImageAndTapCloses() throws Exception {
        Intent intent = intent(ImageBrowerActivity.class);
        // The browser gets its pictures directly as URLs and needs no load, which is why the
        // loading overlay must stay hidden.
        intent.putExtra("INTENT_KEY_PARAM", new String[]{server.base() + "/image/a.png", server.base() + "/image/b.png", server.base() + "/image/c.png"});
        intent.putExtra("INTENT_KEY_GALLERY_POSITION", 1);
        ImageBrowerActivity a = Robolectric.buildActivity(ImageBrowerActivity.class, intent).setup().get();
        Gallery gallery = (Gallery) a.findViewById(R.id.pic_summary_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        // Gallery position 1 makes the second picture, b.png, the one selected at start.
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(View.GONE, a.findViewById(R.id.pic_summary_image_content).getVisibility());
        assertEquals("no loading overlay over the pictures", View.GONE, a.findViewById(R.id.id_summary_loading_view).getVisibility());
        // In the browser a tap closes the screen instead of toggling the overlay.
        gallery.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
    }
}
