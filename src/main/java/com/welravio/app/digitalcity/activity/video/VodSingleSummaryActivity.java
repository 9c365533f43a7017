/*
 * Shows a single video page. It reads a menu id and parameter from the intent, requests a Summary
 * through FeedService, fills in the title, viewer count and description, then immediately plays
 * the first episode's URL. Unlike the multi-episode page there is no episode list: the summary
 * title stays as the player title, and the first episode's URL is what onShare sends. Volume keys
 * and vertical controller drags report through the VolumnToast overlay, a running radio broadcast
 * is stopped each time the page starts, and the player is released on destroy.
 */
package com.welravio.app.digitalcity.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.DeviceOrientation;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.callback.FeedService;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnToast;

public class VodSingleSummaryActivity extends BaseActivity {
    private CommonVideoController videoController;

    private LoadingView loadingView;

    private TextView titleView, clickCountView ,descView;

    private String playUrl;
    /**
     * playUrl is sent by onShare and firstPlayUrl is opened by playFirstEpisode; bindSummary fills
     * both from the first episode.
     */
    private String firstPlayUrl;
    private String title;
    private String coverUrl, summaryText;

    private FeedService summaryLoader;
    private VolumnToast volumeOverlay;
    private String menuId, param;
    private Summary summary;

    /**
     * Launch helper; the extra keys must match the ones onCreate reads back.
     */
    public static void start(Context context, String menuId, String param) {
        Intent intent = new Intent(context, VodSingleSummaryActivity.class);
        intent.putExtra("INTENT_KEY_MENU_ID", menuId);
        intent.putExtra("INTENT_KEY_PARAM", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceOrientation.init(this);
        DeviceOrientation.getInstance().applyOrientation(this);

        setContentViewQuiet(R.layout.activity_vod_single_summary, true);

        if (getIntent() != null) {
            menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
            param = getIntent().getStringExtra("INTENT_KEY_PARAM");
        }

        summaryLoader = new FeedService();

        volumeOverlay = new VolumnToast(this);

        initViews();

        // loadData follows initViews because its callbacks touch loadingView and the text views
        // found there.
        loadData();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        videoController = (CommonVideoController) findViewById(R.id.d_video_controller);
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

            @Override
            public void onScrollVertically(float percent, int type) {
                if (volumeOverlay != null) {
                    // The drag percent is scaled by 100 for the overlay, e.g. 0.35 shows 35.
                    volumeOverlay.showProgress(percent * 100);
                }
            }

        });

        titleView = (TextView) findViewById(R.id.tv_title);
        clickCountView = (TextView) findViewById(R.id.tv_click_count);
        descView = (TextView) findViewById(R.id.tv_desc);

    }

    private void loadData() {
        summaryLoader.loadSummary(menuId, param, new ApiCallback<Summary>() {

            @Override
            public void onStart() {
                // Same status values as the callbacks below use: 1 loading, 0 bound, 2 for
                // no_data, 3 for net_error; any other failure status leaves the view unchanged.
                loadingView.setStatus(1);
            }

            @Override
            public void onSuccess(Summary result) {
                // The response can arrive after the activity is destroyed; returning keeps its
                // views untouched.
                if (isDestroyed()) {
                    return;
                }

                // A null result or null content leaves the loading view at status 1.
                if (result != null && result.getContent() != null) {
                    bindSummary(result);
                    loadingView.setStatus(0);
                }
            }

            @Override
            public void onFailure(ProviderResult result) {
                if (result.getStatus().equals("no_data")) {
                    loadingView.setStatus(2);
                } else if ("net_error".equals(result.getStatus())) {
                    loadingView.setStatus(3);
                }
            }
        });
    }


    private void bindSummary(Summary result) {
        this.summary = result;
        coverUrl = summary.getContent().getVideoCoverImgUrl();
        summaryText = summary.getContent().getSummary();
        title = summary.getContent().getTitle();

        int clickCount = summary.getContent().getClickCount();

        if (title != null) {
            titleView.setText(title);
        }
        // The count is always written, even when it is 0, with a fixed suffix appended, e.g. 120
        // shows as "120人观看".
        clickCountView.setText(clickCount+"人观看");
        if (summaryText != null) {
            descView.setText(summaryText);
        }

        // With no episodes nothing plays and playUrl stays null, so onShare then passes a null
        // URL.
        if(summary.getContent().getEpisodes()!=null&&summary.getContent().getEpisodes().length>0){
            playUrl=summary.getContent().getEpisodes()[0].getVideoPlayUrl();
            firstPlayUrl=summary.getContent().getEpisodes()[0].getVideoPlayUrl();
            playFirstEpisode();
        }

    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves full screen; a later press finishes the activity.
        if (videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    private void playFirstEpisode(){
        play(firstPlayUrl);
    }

    /**
     * 播放视频
     * @param url 播放Url
     */
    public void play(String url) {
        CommonVideoController controller = videoController;
        if (controller != null) {
            videoController.setKeepControlBar(false);
            CommonVideoController.CommonTextsEditor textsEditor = controller.editTexts();
            textsEditor.setTitleText(title);
            // Each new media clears the controller's description line, leaving only the summary
            // title.
            textsEditor.setDescriptionText(null);
            textsEditor.commit();
            LogUtils.logDebug("play url=" + url);
            controller.openMedia(new MediaRequest(url));
        }
    }

    /**
     * 分享视频详情
     * @param view 分享View
     */
    public void onShare(View view) {
        // Shares the summary title, the first episode's URL, the summary text and the cover image.
        ShareHelper.getInstance().shareVideoLink(this, title, menuId, playUrl, summaryText, coverUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Each volume key steps 0.1 from the current level, e.g. 0.5 becomes 0.4 on volume down
        // and the overlay shows 40; other keys go to the base class.
        float currentVolume = videoController.getVolumePercent();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                currentVolume += 0.1;
                volumeOverlay.showProgress(currentVolume * 100);
                videoController.setVolumePercent(currentVolume);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                currentVolume -= 0.1;
                volumeOverlay.showProgress(currentVolume * 100);
                videoController.setVolumePercent(currentVolume);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    public void onBackClicked(View view){
        finish();
    }

    @Override
    protected void onStart() {
        //判断是否播放电台,播放则停止
        String playStatus= PreferenceUtils.getInstance(this).getString("broadcast_play_status");
        // Checked before super.onStart: a stored status of playing or play makes AudioService
        // receive a stop request each time this page starts.
        if("playing".equals(playStatus)||"play".equals(playStatus)){
            Intent intent=new Intent(this, AudioService.class);
            intent.putExtra("playStatus","stop");
            startService(intent);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (videoController != null) {
            // The player's media is released before the base class tears the activity down.
            videoController.releaseMedia();
        }
        super.onDestroy();
    }
}
