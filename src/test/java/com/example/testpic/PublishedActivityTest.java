/*
 * Robolectric tests that drive the post publishing screens through their UI against the server
 * state exposed by DetailsTest. Helpers open a screen with the intent extras a channel would send,
 * open the add-media popup, enter text and send, and read posts back from the store. One test
 * follows two successful publishes and their uploads. The other follows the refusals, then an
 * upload failure that removes the post it created.
 */
package com.example.testpic;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.VideoRecodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post as the moments and paike channels open it: the checks, the publish and the uploads. */
public class PublishedActivityTest extends DetailsTest {

    private static <T extends PublishedActivity> ActivityController<T> open(Class<T> screen, String[] names, String[] ids) {
        // Without category ids, the post type extra is 3 and no category extras are sent. With
        // ids, it is 0, and the names, ids and starting position 0 are added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("INTENT_KEY_POST_TYPE", ids == null ? 3 : 0);
        if (ids != null) {
            intent.putExtra("INTENT_KEY_PARAM", names).putExtra("INTENT_KEY_PARAM_2", ids).putExtra("INTENT_KEY_POS", 0);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The add cell's popup, then one of its choices; returns the screen that choice started. */
    private static Intent pick(Activity activity, int choice) {
        GridView grid = activity.findViewById(R.id.content_post_activity_gridview);
        // The add cell sits after the thumbnails, so its position equals the number of loaded
        // bitmaps.
        grid.performItemClick(null, SelectedPhotos.bitmaps.size(), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.content_post_activity_editText)).setText(text);
        activity.findViewById(R.id.content_post_activity_send).performClick();
    }

    private static File video(int size) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // The file holds size zero bytes. Only its length matters to the tests, and size 0 makes
        // an empty clip.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private JsonObject post(String id) {
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("community_posts")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Null when no stored post has that id.
        return null;
    }

    @Test
    public void memberPublishesPhotosThenPaikeVideoAndEachFileIsUploaded() throws Exception {
        login("1001");
        ActivityController<PublishedActivity> controller = open(PublishedActivity.class, new String[]{"招聘"}, new String[]{"moments_job"});
        PublishedActivity activity = controller.get();
        // The first thumbnail pass (no photos yet) shows the tips when it ends.
        waitFor(() -> activity.findViewById(R.id.post_pic_and_video_tips_tv).getVisibility() == android.view.View.VISIBLE);
        assertEquals(ImageBucketActivity.class.getName(), pick(activity, R.id.item_popupwindows_Photo).getComponent().getClassName());
        for (int i = 0; i < 2; i++) {
            // Two real 40 by 30 PNG files are written, and their paths are added to the shared
            // SelectedPhotos list that the screen reads.
            File photo = File.createTempFile("IMG_" + i, ".PNG");
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
            SelectedPhotos.paths.add(photo.getPath());
        }
        // Cycling the activity back to resumed makes it load thumbnails for the new paths, which
        // the next wait checks.
        controller.pause().stop().restart().resume();
        waitFor(() -> SelectedPhotos.bitmaps.size() == 2);
        send(activity, "招聘两名店员");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.publish_success), toast());
        JsonObject post = post("504");
        assertEquals("moments_job", post.get("categoryId").getAsString());
        // The photos are expected under the new post's id, numbered in selection order, with the
        // upper-case .PNG names stored as 0.png and 1.png.
        assertEquals("[\"{base}/upload/file/504/0.png\",\"{base}/upload/file/504/1.png\"]", post.get("thumbUrls").toString());
        assertEquals("expose", server.store.getAsJsonArray("community_uploads").get(0).getAsJsonObject().get("type").getAsString());
        controller.destroy();

        PublishPaikeActivity paike = open(PublishPaikeActivity.class, null, null).get();
        Intent recorder = pick(paike, R.id.item_popupwindows_video);
        assertEquals(VideoRecodeActivity.class.getName(), recorder.getComponent().getClassName());
        // The recorder's result is delivered directly, carrying the path of a 300000-byte file.
        shadowOf(paike).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("path", video(300000).getPath()));
        // Empty text is accepted here because a video is attached.
        send(paike, "");
        waitFor(paike::isFinishing);
        JsonArray videos = post("505").getAsJsonArray("videos");
        assertEquals("paiker", post("505").get("menuId").getAsString());
        assertEquals(300000, videos.get(0).getAsJsonObject().get("fileSize").getAsInt());
    }

    @Test
    public void emptyPostsWrongCategoriesAndPaikeWithoutMediaAreRefusedAndAFailedUploadDeletesThePost() throws Exception {
        login("1001");
        PublishedActivity activity = open(PublishedActivity.class, new String[]{"全部", "招聘"}, new String[]{"moments_job"}).get();
        send(activity, "");
        assertEquals(activity.getString(R.string.publish_content_is_null), toast());
        // Opens the category dialog and picks list item 1; sending afterwards fails the category
        // check.
        activity.findViewById(R.id.content_post_activity_rbt_category).performClick();
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 1, 1);
        send(activity, "有内容");
        assertEquals(activity.getString(R.string.publish_type_is_selected_wrongly), toast());

        PublishPaikeActivity paike = open(PublishPaikeActivity.class, null, null).get();
        // The paike screen refuses text without a video.
        send(paike, "只有文字");
        assertEquals(paike.getString(R.string.publish_add_video), toast());
        Intent recorder = pick(paike, R.id.item_popupwindows_video);
        // A zero-byte video makes the upload fail. The test then expects the post created for it
        // to be deleted, the screen to stay open and no upload to be recorded.
        shadowOf(paike).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("path", video(0).getPath()));
        send(paike, "空视频");
        waitFor(() -> "上传出错".equals(toast()));
        waitFor(() -> post("504") == null);
        assertFalse(paike.isFinishing());
        assertTrue(server.store.getAsJsonArray("community_uploads").size() == 0);
    }
}
