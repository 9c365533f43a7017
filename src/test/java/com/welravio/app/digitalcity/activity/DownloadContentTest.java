/*
 * Robolectric tests of the download feature, run against MediaTest's local server. Episodes are
 * queued from a player's list and fetched from the two-tab downloads screen, and a download whose
 * file is already complete is checked when it starts. A video is uploaded, its post row registers
 * it as a moment download, and a tap fetches it; clearing moments during a fetch is also covered,
 * as is the login gate. Results are checked through DownloadDatabase, the files on disk and the
 * intents the activities start. waitFor polls until the background work finishes.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.MultipartUploader;
import com.google.gson.Gson;
import com.welravio.app.digitalcity.MediaTest;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.live.SummaryVideoActivity_new;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.util.DownloadDatabase;
import com.welravio.app.digitalcity.util.DownloadManager;
import com.welravio.app.digitalcity.util.MomentDownloadManager;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadContentTest extends MediaTest {
    /**
     * The menu target, parsed from JSON with flavor "download", is passed as an extra to open the
     * downloads screen.
     */
    private static final MenuTargetView DOWNLOADS = new Gson().fromJson("{\"type\":\"native\",\"flavor\":\"download\",\"title\":\"我的下载\"}", MenuTargetView.class);

    /**
     * Returns the list of the fragment whose INTENT_KEY_PARAM argument equals the flavor, or null
     * if no fragment matches.
     */
    private static ListView tab(Activity activity, String flavor) {
        for (Fragment f : ((DownloadContentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (flavor.equals(f.getArguments().getString("INTENT_KEY_PARAM"))) {
                return (ListView) f.getView().findViewById(R.id.lv_content);
            }
        }
        return null;
    }

    @Test
    public void episodeDownloadButtonQueuesItAndTheDownloadsScreenFetchesIt() throws Exception {
        // Opening item v102 plays its first episode, e1, from the server's video path.
        SummaryVideoActivity_new player = Robolectric.buildActivity(SummaryVideoActivity_new.class, intent(SummaryVideoActivity_new.class, "INTENT_KEY_PARAM", "v102", "INTENT_KEY_MENU_ID", "vod")).setup().get();
        assertEquals(server.base() + "/video/v102e1.mp4", playedUrl(player));
        ListView episodes = (ListView) ((ViewPager) player.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.listView1);
        assertEquals(3, episodes.getCount());
        assertEquals(View.VISIBLE, episodes.getChildAt(0).findViewById(R.id.button1).getVisibility());
        // Tapping download on the first row queues that episode, and its button turns disabled.
        episodes.getChildAt(0).findViewById(R.id.button1).performClick();
        assertFalse(episodes.getChildAt(0).findViewById(R.id.button1).isEnabled());
        // Bound again, the row still finds the queued episode.
        assertFalse(episodes.getAdapter().getView(0, episodes.getChildAt(0), episodes).findViewById(R.id.button1).isEnabled());

        // The login flag is set first; without it the downloads screen starts LoginActivity, as
        // downloadsNeedALogin shows.
        PreferenceUtils.getInstance(player).putBoolean("preference_key_is_login", true);
        DownloadContentActivity activity = Robolectric.buildActivity(DownloadContentActivity.class, intent(DownloadContentActivity.class).putExtra("INTENT_KEY_MENU_TARGETVIEW", DOWNLOADS)).setup().get();
        assertNull("only the platform action bar", activity.findViewById(R.id.iv_actionbar_back));
        // There are two pages, looked up by flavor below: "downloading" and "downloaded".
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        ListView downloading = tab(activity, "downloading");
        assertEquals(1, downloading.getCount());
        // Tapping the pending row starts the fetch. The wait ends only when the item has left the
        // downloading tab and appears in the downloaded tab.
        downloading.performItemClick(downloading.getChildAt(0), 0, 0);
        ListView downloaded = tab(activity, "downloaded");
        waitFor(() -> downloaded.getAdapter().getCount() == 1 && downloading.getAdapter().getCount() == 0);

        // The row is keyed by file name, and its recorded size must equal both the server's 51200
        // bytes and the file length on disk.
        DownLoadItem stored = new DownloadDatabase(activity).findByKey("v102e1.mp4");
        assertEquals("over", stored.getStatus());
        assertEquals(51200, stored.getDownloadSize());
        assertEquals(51200, new File(stored.getPath()).length());
        assertEquals(server.base() + "/download/?id=v102e1&file_name=v102e1.mp4&category_id=video", stored.getUrl());
        // This drains any earlier started intent, so the next read returns the one launched by
        // tapping the finished row.
        shadowOf(activity).getNextStartedActivity();
        downloaded.performItemClick(downloaded.getChildAt(0), 0, 0);
        assertEquals(Uri.fromFile(new File(stored.getPath())), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void downloadFoundCompleteWhenStartedLandsInDownloaded() throws Exception {
        // A waiting item with totalSize 51200 whose file is written full-size before
        // toggleDownload. The manager must see it as complete and move it straight to the finished
        // list.
        DownLoadItem item = new DownLoadItem();
        item.setKey("v101e1.mp4");
        item.setPath(MyApplication.downloadDir + "/v101e1.mp4");
        item.setStatus("wait");
        item.setTotalSize(51200);
        item.setType("video");
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addItem(item);
        Files.write(new File(item.getPath()).toPath(), new byte[51200]);
        manager.toggleDownload(item);
        assertEquals(0, manager.getPendingItems().size());
        assertEquals("over", manager.getFinishedItems().get(0).getStatus());
        DownLoadItem stored = new DownloadDatabase(RuntimeEnvironment.getApplication()).findByKey("v101e1.mp4");
        // Status and size are joined into one string so that a failure shows both values.
        assertEquals("over " + 51200, stored.getStatus() + " " + stored.getDownloadSize());
    }

    @Test
    public void postVideoRowRegistersItsDownloadAndATapFetchesTheUploadedFile() throws Exception {
        // A fixed seed gives the same 70000 bytes on every run; they are compared byte for byte
        // with the downloaded file at the end.
        byte[] clip = new byte[70000];
        new Random(7).nextBytes(clip);
        File recorded = File.createTempFile("clip", ".mp4");
        Files.write(recorded.toPath(), clip);
        boolean[] uploaded = {false};
        // The clip is uploaded with id 503 and name clip.mp4; the post's srcUrl below points at
        // the path built from those two values.
        new MultipartUploader().upload(ServiceConfig.getInstance().getUrl("feed.upload.video"), recorded.getPath(), new MultipartUploader.UploadListener() {
            public void onSuccess() {
                uploaded[0] = true;
            }

            public void onFailure() {
            }
        }, "503", "clip.mp4", "paike", "video");
        waitFor(() -> uploaded[0]);
        ContentItem post = new Gson().fromJson("{\"id\":\"503\",\"likeCount\":\"0\",\"videos\":[{\"srcUrl\":\"" + server.base() + "/upload/file/503/clip.mp4\",\"fileSize\":70000}]}", ContentItem.class);
        ContentItemPostView row = new ContentItemPostView(Robolectric.buildActivity(Activity.class).setup().get());
        row.setParam(post);
        // Binding the post registers a moment download keyed by the full video URL, in status
        // "wait".
        row.updateView();
        DownLoadItem item = MomentDownloadManager.getInstance(row.getContext()).findByKey(server.base() + "/upload/file/503/clip.mp4");
        assertEquals("wait", item.getStatus());
        // Tapping the video image starts the fetch, and the item's status moves to "over".
        row.findViewById(R.id.content_item_post_imageview).performClick();
        waitFor(() -> "over".equals(item.getStatus()));
        assertEquals("over", new DownloadDatabase(row.getContext()).findByType("moments").get(0).getStatus());
        assertArrayEquals(clip, Files.readAllBytes(new File(item.getPath()).toPath()));
    }

    @Test
    public void momentsClearedWhileOneDownloadsStayCleared() throws Exception {
        MomentDownloadManager moments = MomentDownloadManager.getInstance(RuntimeEnvironment.getApplication());
        DownLoadItem item = new DownLoadItem();
        item.setKey("v101e1");
        item.setPath(File.createTempFile("moment", ".mp4").getPath());
        item.setUrl(ServiceConfig.getInstance().getUrl("feed.download.video") + "?id=v101e1");
        item.setStatus("wait");
        item.setTotalSize(51200L);
        item.setType("moments");
        moments.addMoment(item);
        // The download is started and the moments are cleared at once, so the clear happens while
        // the fetch is running.
        moments.downloadMoment(item);
        moments.clearAll();
        // Once the file has all 51200 bytes, the sleep and the main-looper idle let any late work
        // posted by the download finish. Only then is the database checked, and it must hold no
        // moments.
        waitFor(() -> new File(item.getPath()).length() == 51200);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DownloadDatabase(RuntimeEnvironment.getApplication()).findByType("moments").isEmpty());
    }

    @Test
    public void downloadsNeedALogin() {
        // Opened without setting the login flag, the screen starts LoginActivity for a result.
        DownloadContentActivity activity = Robolectric.buildActivity(DownloadContentActivity.class, intent(DownloadContentActivity.class).putExtra("INTENT_KEY_MENU_TARGETVIEW", DOWNLOADS)).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login makes the downloads screen finish.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
