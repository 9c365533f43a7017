/*
 * Shows a radio channel screen. The channel list is fetched through the presenter, each channel
 * becomes a tab, and selecting a channel hands its stream URL to AudioService and rebuilds a
 * seven-day program guide pager below. Playback runs in the service: this activity only sends it
 * intents carrying a "playStatus" command. PlayStatusReceiver mirrors the state the service
 * broadcasts back in the selection of the play button. The last played URL and title are written
 * to preferences. onPlayBtClicked chooses between pause and resume from the most recently
 * broadcast status.
 */
package com.welravio.app.digitalcity.activity.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.LiveEpgPageAdapter;
import com.welravio.app.digitalcity.audio.AudioService;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.GetEpgParam;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.channel.Channel;
import com.welravio.app.digitalcity.bean.channel.ChannelItem;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.tab.CommonTabLayout;
import com.welravio.app.digitalcity.widget.tab.SimpleTabEntity;
import com.welravio.app.digitalcity.widget.tab.TabEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 广播详情页
 */
public class BroadcastSummaryActivity extends BaseActivity {

    private String param;
    private String title;
    private LoadingView loadingView;
    private CommonTabLayout channelTabLayout;
    private ArrayList<TabEntity> tabItems = new ArrayList<>();
    private String playUrl = "";
    private String playStatus;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private String subtitle = "";

    /**
     * Indexes match tab positions in channelTabLayout, because showChannels builds this list and
     * tabItems in the same order.
     */
    private ArrayList<ChannelItem> channelItems;
    public ImageView playButton;
    private NetworkImageView broadcastImage;

    private String[] weekNames = {"周日","周一", "周二", "周三", "周四", "周五", "周六"};
    private PreferenceUtils preferences;
    private PlayStatusReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_summary);
        preferences=PreferenceUtils.getInstance(this);
        if (getIntent() != null) {
            param = getIntent().getStringExtra("INTENT_KEY_PARAM");
            title = getIntent().getStringExtra("INTENT_KEY_TITLE");
        }
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        // The incoming parameter is saved under "mode" before the channel request starts.
        PreferenceUtils.getInstance(this).putString("mode", param);
        initViews();
        loadChannels();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        channelTabLayout = (CommonTabLayout) findViewById(R.id.tab_channel);
        channelTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab position is used directly as an index into channelItems, which relies on
                // the two lists being built in the same order.
                playChannel(channelItems.get(position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        playButton=(ImageView)findViewById(R.id.content_imageandtext_12_play);
        broadcastImage=(NetworkImageView)findViewById(R.id.iv_broadcast);
    }

    public static void start(Context context, String param, String title) {
        Intent intent = new Intent(context, BroadcastSummaryActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", param);
        intent.putExtra("INTENT_KEY_TITLE", title);
        context.startActivity(intent);
    }

    private void loadChannels() {
        presenter.loadChannels(param, new ApiCallback<Channel>() {

            @Override
            public void onStart() {
                // Status 1 is set when the request starts. A successful reply with a null channel
                // or null content returns early, so the view keeps status 1.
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
                // any other failure status leaves it as it was.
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

        // A missing or empty item array returns before any tabs are built, so nothing is shown or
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
        // After the tab data is set, the first channel is selected and explicitly played, so
        // playback starts as soon as the list arrives.
        channelTabLayout.setCurrentTab(0);
        playChannel(channelItems.get(0));
    }

    /**
     * 获取时间字符串，今天，昨天，前天
     */
    public String getDateLabel(int offset) {
        // For offsets 0, -1 and -2 the fixed labels for today, yesterday and the day before are
        // returned. Any other offset is shifted from now by that many days and formatted by
        // DateUtils. For example, -3 gives the date three days back.
        Date nowDate = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(nowDate);
        calendar.add(Calendar.DATE, offset);
        Date offsetDate = calendar.getTime();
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
        // The channel image loads first, with a placeholder drawable.
        ImageUtils.loadImage(broadcastImage, channelItem.getImageUrl(), R.drawable.content_image_test);
        // A channel without a stream URL still updates the image and the guide, but playUrl and
        // current playback stay unchanged.
        if (channelItem.getVideoPlayUrl() != null) {
            playUrl = channelItem.getVideoPlayUrl();
            controlAudio(playUrl,0);
        }
        ArrayList<GetEpgParam> epgParams = new ArrayList<>();
        // Builds seven guide pages with offsets 0 to -6. For example, i = 3 gives offset -3,
        // labelled with the formatted date three days back. Page 0 is today.
        for (int i = 0; i < 7; i++) {
            epgParams.add(new GetEpgParam(channelItem.getChannelId(), 0-i,getDateLabel(0-i)));
        }
        LiveEpgPageAdapter liveEpgAdapter = new LiveEpgPageAdapter(this, epgParams, new LiveEpgPageAdapter.OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(EpisodeItem episode) {
                // playUrl and subtitle are set before controlAudio because the play case stores
                // subtitle in preferences as "play_title".
                playUrl = episode.getVideoPlayUrl();
                subtitle = episode.getSubtitle();
                controlAudio(playUrl,0);
            }
        });
        viewPager.setAdapter(liveEpgAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(0);
        tabLayout.notifyDataSetChanged();
        liveEpgAdapter.notifyDataSetChanged();
    }

    /**
     * status 0 plays the given URL, 1 pauses and 2 resumes. Any other value builds the intent but
     * sends nothing.
     */
    private void controlAudio(String playUrl, int status) {
        Intent intent = new Intent(this, AudioService.class);
        switch (status) {
            case 0://播放URL
                // Only the play case writes preferences, puts a URL in the intent and updates
                // this.playUrl. Pause and resume send just the command, so the empty URL passed
                // for them is never used.
                preferences.putString("preference_key_audio_play_id",playUrl);
                preferences.putString("play_title", subtitle);
                intent.putExtra("playStatus", "play");
                intent.putExtra("url", playUrl);
                startService(intent);
                this.playUrl = playUrl;
                break;
            case 1://暂停
                intent.putExtra("playStatus", "pause");
                startService(intent);
                break;
            case 2://继续播放
                intent.putExtra("playStatus", "playing");
                startService(intent);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register only once, onDestroy unregisters this single receiver
        if (receiver == null) {
            receiver = new PlayStatusReceiver();
            IntentFilter filter = new IntentFilter("com.welravio.app.digitalcity.audio.play.status");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Maps broadcast statuses to the button: "play" and "playing" select it, "pause" and "stop"
     * deselect it, and any other value leaves it untouched. The status is also kept in playStatus
     * for onPlayBtClicked.
     */
    private class PlayStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            playStatus = intent.getStringExtra("playStatus");
            if (playStatus.equals("play")) {
                playButton.setSelected(true);
            }else if (playStatus.equals("pause")) {
                playButton.setSelected(false);
            }else if (playStatus.equals("playing")) {
                playButton.setSelected(true);
            }else if (playStatus.equals("stop")) {
                playButton.setSelected(false);
            }
        }
    }

    public void onPlayBtClicked(View view) {
        // playStatus is set only by the receiver. Until the service broadcasts a status, a click
        // shows the hint toast instead of sending a command.
        if("play".equals(playStatus)
                ||"playing".equals(playStatus)){
            controlAudio("",1);
        }else if("pause".equals(playStatus)){
            controlAudio("",2);
        }else{
            ToastUtils.showToast(this,"请选择要播放的节目",R.drawable.ic_toast_happy);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered once in onStart and removed only here, so it keeps updating
        // the button while the activity is stopped.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }
}
