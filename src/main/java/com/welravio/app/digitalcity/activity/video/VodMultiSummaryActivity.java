/*
 * Shows a multi-episode video page. onCreate reads a menu id and parameter from the launching
 * intent, wires up the video controller and the episode list, then asks FeedService for a Summary.
 * On success, the summary's title, episode description and introduction fill a list header, the
 * episodes fill the adapter, and the first episode plays through the same onItemClick path a user
 * tap takes. The title, playUrl and currentPlayUrl fields are shared between playback and sharing,
 * so they follow the most recently selected episode. Volume keys and vertical controller drags
 * both report through one VolumnToast overlay, and a running radio broadcast is stopped each time
 * the page starts.
 */
package com.welravio.app.digitalcity.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.DeviceOrientation;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.callback.FeedService;
import com.welravio.app.digitalcity.ui.ContentItemVodEpisode;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.ExpandableTextView;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VodMultiSummaryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private CommonVideoView videoView;
    private CommonVideoController videoController;
    private LoadingView loadingView;

    private ListView listView;
    private TextView titleView, collectionCountView;
    private ExpandableTextView descriptionView;

    private View headerView;
    private List<EpisodeItem> episodes;
    private GroupListAdapter<EpisodeItem> adapter;
    /**
     * playUrl feeds onShare while currentPlayUrl feeds playCurrent; onItemClick sets both to the
     * same episode URL.
     */
    private String playUrl,currentPlayUrl; // 当前播放的视频实际Url
    private String title;

    private Summary summary;
    private String menuId, param,coverUrl,summaryText;

    private FeedService summaryLoader;
    private VolumnToast volumeOverlay;

    /**
     * Launch helper; onCreate reads both extras back under these same key strings, so the two
     * places must agree on them.
     */
    public static void start(Context context, String menuId, String param) {
        Intent intent = new Intent(context, VodMultiSummaryActivity.class);
        intent.putExtra("INTENT_KEY_MENU_ID", menuId);
        intent.putExtra("INTENT_KEY_PARAM", param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the shared DeviceOrientation instance for this activity and applies its
        // orientation before the layout is set.
        DeviceOrientation.init(this);
        DeviceOrientation.getInstance().applyOrientation(this);

        setContentViewQuiet(R.layout.activity_vod_multi_summary, true);

        if (getIntent() != null) {
            menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
            param = getIntent().getStringExtra("INTENT_KEY_PARAM");
        }

        summaryLoader = new FeedService();

        volumeOverlay = new VolumnToast(this);

        initViews();
        // loadData must follow initViews because its callbacks touch loadingView, listView and the
        // header views created there.
        loadData();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        videoView = (CommonVideoView) findViewById(R.id.d_video_view);

        videoController = (CommonVideoController) findViewById(R.id.d_video_controller);
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

            @Override
            public void onScrollVertically(float percent, int type) {
                if (volumeOverlay != null) {
                    volumeOverlay.showProgress(percent * 100);
                }
            }

        });

        listView = (ListView) findViewById(R.id.lv_content);
        episodes = new ArrayList<>();
        adapter = new GroupListAdapter<>(this, ContentItemVodEpisode.class, episodes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // header view
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_vod_summary_head, null);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        collectionCountView = (TextView) headerView.findViewById(R.id.iv_collection_num);
        descriptionView = (ExpandableTextView) headerView.findViewById(R.id.expand_text_view);

    }

    private void loadData() {
        summaryLoader.loadSummary(menuId, param, new ApiCallback<Summary>() {

            @Override
            public void onStart() {
                // Status values set in this callback: 1 while loading, 0 once content is bound, 2
                // for no_data and 3 for net_error.
                loadingView.setStatus(1);
            }

            @Override
            public void onSuccess(Summary result) {
                // The request can finish after the activity is gone; returning here keeps the
                // views of a destroyed activity untouched.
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
                // Any status other than these two leaves the loading view unchanged.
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
        this.coverUrl = summary.getContent().getVideoCoverImgUrl();
        this.summaryText=summary.getContent().getSummary();
        title = summary.getContent().getTitle();
        bindViews();
        // Order matters: bindViews adds the header before loadEpisodes simulates a click at
        // position 1, which relies on that header to map to episode 0.
        loadEpisodes();
    }

    private void bindViews() {

        if (title != null) {
            titleView.setText(summary.getContent().getTitle());
        }

        if(summary.getContent().getEpisodesDesc()!=null){
            collectionCountView.setText(summary.getContent().getEpisodesDesc());
        }

        if (summaryText != null) {
            String introduction=getResources().getString(R.string.introduction);
            // The introduction label string is prefixed to the summary text so that both sit in
            // one styled text.
            SpannableStringBuilder ss=new SpannableStringBuilder(introduction+summary.getContent().getSummary());
            // Characters 0 to 3 of the combined text get the colour and size. EXCLUSIVE_INCLUSIVE
            // means that text inserted at the end of that range would also pick up the styling.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),0,3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.dp_13)),0,3,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(ss);
        }

        // Runs on each bindViews pass, so the header is added once per bound summary.
        listView.addHeaderView(headerView);
        adapter.notifyDataSetChanged();

    }

    private void loadEpisodes() {
        EpisodeItem[] episodeItems=summary.getContent().getEpisodes();
        if(episodeItems==null||episodeItems.length==0){
            return;
        }
        episodes.addAll(Arrays.asList(episodeItems));
        adapter.notifyDataSetChanged();
        // Position 1 with the single header gives index 1 - 1 = 0, so the first episode starts
        // automatically; onItemClick never reads the null view or the id 2.
        onItemClick(listView, null, 1, 2L);
    }

    public void onBackClicked(View v){
        finish();
    }

    @Override
    public void onBackPressed() {
        if (videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (episodes.size() == 0) {
            return;
        }

        // List positions include headers: with one header, tapping position 3 selects
        // episodes.get(2), and tapping the header gives -1, which is ignored below.
        int index = position - listView.getHeaderViewsCount();

        if (index < 0) {
            return;
        }

        final EpisodeItem item = episodes.get(index);
        if (item != null) {
            playUrl = item.getVideoPlayUrl();
            currentPlayUrl=item.getVideoPlayUrl();
            // Replaces the summary title with the episode subtitle, so from here on both the
            // player title and onShare use the selected episode's subtitle.
            title=item.getSubtitle();
            // Playback is posted to the list's message queue and runs 50 ms later, after this
            // click handler has returned.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurrent();
                }
            }, 50);
        }
    }

    private void playCurrent() {
        play(currentPlayUrl);
    }

    /**
     * 播放视频
     */
    public void play(String url) {
        CommonVideoController controller = videoController;
        if (controller != null) {
            videoController.setKeepControlBar(false);
            CommonVideoController.CommonTextsEditor textsEditor = controller.editTexts();
            textsEditor.setTitleText(title);
            // Each new media clears the controller's description text, so only the title is shown.
            textsEditor.setDescriptionText(null);
            textsEditor.commit();
            LogUtils.logDebug("play url=" + url);
            controller.openMedia(new MediaRequest(url));
        }
    }

    // 分享视频详情
    public void onShare(View view) {
        // Shares the last selected episode's URL and subtitle together with the summary's
        // introduction text and cover image.
        ShareHelper.getInstance().shareVideoLink(this, title, menuId, playUrl, summaryText, coverUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Read on every key press, so each press steps from the controller's current level, e.g.
        // 0.5 becomes 0.6 on volume up and the overlay shows 60.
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
                // Only the two volume keys are consumed here; every other key returns the base
                // class result.
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    protected void onStart() {
        //判断是否播放电台,播放则停止
        String playStatus=PreferenceUtils.getInstance(this).getString("broadcast_play_status");
        // Runs before super.onStart, so each time the page starts, a radio stream whose stored
        // status is playing or play is told through AudioService to stop.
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
