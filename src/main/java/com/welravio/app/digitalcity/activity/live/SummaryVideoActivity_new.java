/*
 * Plays a live channel or an on-demand programme in an embedded player above a tabbed list,
 * choosing the mode from the "INTENT_KEY_MENU_ID" extra. onCreate wires the views and starts one
 * Volley POST for a summary. The live path builds seven day tabs and fires one EPG request per
 * day, each filling its own list. The on-demand path builds an episode tab and an introduction tab
 * and auto-plays the first episode. Row taps resolve an EpisodeItem, store its URL in
 * currentVideoUrl and pass it to playUrl, while the layout follows orientation through cached
 * RelativeLayout params and onDestroy cancels queued requests before clearing fields.
 */
package com.welravio.app.digitalcity.activity.live;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MusicNotificationManager;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.DeviceOrientation;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.summary.EpisodeItem;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.bean.video.Epg;
import com.welravio.app.digitalcity.bean.video.Program;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.ui.EpisodeItemView;
import com.welravio.app.digitalcity.ui.EpisodeItemView2;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SummaryVideoActivity_new extends BaseConfigActivity implements
		OnItemClickListener {

	private final static String defaultMediaStrategy = null;

	private CommonVideoView videoView;
	private RelativeLayout shareLayout;
	private LoadingView loadingView;
	private View contentView;
	private View introductionView;
	private TextView introductionText;
	private View descriptionView;
	private TextView descriptionText;

	/**
	 * Built lazily on the first layout pass made while the player is not full screen, then reused
	 * for every later orientation change.
	 */
	private LayoutParamsHolder layoutParamsCache;
	private final MediaStrategy mediaStrategy = new MediaStrategy();
	/**
	 * Set when an orientation change arrives while the player is full screen, so
	 * fullScreenListener knows to reapply the layout when full screen toggles.
	 */
	private boolean requestedOrientationChange;

	private RequestQueue requestQueue;
	private CommonVideoController videoController;

	private String title;
	private String currentVideoUrl = "";// 当前播放地址
	private String contentType = "";// 视频类型，live为直播

	private String shareUrl;
	private String menuId;
	private String intentParam = "";
	/**
	 * When non-empty, this replaces both the URL that playUrl opens and the URL that onShare
	 * passes on.
	 */
	private String intentVideoUrl;

	private ViewPager pager;
	private SlidingTabLayout tabLayout;
	private DayPagerAdapter pagerAdapter;
	/**
	 * Tab titles read by DayPagerAdapter.getPageTitle; the list has two entries for on-demand
	 * content and seven for live content, matching pageCount in each mode.
	 */
	private List<String> pageTitles;

	private String coverImageUrl;

	private View episodeListContainer;
	private ListView episodeList;
	private GroupListAdapter<EpisodeItem> episodeAdapter;
	/**
	 * Backing list of episodeAdapter, filled from the summary's episodes and indexed directly by
	 * row position in onItemClick.
	 */
	private List<EpisodeItem> episodeItems;

	/**
	 * Each group of Minus6 through Today fields holds the view, list, adapter and items for one
	 * EPG day, from six days back to today; only initLiveTabs creates them.
	 */
	private View dayPageMinus2View;
	private ListView dayPageMinus2List;
	private GroupListAdapter<EpisodeItem> dayPageMinus2Adapter;
	private List<EpisodeItem> dayPageMinus2Items;

	private View dayPageMinus6View;
	private ListView dayPageMinus6List;
	private GroupListAdapter<EpisodeItem> dayPageMinus6Adapter;
	private List<EpisodeItem> dayPageMinus6Items;

	private View dayPageMinus5View;
	private ListView dayPageMinus5List;
	private GroupListAdapter<EpisodeItem> dayPageMinus5Adapter;
	private List<EpisodeItem> dayPageMinus5Items;

	private View dayPageMinus4View;
	private ListView dayPageMinus4List;
	private GroupListAdapter<EpisodeItem> dayPageMinus4Adapter;
	private List<EpisodeItem> dayPageMinus4Items;

	private View dayPageMinus3View;
	private ListView dayPageMinus3List;
	private GroupListAdapter<EpisodeItem> dayPageMinus3Adapter;
	private List<EpisodeItem> dayPageMinus3Items;

	private View dayPageMinus1View;
	private ListView dayPageMinus1List;
	private GroupListAdapter<EpisodeItem> dayPageMinus1Adapter;
	private List<EpisodeItem> dayPageMinus1Items;

	private View dayPageTodayView;
	private ListView dayPageTodayList;
	private GroupListAdapter<EpisodeItem> dayPageTodayAdapter;
	private List<EpisodeItem> dayPageTodayItems;
	private VolumnToast volumeIndicator;

	private TextView liveButton;
	private String summaryText;
	private String liveVideoUrl;

	private int pendingIndexA = 0;
	private int pendingIndexB = 0;

	private boolean firstLoad = true;
	/**
	 * Number of pager pages: 2 fits the episode and introduction tabs, and applyLiveSummary raises
	 * it to 7 before building the day tabs.
	 */
	private int pageCount = 2;
	/**
	 * Indexed from 0 for Sunday, so Calendar.DAY_OF_WEEK minus 1 gives the index of a weekday
	 * name.
	 */
	private String[] weekdayNamesArray = new String[] { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes player logging to logcat through NeuPlayerLogger, with debug output switched on.
		MediaLog.setLogger(new NeuPlayerLogger());
		MediaLog.setDebugging(true);

		DeviceOrientation.init(this);
		DeviceOrientation.getInstance().applyOrientation(this);
		setContentViewQuiet(R.layout.summary_video_activity3, true);
		// Applies the portrait or landscape layout at once; videoController is still null at this
		// point, so the full-screen deferral cannot apply.
		updateLayoutForOrientation(getResources().getConfiguration());
		requestQueue = Volley.newRequestQueue(this);
		intentParam = getIntent().getStringExtra("INTENT_KEY_PARAM");
		// The menu id must be present in the intent, because the dispatch below calls
		// equalsIgnoreCase on it.
		menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		intentVideoUrl = getIntent().getStringExtra(
				"INTENT_KEY_VIDEO_URL");

		initVideoViews();

		initPagerViews();
		volumeIndicator = new VolumnToast(this);

		// Called from onCreate on the UI thread, runOnUiThread runs this body immediately. A menu
		// id other than live or vod loads nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (menuId.equalsIgnoreCase("live")) {
					loadLiveSummary();
				} else if (menuId.equalsIgnoreCase("vod")) {
					loadVodSummary();
				}
			}
		});
	}

	/**
	 * 停止后台音乐播放
	 */
	@Override
	protected void onStart() {
		// Cancels the music notification unless AppGlobals.notificationId is 4, then stops the
		// background audio service before the base start runs.
		if (AppGlobals.notificationId != 4) {
			MusicNotificationManager instance = MusicNotificationManager
					.getInstance(getApplicationContext());
			instance.cancel();
		}
		AudioService.stopService(getApplicationContext());
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoController != null) {
			// Advertisement playback follows the activity lifecycle: it resumes here and pauses in
			// onPause.
			videoController.resumeAdvertisement();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoController != null) {
			videoController.pauseAdvertisement();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restarts the background audio service once this screen is no longer visible, pairing
		// with the stop in onStart.
		AudioService.startService(getApplicationContext(), true);
	}

	@Override
	protected void onDestroy() {
		if (videoController != null) {
			// Releases the player first, while videoController is still set.
			videoController.releaseMedia();
		}

		// Cancels every queued or in-flight request, so Volley delivers no summary or EPG callback
		// into the views that are cleared below.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		super.onDestroy();
		mediaStrategy.clean();
		layoutParamsCache = null;
		currentVideoUrl = null;
		contentType = null;

		intentParam = null;
		menuId = null;
		videoController = null;
		loadingView = null;
		contentView = null;
		introductionView = null;
		introductionText = null;
		descriptionView = null;
		descriptionText = null;

		pager = null;
		tabLayout = null;
		pagerAdapter = null;
		pageTitles = null;

		episodeListContainer = null;
		episodeList = null;
		episodeAdapter = null;
		episodeItems = null;

		dayPageMinus2View = null;
		dayPageMinus2List = null;
		dayPageMinus2Adapter = null;
		dayPageMinus2Items = null;

		dayPageMinus6Items = null;
		dayPageMinus5Items = null;
		dayPageMinus4Items = null;
		dayPageMinus3Items = null;

		dayPageMinus1View = null;
		dayPageMinus1List = null;
		dayPageMinus1Adapter = null;
		dayPageMinus1Items = null;

		dayPageTodayView = null;
		dayPageTodayList = null;
		dayPageTodayAdapter = null;
		dayPageTodayItems = null;
		volumeIndicator = null;

		liveButton = null;
		shareLayout = null;
		shareUrl = null;

		videoView = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initVideoViews() {
		View playerView = findViewById(R.id.d_video_view);
		LayoutParams playerParms = (android.widget.RelativeLayout.LayoutParams) playerView
				.getLayoutParams();
		// Gives the player a 16:9 box based on screen width; for example, 1080 px wide gives 1080
		// * 9 / 16 = 607 px high after integer division.
		playerParms.height = ScreenUtils.getScreenWidth(this) * 9 / 16;
		playerView.setLayoutParams(playerParms);

		CommonVideoController controller = (CommonVideoController) findViewById(R.id.d_video_controller);

		controller
				.setOnCompletionListener(new MediaControl.OnCompletionListener() {

					@Override
					public void onCompletion() {
						if (videoController != null) {
							videoController.setFullScreen(false);
							videoController.setKeepControlBar(true);
						}
					}
				});

		controller.setOnPreparedListener(new MediaControl.OnPreparedListener() {

			@Override
			public void onPrepared() {
				// Once a stream is ready, the control bar is released and hidden. This reads the
				// videoController field, which is assigned below before any media opens.
				videoController.setKeepControlBar(false);
				videoController.hideControlBar();
			}
		});

		if (defaultMediaStrategy != null) {
			mediaStrategy.clean();
			mediaStrategy.fromString(defaultMediaStrategy);
			controller.setMediaStrategy(mediaStrategy);
		}
		// Full-screen changes trigger the deferred layout update kept by
		// updateLayoutForOrientation.
		controller.setOnFullScreenChangedListener(fullScreenListener);

		// Stored in the field because every listener and lifecycle method reads videoController
		// rather than this local.
		videoController = controller;
		controller
				.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener() {

					@Override
					public void onScrollVertically(float nowVolumn,
							int scrollDistance) {
						if (volumeIndicator != null) {
							// Vertical drags report volume as a 0 to 1 fraction, scaled by 100 for
							// the indicator; for example, 0.45 shows 45.
							volumeIndicator.showProgress(nowVolumn * 100);
						}
					}
				});
		videoView = (CommonVideoView) findViewById(R.id.d_video_view);
		shareLayout = (RelativeLayout) findViewById(R.id.rl_activity_video_share);
		loadingView = (LoadingView) findViewById(R.id.id_content_loading_view);
		contentView = findViewById(R.id.id_summary_video_content_view);
		liveButton = (TextView) findViewById(R.id.id_summary_video_trunlive_bt);
		introductionView = findViewById(R.id.id_content_introduction_view);
		introductionText = (TextView) findViewById(R.id.id_content_introduction_tv);
	}

	private void initPagerViews() {
		pager = (ViewPager) this.findViewById(R.id.pager);
		tabLayout = (SlidingTabLayout) this.findViewById(R.id.tab_layout);
	}

	private void initVodTabs() {
		// Two pages, in the order DayPagerAdapter serves them for non-live content: the episode
		// list at position 0 and the description at position 1.
		pageTitles = new ArrayList<String>();
		pageTitles.add(getResources().getString(R.string.episode));
		pageTitles.add(getResources().getString(R.string.introduction));

		descriptionView = LayoutInflater.from(this).inflate(
				R.layout.episode_desc_view, null);
		descriptionText = (TextView) descriptionView
				.findViewById(R.id.textView1);

		episodeListContainer = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		episodeList = (ListView) episodeListContainer
				.findViewById(R.id.listView1);

		// A fresh list on each call; onItemClick indexes this same list, so it must stay the list
		// held by episodeAdapter.
		episodeItems = new ArrayList<EpisodeItem>();
		episodeAdapter = new GroupListAdapter<EpisodeItem>(this,
				EpisodeItemView2.class, episodeItems);
		episodeList.setAdapter(episodeAdapter);
		// Every list shares this activity as its click listener, and onItemClick tells them apart
		// by mode and pager page, not by the view passed in.
		episodeList.setOnItemClickListener(this);

		// The adapter is attached before tabLayout.setViewPager, so the tabs can take their titles
		// from pageTitles via getPageTitle.
		pagerAdapter = new DayPagerAdapter();
		pager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(pager);
		tabLayout.setCurrentTab(0);

		// 更新界面
		tabLayout.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
	}

	private void initLiveTabs() {
		// The first four tab titles are weekday names counted back from today; the last three are
		// fixed labels for two days ago, yesterday and today.
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int iswk = cal.get(Calendar.DAY_OF_WEEK);

		pageTitles = new ArrayList<String>();
		// Index of the weekday six days ago. DAY_OF_WEEK runs from 1 (Sunday) to 7, so iswk - 7
		// wrapped by 7 equals (iswk - 1 - 6) mod 7. On a Wednesday, iswk = 4 gives -3, which wraps
		// to 4, Thursday.
		int i1 = iswk - 7;
		if (i1 < 0)
			i1 += 7;
		pageTitles.add(weekdayNamesArray[i1]);

		// The same wrap applies for five, four and three days back. On a Wednesday these give 5
		// and 6, then iswk - 4 = 0 with no wrap, which is Friday, Saturday and Sunday.
		int i2 = iswk - 6;
		if (i2 < 0)
			i2 += 7;
		pageTitles.add(weekdayNamesArray[i2]);

		int i3 = iswk - 5;
		if (i3 < 0)
			i3 += 7;
		pageTitles.add(weekdayNamesArray[i3]);

		int i4 = iswk - 4;
		if (i4 < 0)
			i4 += 7;
		pageTitles.add(weekdayNamesArray[i4]);
		pageTitles.add("前天");
		pageTitles.add("昨天");
		pageTitles.add("今天");

		// Each day page gets its own inflated list, item list and EpisodeListAdapter, so EPG
		// responses for different days never share storage.
		dayPageMinus6View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus6List = (ListView) dayPageMinus6View
				.findViewById(R.id.listView1);
		dayPageMinus6Items = new ArrayList<EpisodeItem>();
		dayPageMinus6Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus6Items);
		dayPageMinus6List.setAdapter(dayPageMinus6Adapter);
		dayPageMinus6List.setOnItemClickListener(this);

		dayPageMinus5View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus5List = (ListView) dayPageMinus5View
				.findViewById(R.id.listView1);
		dayPageMinus5Items = new ArrayList<EpisodeItem>();
		dayPageMinus5Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus5Items);
		dayPageMinus5List.setAdapter(dayPageMinus5Adapter);
		dayPageMinus5List.setOnItemClickListener(this);

		dayPageMinus4View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus4List = (ListView) dayPageMinus4View
				.findViewById(R.id.listView1);
		dayPageMinus4Items = new ArrayList<EpisodeItem>();
		dayPageMinus4Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus4Items);
		dayPageMinus4List.setAdapter(dayPageMinus4Adapter);
		dayPageMinus4List.setOnItemClickListener(this);

		dayPageMinus3View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus3List = (ListView) dayPageMinus3View
				.findViewById(R.id.listView1);
		dayPageMinus3Items = new ArrayList<EpisodeItem>();
		dayPageMinus3Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus3Items);
		dayPageMinus3List.setAdapter(dayPageMinus3Adapter);
		dayPageMinus3List.setOnItemClickListener(this);

		dayPageMinus2View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus2List = (ListView) dayPageMinus2View
				.findViewById(R.id.listView1);
		dayPageMinus2Items = new ArrayList<EpisodeItem>();
		dayPageMinus2Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus2Items);
		dayPageMinus2List.setAdapter(dayPageMinus2Adapter);
		dayPageMinus2List.setOnItemClickListener(this);

		dayPageMinus1View = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageMinus1List = (ListView) dayPageMinus1View
				.findViewById(R.id.listView1);
		dayPageMinus1Items = new ArrayList<EpisodeItem>();
		dayPageMinus1Adapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageMinus1Items);
		dayPageMinus1List.setAdapter(dayPageMinus1Adapter);
		dayPageMinus1List.setOnItemClickListener(this);

		dayPageTodayView = LayoutInflater.from(this).inflate(
				R.layout.episode_list_view, null);
		dayPageTodayList = (ListView) dayPageTodayView
				.findViewById(R.id.listView1);
		dayPageTodayItems = new ArrayList<EpisodeItem>();
		dayPageTodayAdapter = new EpisodeListAdapter(this,
				EpisodeItemView.class, dayPageTodayItems);
		dayPageTodayList.setAdapter(dayPageTodayAdapter);
		dayPageTodayList.setOnItemClickListener(this);

		// pageCount must already be 7, set in applyLiveSummary, when this adapter is attached.
		pagerAdapter = new DayPagerAdapter();
		pager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(pager);
		// applyLiveSummary overrides this starting tab by selecting tab 6, today.
		tabLayout.setCurrentTab(1);
		tabLayout.notifyDataSetChanged();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.logDebug("play onConfigurationChanged...");
		// Re-lays out the player and content for the new orientation, or only records the change
		// while the player is full screen.
		updateLayoutForOrientation(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back leaves full screen first; a press made outside full screen falls through to the
		// default handling.
		if ((videoController != null) && videoController.isFullScreen()) {
			videoController.setFullScreen(false);
		} else {
			super.onBackPressed();
		}
	}

	public void onBackClicked(View v) {
		finish();
	}

	private void loadLiveSummary() {
		// Posts the menu summary request; on success the content view is shown and
		// applyLiveSummary decides whether the content is a live channel. The loading status moves
		// to 1 on start, 0 on success and 3 on failure.
		NetworkRequester<Summary> requester = new NetworkRequester<Summary>();
		requester.setCallback(new ResponseCallback<Summary>() {
			@Override
			public void onStart() {
				loadingView.setStatus(1);
				contentView.setVisibility(View.GONE);
			}

			@Override
			public void onResult(RequestResult result, Summary responseObject) {
				if (result.isSuccess()) {
					loadingView.setStatus(0);
					contentView.setVisibility(View.VISIBLE);
					liveButton.setVisibility(View.GONE);
					applyLiveSummary(responseObject);
				} else {
					loadingView.setStatus(3);
				}
			}
		});
		ServiceConfig config = ServiceConfig.getInstance();
		String url = config.getUrl("feed.pre.api.url");
		String jsonParam = RequestBuilder
				.buildMenuSummaryParams(menuId, intentParam);
		requester.postRequest(requestQueue, url,
				NetworkRequester.singleParam("json", jsonParam), Summary.class);
	}

	private void applyLiveSummary(Summary summary) {
		// A successful response without content sets loading status 2 and builds no tabs.
		if (summary.getContent() == null) {
			loadingView.setStatus(2);
		} else {
			title = summary.getContent().getTitle();
			contentType = summary.getContent().getType();

			// Only content typed "live" builds the day tabs; any other type arriving on this path
			// leaves the pager without an adapter.
			if ((contentType != null) && contentType.equals("live")) {
				// Set before initLiveTabs so the adapter reports seven pages when it is attached.
				pageCount = 7;
				initLiveTabs();
				tabLayout.setCurrentTab(6);
				// The summary URL plays at once and is also the base for every programme URL built
				// from the EPG.
				currentVideoUrl = summary.getContent().getVideoUrl();
				liveVideoUrl = currentVideoUrl;
				playCurrentVideo();
				// 7天的直播频道id
				String channelId = summary.getContent().getChannel();
				loadWeekEpg(channelId, summary.getContent().getVideoUrl());
				liveButton.setVisibility(View.GONE);

				summaryText = summary.getContent().getSummary();
				introductionText.setText(summaryText);
			}
		}
	}

	private void loadWeekEpg(String channelId, String videoUrl) {
		// Seven independent requests cover six days back through today. Responses may arrive in
		// any order, because fillEpgDay routes each one by its day offset.
		loadEpgForDay(channelId, -6, videoUrl);
		loadEpgForDay(channelId, -5, videoUrl);
		loadEpgForDay(channelId, -4, videoUrl);
		loadEpgForDay(channelId, -3, videoUrl);
		loadEpgForDay(channelId, -2, videoUrl);
		loadEpgForDay(channelId, -1, videoUrl);
		loadEpgForDay(channelId, 0, videoUrl);
	}

	private void loadEpgForDay(String channelId, final int day,
			final String videoUrl) {
		NetworkRequester<Epg> requester = new NetworkRequester<Epg>();
		requester.setCallback(new ResponseCallback<Epg>() {
			@Override
			public void onStart() {
				// Each day request sets loading status 1 on start and 0 on success, so the
				// indicator reflects whichever callback ran last.
				loadingView.setStatus(1);
			}

			@Override
			public void onResult(RequestResult result, Epg responseObject) {
				if (result.isSuccess()) {
					loadingView.setStatus(0);
					contentView.setVisibility(View.VISIBLE);
					fillEpgDay(responseObject, day, videoUrl);
				} else {
					// A failed day request shows the introduction view instead of filling its
					// list.
					introductionView.setVisibility(View.VISIBLE);
				}
			}
		});
		ServiceConfig config = ServiceConfig.getInstance();
		String url = config.getUrl("feed.pre.api.url");
		// The day offset, from -6 to 0, goes into the request body built by RequestBuilder.
		String jsonParam = RequestBuilder.buildChannelLineParams(channelId, day);
		requester.postRequest(requestQueue, url,
				NetworkRequester.singleParam("json", jsonParam), Epg.class);
	}

	private void fillEpgDay(Epg epg, int day, final String videoUrl) {
		// A response without a programmes array shows the introduction view and leaves every day
		// list unchanged.
		if (epg.getPrograms() == null) {
			introductionView.setVisibility(View.VISIBLE);
		} else {
			// Each day offset owns one item list, which is cleared, refilled, and its adapter
			// notified so the page redraws. Days -6 to -2 rebuild only when the array has entries,
			// while days -1 and 0 rebuild for any non-null array.
			if (day == -6) {
				dayPageMinus6Items.clear();
				if ((epg.getPrograms() == null) || (epg.getPrograms().length > 0)) {
					List<EpisodeItem> episodeItems = buildEpisodeItems(
							epg.getPrograms(), videoUrl);
					dayPageMinus6Items.addAll(episodeItems);
					dayPageMinus6Adapter.notifyDataSetChanged();
				}
			} else if (day == -5) {
				dayPageMinus5Items.clear();
				if ((epg.getPrograms() == null) || (epg.getPrograms().length > 0)) {
					List<EpisodeItem> episodeItems = buildEpisodeItems(
							epg.getPrograms(), videoUrl);
					dayPageMinus5Items.addAll(episodeItems);
					dayPageMinus5Adapter.notifyDataSetChanged();
				}
			} else if (day == -4) {
				dayPageMinus4Items.clear();
				if ((epg.getPrograms() == null) || (epg.getPrograms().length > 0)) {
					List<EpisodeItem> episodeItems = buildEpisodeItems(
							epg.getPrograms(), videoUrl);
					dayPageMinus4Items.addAll(episodeItems);
					dayPageMinus4Adapter.notifyDataSetChanged();
				}
			} else if (day == -3) {
				dayPageMinus3Items.clear();
				if ((epg.getPrograms() == null) || (epg.getPrograms().length > 0)) {
					List<EpisodeItem> episodeItems = buildEpisodeItems(
							epg.getPrograms(), videoUrl);
					dayPageMinus3Items.addAll(episodeItems);
					dayPageMinus3Adapter.notifyDataSetChanged();
				}
			} else if (day == -2) {
				dayPageMinus2Items.clear();
				if ((epg.getPrograms() == null) || (epg.getPrograms().length > 0)) {
					List<EpisodeItem> episodeItems = buildEpisodeItems(
							epg.getPrograms(), videoUrl);
					dayPageMinus2Items.addAll(episodeItems);
					dayPageMinus2Adapter.notifyDataSetChanged();
				}
			} else if (day == -1) {
				dayPageMinus1Items.clear();
				List<EpisodeItem> episodeItems = buildEpisodeItems(
						epg.getPrograms(), videoUrl);
				dayPageMinus1Items.addAll(episodeItems);
				dayPageMinus1Adapter.notifyDataSetChanged();
			} else if (day == 0) {
				dayPageTodayItems.clear();
				List<EpisodeItem> episodeItems = buildEpisodeItems(
						epg.getPrograms(), videoUrl);
				dayPageTodayItems.addAll(episodeItems);
				dayPageTodayAdapter.notifyDataSetChanged();

				// Full screen on landscape is switched on only when today's schedule arrives.
				videoView.setFullScreenOnLandscape(true);
			}
		}
	}

	private List<EpisodeItem> buildEpisodeItems(Program[] programs,
			String videoUrl) {
		// Produces one item per programme, in array order, copying its name as subtitle, its start
		// time and its play flag.
		List<EpisodeItem> items = new ArrayList<EpisodeItem>();
		for (Program p : programs) {
			EpisodeItem item = new EpisodeItem();
			String subtitle = p.getName();
			item.setSubtitle(subtitle);
			String ppt = p.getPpt();
			// A programme URL is the channel URL with every ".m3u8" replaced by the programme's
			// ppt value; for example, "a.m3u8" with ppt "P" gives "aP". A null channel URL or ppt
			// leaves the item without a URL.
			if ((videoUrl != null) && (ppt != null)) {
				String url = videoUrl.replace(".m3u8", ppt);
				item.setVideoUrl(url);
			}
			// Keeps the text after the first space of the start value. A start value with no space
			// makes split return one element, and this index throws.
			String timeStr = p.getStart().split(" ")[1];
			item.setTime(timeStr);
			item.setPlay(p.isPlay());
			items.add(item);
		}
		return items;
	}

	private void playCurrentVideo() {
		playUrl(currentVideoUrl);
	}

	public void playUrl(String videoUrl) {
		CommonVideoController controller = videoController;
		if (controller != null) {
			videoController.setKeepControlBar(false);

			// URL precedence: overrideUrl when set, then a non-empty intentVideoUrl over both. The
			// log line below prints the URL before the intent override is applied.
			String usingUrl = videoUrl;
			if (overrideUrl != null) {
				usingUrl = overrideUrl;
			}

			// The title comes from the title field, which holds the summary title or the last
			// tapped subtitle. The description line is cleared, and commit applies both changes.
			CommonVideoController.CommonTextsEditor textEditor = controller.editTexts();
			textEditor.setTitleText(title);
			textEditor.setDescriptionText(null);
			textEditor.commit();

			LogUtils.logDebug("play url=" + usingUrl);
			if (intentVideoUrl != null && intentVideoUrl.length() > 0) {
				usingUrl = intentVideoUrl;
			}

			// Opening a new request is how both the first play and every row tap switch streams.
			MediaRequest request = new MediaRequest(usingUrl);
			controller.openMedia(request);
		}
	}

	private void updateLayoutForOrientation(Configuration config) {
		// While full screen, only the flag is set, and fullScreenListener reapplies the layout
		// when full screen changes.
		if ((videoController != null) && videoController.isFullScreen()) {
			requestedOrientationChange = true;
		} else {
			requestedOrientationChange = false;
			View playerView = findViewById(R.id.d_player);
			View contentView = findViewById(R.id.d_content);
			// Both ids must exist in the current layout; if either is missing, nothing changes.
			if ((playerView != null) && (contentView != null)) {
				LayoutParamsHolder cache = layoutParamsCache;
				if (cache == null) {
					cache = new LayoutParamsHolder(getResources());
					layoutParamsCache = cache;
				}
				// Landscape puts the content column at a fixed width with the player filling the
				// rest to its right; portrait stacks the content below a fixed-height player.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					playerView.setLayoutParams(cache.fullScreenParams);
					contentView.setLayoutParams(cache.landscapeContentParams);
				} else {
					playerView.setLayoutParams(cache.portraitPlayerParams);
					contentView.setLayoutParams(cache.portraitContentParams);
				}
			}
		}
	}

	private final MediaControl.OnFullScreenChangedListener fullScreenListener = new MediaControl.OnFullScreenChangedListener() {

		@Override
		public void onFullScreenChanged(boolean fullScreen) {
			LogUtils.logDebug("play OnFullScreenChangedListener fullScreen="
					+ fullScreen + " mRequestedChangeOrientation="
					+ requestedOrientationChange);
			// Acts only when an orientation change arrived during full screen. The reapplied
			// layout clears the flag once the player is no longer full screen.
			if (requestedOrientationChange) {
				updateLayoutForOrientation(getResources().getConfiguration());
			}
		}
	};

	/**
	 * Serves pre-inflated views instead of creating them. The same view object is both the page
	 * and its key, so isViewFromObject compares identity.
	 */
	class DayPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Live content maps positions 0 to 6 to the days from six back through today, matching
			// pageTitles; other content uses the episode and description pages. A position with no
			// view returns null.
			if (contentType.equals("live")) {
				if (position == 0) {
					container.addView(dayPageMinus6View);
					return dayPageMinus6View;
				} else if (position == 1) {
					container.addView(dayPageMinus5View);
					return dayPageMinus5View;
				} else if (position == 2) {
					container.addView(dayPageMinus4View);
					return dayPageMinus4View;
				} else if (position == 3) {
					container.addView(dayPageMinus3View);
					return dayPageMinus3View;
				} else if (position == 4) {
					container.addView(dayPageMinus2View);
					return dayPageMinus2View;
				} else if (position == 5) {
					container.addView(dayPageMinus1View);
					return dayPageMinus1View;
				} else if (position == 6) {
					container.addView(dayPageTodayView);
					return dayPageTodayView;
				}
			} else {
				if (position == 0) {
					container.addView(episodeListContainer);
					return episodeListContainer;
				} else if (position == 1) {
					container.addView(descriptionView);
					return descriptionView;
				}
			}
			return null;
		}

		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
		EpisodeItem item = null;
		if (contentType.equals("live")) {
			switch (pager.getCurrentItem()) {
			case 0:
				item = dayPageMinus6Items.get(index);
				break;
			case 1:
				item = dayPageMinus5Items.get(index);
				break;
			case 2:
				item = dayPageMinus4Items.get(index);
				break;
			case 3:
				item = dayPageMinus3Items.get(index);
				break;
			case 4:
				item = dayPageMinus2Items.get(index);
				break;
			case 5:
				item = dayPageMinus1Items.get(index);
				break;
			case 6:
				item = dayPageTodayItems.get(index);
				break;
			}
			if (item == null) {
				return;
			}
			// A programme that is not yet playable shows a wait toast and keeps the current
			// stream.
			if (item.isPlay() == false) {
				Toast.makeText(this, "节目时间未到，请等候!", Toast.LENGTH_SHORT).show();
				return;
			}
			currentVideoUrl = item.getVideoUrl();
		} else if (contentType.equals("tmc")) {
			item = episodeItems.get(index);
			if (item == null) {
				return;
			}
			currentVideoUrl = item.getVideoUrl();
		} else {
			item = episodeItems.get(index);
			if (item == null) {
				return;
			}
			shareUrl = item.getVideoUrl();
			currentVideoUrl = item.getVideoUrl();
		}
		title = item.getSubtitle();
		// Playback starts 50 ms later on the UI thread through contentView's handler, after this
		// method has returned and title is set.
		contentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				playCurrentVideo();
			}
		}, 50);
	}

	/**
	 * Disables rows whose programme is not playable, so the ListView ignores taps on them; only
	 * the day lists use this adapter.
	 */
	class EpisodeListAdapter extends GroupListAdapter<EpisodeItem> {

		public EpisodeListAdapter(Context context,
				Class<? extends BaseViewGroup<EpisodeItem>> viewGroupClass,
				List<EpisodeItem> items) {
			super(context, viewGroupClass, items);
		}

		@Override
		public boolean isEnabled(int position) {
			return items.get(position).isPlay();
		}

	}

	/**
	 * Sends player logs to logcat under a single tag and drops the category argument; isEnabled
	 * always reports true.
	 */
	private static class NeuPlayerLogger implements MediaLog.MediaLogger {

		@Override
		public boolean isEnabled() {

			return true;
		}

		@Override
		public void i(String category, CharSequence messages) {

			Log.i("NeuPlayer", messages.toString());
		}

		@Override
		public void d(String category, CharSequence messages) {

			Log.d("NeuPlayer", messages.toString());
		}

		@Override
		public void e(String category, CharSequence messages) {

			Log.e("NeuPlayer", messages.toString());
		}
	}

	/**
	 * Four RelativeLayout params built once from dimension resources and reused on every
	 * orientation change.
	 */
	private static class LayoutParamsHolder {

		final LayoutParams fullScreenParams;
		final LayoutParams landscapeContentParams;
		final LayoutParams portraitPlayerParams;
		final LayoutParams portraitContentParams;

		LayoutParamsHolder(Resources resources) {
			// Used as the landscape player params, filling the space to the right of the content
			// column.
			fullScreenParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fullScreenParams.addRule(RelativeLayout.RIGHT_OF,
					R.id.d_content);

			int contentWidth = resources
					.getDimensionPixelSize(R.dimen.d_land_content_width);
			landscapeContentParams = new LayoutParams(contentWidth,
					LayoutParams.MATCH_PARENT);
			// The 1 px margins leave a thin gap between player and content in each orientation.
			landscapeContentParams.rightMargin = 1;

			int playerHeight = resources
					.getDimensionPixelSize(R.dimen.d_port_player_height);
			portraitPlayerParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, playerHeight);
			portraitPlayerParams.bottomMargin = 1;

			portraitContentParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			portraitContentParams.addRule(RelativeLayout.BELOW,
					R.id.d_player);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return true, consuming the event, so only the player volume changes; other
		// keys go to the default handling.
		boolean bIgnored = true;
		float nowVolumn = videoController.getVolumePercent();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Each press steps the player volume by 0.1 of full scale; for example, 0.5 becomes
			// 0.4 and the indicator shows 40.
			nowVolumn -= 0.1;
			volumeIndicator.showProgress(nowVolumn * 100);
			videoController.setVolumePercent(nowVolumn);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			nowVolumn += 0.1;
			volumeIndicator.showProgress(nowVolumn * 100);
			videoController.setVolumePercent(nowVolumn);
			break;
		default:
			bIgnored = super.onKeyDown(keyCode, event);
			break;
		}
		return bIgnored;
	}

	private static final String overrideUrl = null;

	private void loadVodSummary() {
		// Posts the id summary request. It uses the same loading statuses as the live path and, on
		// success, hands the content to applyVodSummary.
		NetworkRequester<Summary> requester = new NetworkRequester<Summary>();
		requester.setCallback(new ResponseCallback<Summary>() {
			@Override
			public void onStart() {
				loadingView.setStatus(1);
				contentView.setVisibility(View.GONE);
			}

			@Override
			public void onResult(RequestResult result, Summary responseObject) {
				if (result.isSuccess()) {
					loadingView.setStatus(0);
					contentView.setVisibility(View.VISIBLE);
					applyVodSummary(responseObject);
				} else {
					loadingView.setStatus(3);
				}
			}
		});
		ServiceConfig config = ServiceConfig.getInstance();
		String url = config.getUrl("feed.pre.api.url");
		String jsonParam = RequestBuilder.buildIdSummaryParams(menuId,
				intentParam, null);
		requester.postRequest(requestQueue, url,
				NetworkRequester.singleParam("json", jsonParam), Summary.class);
	}

	private void applyVodSummary(Summary summary) {
		// Null content builds no tabs and plays nothing.
		if (summary.getContent() != null) {
			shareLayout.setVisibility(View.VISIBLE);
			coverImageUrl = summary.getContent().getVideoCoverImgUrl();
			// Builds the episode and description pages and attaches a fresh adapter before the
			// summary text and episodes are filled in.
			initVodTabs();
			pagerAdapter.notifyDataSetChanged();
			tabLayout.notifyDataSetChanged();
			summaryText = summary.getContent().getSummary();
			if (summaryText != null) {
				descriptionText.setText(summaryText);
			}
			EpisodeItem[] episodes = summary.getContent().getEpisodes();
			if ((episodes != null) && (episodes.length > 0)) {
				// Episodes are taken from the summary array in the order the server sent them.
				episodeItems.addAll(Arrays.asList(episodes));
				episodeAdapter.notifyDataSetChanged();
				tabLayout.setCurrentTab(0);
				// Auto-plays the first episode through the tap handler. contentType is still empty
				// on this path, so onItemClick takes its last branch and also sets shareUrl.
				onItemClick(episodeList, null, 0, 3);
				// Marks row 0 checked to match the episode that was auto-played.
				episodeList.setItemChecked(0, true);
				videoView.setFullScreenOnLandscape(true);

				liveButton.setVisibility(View.GONE);

			}
		}
	}

	public void onShare(View v) {
		// A non-empty intent URL replaces the episode URL that would be shared. Title, summary
		// text and cover image come from the last summary and tap.
		if (intentVideoUrl != null && intentVideoUrl.length() > 0) {
			shareUrl = intentVideoUrl;
		}
		LogUtils.logDebug("title:" + title + " menuid:" + menuId
				+ " videoUrl:" + shareUrl);
		ShareHelper.getInstance().shareVideoLink(this, title, menuId, shareUrl,
				summaryText, coverImageUrl);
	}

}
