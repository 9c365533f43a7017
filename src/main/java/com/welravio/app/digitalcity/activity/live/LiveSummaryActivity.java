/*
 * Shows live TV channels in an embedded video controller. The channel list is fetched through the
 * presenter and each channel becomes a tab. Choosing a channel or a guide episode sets playUrl and
 * subtitle, then opens that URL in the controller through playCurrent and playMedia. A seven-day
 * program guide pager is rebuilt for each selected channel. On start, AudioService is told to stop
 * when preferences record radio as playing. Back leaves full screen before closing the screen, and
 * onDestroy releases the media and stops the Volley queue.
 */
package com.welravio.app.digitalcity.activity.live;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.DeviceOrientation;
import com.welravio.app.digitalcity.adapter.LiveEpgPageAdapter;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.GetEpgParam;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.channel.Channel;
import com.welravio.app.digitalcity.bean.channel.ChannelItem;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnToast;
import com.welravio.app.digitalcity.widget.tab.CommonTabLayout;
import com.welravio.app.digitalcity.widget.tab.SimpleTabEntity;
import com.welravio.app.digitalcity.widget.tab.TabEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LiveSummaryActivity extends BaseActivity {

    private String param;
    private String title;
    private RequestQueue requestQueue;
    private LoadingView loadingView;
    private CommonTabLayout channelTabLayout;
    private ArrayList<TabEntity> tabItems = new ArrayList<>();
    private String playUrl = "";
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CommonVideoController videoController;
    private String subtitle = "";

    private ArrayList<ChannelItem> channelItems;
    private VolumnToast scrollHandler;
    private View contentView;

    private String[] weekNames = {"周日","周一", "周二", "周三", "周四", "周五", "周六"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation helper is initialised with this activity and applied before the layout
        // is set.
        DeviceOrientation.init(this);
        DeviceOrientation.getInstance().applyOrientation(this);
        setContentView(R.layout.activity_live_summary);

        if (getIntent() != null) {
            param = getIntent().getStringExtra("INTENT_KEY_PARAM");
            title = getIntent().getStringExtra("INTENT_KEY_TITLE");
        }
        titleText.setText(title);
        // The toast helper exists before initViews attaches the controller's scroll listener that
        // feeds it.
        scrollHandler = new VolumnToast(this);
        requestQueue = Volley.newRequestQueue(this);
        initViews();
        loadChannels();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        titleText.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        contentView = findViewById(R.id.view_content);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        channelTabLayout = (CommonTabLayout) findViewById(R.id.tab_channel);
        channelTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab position indexes channelItems directly; showChannels builds both lists
                // in the same order.
                playChannel(channelItems.get(position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        videoController = (CommonVideoController) findViewById(R.id.d_video_controller);
        videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {
            @Override
            public void onScrollVertically(float value, int delta) {
                // The scroll value is scaled by 100 before display. For example, 0.35 is passed as
                // 35.
                if(scrollHandler != null)
                    scrollHandler.showProgress(value * 100);
            }
        });
        videoController.setOnFullScreenChangedListener(new MediaControl.OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean isFullScreen) {
                LogUtils.logDebug("onFullScreenChanged:" + isFullScreen);
            }
        });
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logDebug("play onConfigurationChanged..."  + newConfig.orientation);
    }

    public static void start(Context context, String param, String title) {
        Intent intent = new Intent(context, LiveSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", param);
        intent.putExtra("INTENT_KEY_TITLE", title);
        context.startActivity(intent);
    }


    private void loadChannels() {
        presenter.loadChannels(param, new ApiCallback<Channel>() {

            @Override
            public void onStart() {
                // Status 1 marks the request as started. A null channel or null content on success
                // returns early and leaves status 1 showing.
                loadingView.setStatus(1);
            }

            @Override
            public void onSuccess(Channel channel) {
                if (channel == null || channel.getContent() == null)
                    return;
                showChannels(channel);
                loadingView.setStatus(0);
            }

            @Override
            public void onFailure(ProviderResult result) {
                // Only "no_data" (status 2) and "net_error" (status 3) change the loading view;
                // other failure statuses leave it unchanged.
                if (result.getStatus().equals("no_data")) {
                    loadingView.setStatus(2);
                } else if("net_error".equals(result.getStatus())) {
                    loadingView.setStatus(3);
                }
            }
        });
    }

    private void showChannels(Channel channel){
        ChannelItem[] channelItem= channel.getContent().getItems();

        // A missing or empty item array returns before tabs are built, so no channel is shown or
        // played.
        if (channelItem == null || channelItem.length == 0) {
            return;
        }
        channelItems = new ArrayList<>();
        channelItems.addAll(Arrays.asList(channelItem));
        for (int i=0;i<channelItems.size();i++){
            tabItems.add(new SimpleTabEntity(channelItems.get(i).getTitle(), channelItems.get(i).getImageUrl()));
        }
        channelTabLayout.setTabData(tabItems);
        channelTabLayout.notifyDataSetChanged();
        // The first tab is selected and its channel played explicitly as soon as the list arrives.
        channelTabLayout.setCurrentTab(0);
        playChannel(channelItems.get(0));
    }

    /**
     * 获取时间字符串，今天，昨天，前天
     */
    public String getDateLabel(int offset) {
        Date nowDate = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(nowDate);
        calendar.add(Calendar.DATE, offset);
        Date offsetDate = calendar.getTime();
        // Offsets 0, -1 and -2 get fixed labels for today, yesterday and the day before. Other
        // offsets are shifted from now by that many days and formatted by DateUtils; for example,
        // -4 yields the date four days back.
        if (offset == 0) {
            return "今天";
        } else if (offset == -1) {
            return "昨天";
        } else if (offset == -2) {
            return "前天";
        } else {
            return DateUtils.format(offsetDate);
        }
    }

    private void playChannel(ChannelItem channelItem){
        subtitle = channelItem.getTitle();
        // Without a stream URL the channel still gets a new guide, but playUrl and the running
        // media stay as they were.
        if (channelItem.getVideoPlayUrl() != null) {
            playUrl = channelItem.getVideoPlayUrl();
            playCurrent();
        }

        ArrayList<GetEpgParam> epgParams = new ArrayList<>();
        // Builds seven guide pages with day offsets 0 to -6; i = 2 gives offset -2, labelled as
        // the day before yesterday.
        for (int i = 0; i < 7; i++) {
            epgParams.add(new GetEpgParam(channelItem.getChannelId(), 0-i,getDateLabel(0-i)));
        }
        LiveEpgPageAdapter liveEpgAdapter = new LiveEpgPageAdapter(this, epgParams, new LiveEpgPageAdapter.OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(EpisodeItem episode) {
                playUrl = episode.getVideoPlayUrl();
                subtitle = episode.getSubtitle();
                // playCurrent runs 50 ms later on the UI thread through contentView. It reads the
                // fields at run time, so a second click inside the delay plays the later episode
                // twice.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCurrent();
                    }
                }, 50);
            }
        });
        viewPager.setAdapter(liveEpgAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
        liveEpgAdapter.notifyDataSetChanged();
    }

    // play title and media
    private void playCurrent() {
        // Passes the field playUrl; the parameter of the same name in playMedia shadows the field
        // there.
        playMedia(playUrl);
    }

    public void playMedia(String playUrl) {
        // A null controller means the views were never bound, and then nothing is opened.
        CommonVideoController videoController = this.videoController;
        if(videoController != null) {
            videoController.setKeepControlBar(false);
            // The controller's title becomes subtitle and its description is cleared. The edits
            // take effect on commit, before the media request is opened.
            CommonVideoController.CommonTextsEditor editor = videoController.editTexts();
            editor.setTitleText(subtitle);
            editor.setDescriptionText(null);
            editor.commit();

            LogUtils.logDebug("play url=" + playUrl);
            videoController.openMedia(new MediaRequest(playUrl));
        }
    }

    @Override
    protected void onStart() {
        // This runs before super.onStart. Only "playing" or "play" sends the stop command to
        // AudioService; any other or absent value leaves the service alone.
        String playStatus= PreferenceUtils.getInstance(this).getString("broadcast_play_status");
        if("playing".equals(playStatus)
                ||"play".equals(playStatus)){
            Intent intent = new Intent(this, AudioService.class);
            intent.putExtra("playStatus","stop");
            startService(intent);
        }
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // While full screen, back only leaves full screen; a second back press closes the
        // activity.
        if(videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
        }else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Media is released and the request queue stopped before super.onDestroy; both are
        // null-checked.
        if (videoController != null) {
            videoController.releaseMedia();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
