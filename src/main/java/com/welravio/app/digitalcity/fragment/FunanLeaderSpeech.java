/*
 * Shows one leader-speech summary. On first attach it requests the summary through SummaryCache
 * with a fixed menu id. It then fills in the title, date, source link and an HTML body in a
 * WebView, and picks a cover for text, image/ad or video content. needsReload is set on attach and
 * detach and cleared once content is shown; it decides whether onActivityCreated fetches again or
 * redraws the held summary. When the content has a video URL, initVideo wires up a
 * CommonVideoController, and a tap on the cover or play icon starts the video instead of opening
 * the image browser.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.AudioService;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaLog;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.MediaStrategy;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MusicNotificationManager;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.diagram.ImageBrowerActivity;
import com.welravio.app.digitalcity.api.Base64Codec;
import com.welravio.app.digitalcity.api.DeviceOrientation;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.cache.SummaryCache;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.VolumnToast;

/**
 * 新闻摘要
 */

public class FunanLeaderSpeech extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Created in onCreate and stopped in onDestroy; handed to SummaryCache for the summary
	 * request.
	 */
	protected RequestQueue requestQueue;

	/**summary news title*/
	private TextView titleView;
	/**summary news date*/
	private TextView dateView;
	/**summary news origin,eg. 程序员*/
	private  TextView originView;
	private TextView originUrlView;
	/**summary news content*/
	private  WebView contentWebView;
	/**summary news content image*/
	private  NetworkImageView coverImage;
	/**show icon,eg. ◆ ●*/ 
	private  ImageView iconImage;
	private ImageView playIcon;
	
	protected LoadingView loadingView;

	/**
	 * Read from the arguments under INTENT_KEY_PARAM; stays null when the fragment has no
	 * arguments.
	 */
	private String contentId;
	
	private String menuId = "leaderspeech";
	
	/**
	 * Last summary loaded successfully; onActivityCreated redraws it when needsReload is false
	 * instead of requesting it again.
	 */
	private  Summary summary;
	/**
	 * True after onAttach and onDetach, false only once showSummary has displayed non-null
	 * content.
	 */
	private boolean needsReload;
	
	/**
	 * Number of image URLs of image or ad content; more than one makes the icon visible.
	 */
	private int imageCount = 0;
	/**
	 * Filled only by showImageCover; onClick passes it to the image browser when there is no
	 * video.
	 */
	private String[] imageUrls = null;
	
	
    // For video
	private boolean hasVideo = false;
    /** The player */
    private  CommonVideoController videoController;
    /**
     * Created at the end of initVideo; vertical scroll gestures on the controller report their
     * percentage through it.
     */
    private  VolumnToast scrollController;

    private CommonVideoView videoView;
    /**
     * Copy of the controller's full-screen state, written only by updateFullScreen.
     */
    private boolean fullScreen;
	
	
	private static final String mediaStrategyConfig = null;
	
    /**
     * Configured from mediaStrategyConfig only when that string is non-null.
     */
    private final MediaStrategy mediaStrategy = new MediaStrategy();
    /**
     * URL that playPendingVideo hands to playVideo; startVideoPlayback copies videoUrl into it
     * first.
     */
    private String pendingVideoUrl = "";
	
	private String videoUrl = null;
	
	
	/**
	 * 全屏状态变化监听
	 */
	private final MediaControl.OnFullScreenChangedListener fullScreenListener = new MediaControl.OnFullScreenChangedListener() {
		@Override
		public void onFullScreenChanged(final boolean fullScreenChanged) {
			// The controller's state is re-read only while fullScreen is currently true, for
			// example to fall back to false after leaving full screen.
			if (fullScreen) {
				updateFullScreen(getResources().getConfiguration());
			}
		}
	};
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//重新加载(如果已加载内容，则显示，否则重新加载)
		needsReload = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			contentId = arg.getString("INTENT_KEY_PARAM");
		}
		requestQueue = Volley.newRequestQueue(this.getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_funan_leader_speech, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first because showSummary writes into the views it looks up.
		initViews();

		// On a first attach needsReload is true, so a request is made; a recreated view whose
		// fragment already showed content is redrawn without the network.
		if (needsReload) {
			loadSummary();
		} else {
			showSummary(summary);
		}
	}
	
	private void initViews() {
		final View v = this.getView();
		this.loadingView = (LoadingView) v.findViewById(R.id.fragment_leader_speech_loading_view);
		this.titleView = (TextView) v.findViewById(R.id.summary_news_title);
		this.dateView = (TextView) v.findViewById(R.id.summary_news_date);
		this.originView = (TextView) v.findViewById(R.id.summary_news_origin);
		this.originUrlView = (TextView) v.findViewById(R.id.summary_news_origin_url);
		this.contentWebView = (WebView) v.findViewById(R.id.summary_news_content_txt);
		// A background colour of 0 makes the WebView transparent over the layout behind it.
		contentWebView.setBackgroundColor(0); 
		contentWebView.setClickable(false);
		contentWebView.setDrawingCacheBackgroundColor(0);
		contentWebView.setDrawingCacheEnabled(false);
		
		this.coverImage = (NetworkImageView) v.findViewById(R.id.summary_news_content_image);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
		// Keeps a 16:9 cover: on a 1080-pixel-wide screen the height is 1080*9/16 = 607 after
		// integer division.
		rllp.height = ScreenUtils.getScreenWidth(getActivity())*9/16;
		coverImage.setLayoutParams(rllp);
		// The cover and the play icon both route to onClick.
		coverImage.setOnClickListener(this);
		this.iconImage = (ImageView) v.findViewById(R.id.summary_news_image_icon);
		this.playIcon = (ImageView) v.findViewById(R.id.summary_news_image_play_icon);
		this.playIcon.setOnClickListener(this);
		
		this.videoView = (CommonVideoView) v.findViewById(R.id.d_video_view);
	}
	
	/**
	 * 加载摘要
	 */
	protected void loadSummary() {
		// The request target combines the content id from the arguments, the fixed menu id and a
		// handle flag of "1".
		ContentTargetView contentTarget = new ContentTargetView();
		contentTarget.setId(contentId);
		contentTarget.setMenuId(menuId);
		contentTarget.setHandleFlag("1");
		
		SummaryCache.getInstance().load(requestQueue,new ResponseCallback<Summary>() {
					@Override
					public void onStart() {
						//显示加载状态
						loadingView.setStatus(1);
					}

					@Override
					public void onResult(RequestResult result, Summary data) {
						// Results arriving after the view is gone are dropped so no released view
						// is touched.
						if (!isViewDestroyed()) {
							if (result.isSuccess()) {
								loadingView.setStatus(0);
								showSummary(data);
								// The summary is stored only on success, after showSummary has
								// already cleared needsReload.
								summary = data;
							} else {
								// On failure the loading view gets status 3 and any earlier
								// summary is kept.
								loadingView.setStatus(3);
							}
						}
					}
				}, contentTarget);
	}

	/**
	 * 显示当前数据
	 */
	public void showSummary(Summary summary) {
		Summary.ContentData content = summary.getContent();
		// Null content hides all cover views and sets status 2, and needsReload keeps its value,
		// so the next onActivityCreated asks again.
		if (content == null) {
			coverImage.setVisibility(View.GONE);
			iconImage.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);
			loadingView.setStatus(2);
		} else {
			
			needsReload = false;
			titleView.setText(content.getTitle());
			dateView.setText(content.getDate());
			// The source URL is shown with a "源地址：" prefix; without a link the whole view is
			// hidden.
			if(!TextUtils.isEmpty(content.getLinkUrl())){
				this.originUrlView.setText("源地址："+ content.getLinkUrl());
			}else {
				originUrlView.setVisibility(View.GONE);
			}

			
			videoUrl = content.getVideoUrl();
			// A non-empty video URL cancels the music notification unless
			// AppGlobals.notificationId is 4, then sets up the player; this runs before the cover
			// is chosen because showVideoCover depends on hasVideo.
			if(videoUrl!=null && !videoUrl.equals("")){
				if(AppGlobals.notificationId != 4){
					MusicNotificationManager.getInstance(getActivity().getApplicationContext()).cancel();
				}
				
				hasVideo = true;
				initVideo();
				
			}
			
			
			String summaryText = content.getSummary();
			if (summaryText != null) {
				//summary_news_content_txt
				summaryText = Base64Codec.decodeString(summaryText);
				if(!summaryText.startsWith("<p")){
					summaryText = AppUtils.toHtmlParagraphs(summaryText);
				}
				
				int length = summaryText.length();
				
				ViewGroup.LayoutParams params = contentWebView.getLayoutParams(); 
				// Below API 19 the WebView height comes from the HTML length. For example, 150
				// characters falls in the 100–199 band and gets 400 pixels, and 500 or more uses
				// WRAP_CONTENT.
				if(Build.VERSION.SDK_INT<19){
					int defaultFontSize = contentWebView.getSettings().getDefaultFontSize();
					if(length<50){
						params.height = 100;
					}else if(length<100){
						params.height = 150;
					}else if(length<200){
						params.height = 400;
					}else if(length<300){
						params.height = 600;
					}else if(length<400){
						params.height = 700;
					}else if(length<500){
						params.height = 1000;
					}else{
						params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					contentWebView.setLayoutParams(params);
				}
				//自适应
				if(AppGlobals.notificationId == 3){
					// Only when AppGlobals.notificationId is 3 is the WebView switched to UTF-8,
					// single-column layout and overview mode, and loaded with a null base URL.
					WebSettings webSettings = contentWebView.getSettings(); 
					webSettings.setDefaultTextEncodingName("UTF-8");
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
					webSettings.setUseWideViewPort(true); 
					webSettings.setLoadWithOverviewMode(true);
					contentWebView.loadDataWithBaseURL(null, summaryText,"text/html", "utf-8", null); 
				}else{
					// In every other case the HTML is loaded directly with a UTF-8 content type.
					contentWebView.loadData(summaryText, "text/html; charset=UTF-8", null);
				}
			}
			// Type matching ignores case. "text" or a missing type hides the cover, icon and play
			// icon; "image" and "ad" go to showImageCover and "video" to showVideoCover. Any other
			// type leaves the three views as they were.
			String type = content.getType();
			if (type != null) {
				if (type.equalsIgnoreCase("text")) {
					coverImage.setVisibility(View.GONE);
					iconImage.setVisibility(View.GONE);
					playIcon.setVisibility(View.GONE);
				} else if (type.equalsIgnoreCase("image") || type.equalsIgnoreCase("ad")) {
					showImageCover(content);
				} else if (type.equalsIgnoreCase("video")) {
					showVideoCover(content);
				}
			} else {
				coverImage.setVisibility(View.GONE);
				iconImage.setVisibility(View.GONE);
				playIcon.setVisibility(View.GONE);
			}
		}
	}
	
	private void showVideoCover(Summary.ContentData content){
		// A "video" type without a video URL hides all three views.
		if(hasVideo){
			iconImage.setVisibility(View.GONE);
			coverImage.setVisibility(View.VISIBLE);
			playIcon.setVisibility(View.VISIBLE);
			String url = "";
			// The cover source is the dedicated video cover URL, else the first image URL; if
			// neither exists, no image is set although the cover was made visible above.
			if(!TextUtils.isEmpty(content.getVideoCoverImgUrl())){
				url = content.getVideoCoverImgUrl();
			}else{
				if(content.getImageUrls()!=null && content.getImageUrls().length>0 && !TextUtils.isEmpty((content.getImageUrls()[0]))){
					url = (content.getImageUrls()[0]);
				}
			}
			if (url != null && !"".equals(url)) {
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setImageUrl(url, ((MyApplication) this.attachedActivity.getApplication()).getImageLoader());
			}
		}else{
			iconImage.setVisibility(View.GONE);
			coverImage.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);
		}
	}

	private void showImageCover(Summary.ContentData content) {
		// A null or empty image list hides the cover, icon and play icon.
		if (content.getImageUrls() == null || (content.getImageUrls()).length == 0) {
			coverImage.setVisibility(View.GONE);
			iconImage.setVisibility(View.GONE);
			playIcon.setVisibility(View.GONE);
		} else {
			
			imageCount = content.getImageUrls().length;
			
			coverImage.setVisibility(View.VISIBLE);
			playIcon.setVisibility(View.GONE);
			// The icon appears only when there is more than one image, e.g. three URLs give
			// imageCount 3 and a visible icon.
			if(imageCount == 1){
				iconImage.setVisibility(View.GONE);
			}else{
				iconImage.setVisibility(View.VISIBLE);
			}
			imageUrls = content.getImageUrls();
			String url = content.getImageUrls()[0];
			
			if (url != null && !"".equals(url)) {
				coverImage.setVisibility(View.VISIBLE);
				coverImage.setImageUrl(url, ((MyApplication) this.attachedActivity.getApplication()).getImageLoader());
			}else{
				coverImage.setVisibility(View.GONE);
			}
		}
	}
	
	/** 初始化 */
	private void initVideo() {
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		// Same 16:9 height as the cover, so the player takes the cover's place when it is shown.
		rllp.height = ScreenUtils.getScreenWidth(getActivity())*9/16;
		videoView.setLayoutParams(rllp);
		
		
		// You could use your own log facility through the MediaLog.setLogger function.
		MediaLog.setLogger(new NeuPlayerLogger());

		// init must precede getInstance, which applyOrientation is called on.
		DeviceOrientation.init(getActivity());
		DeviceOrientation.getInstance().applyOrientation(getActivity());
		// On this first call videoController is not yet assigned, so fullScreen becomes false.
		updateFullScreen(getResources().getConfiguration());

		// The controller is a separate view in the fragment layout from videoView.
		final CommonVideoController controller = (CommonVideoController) getView().findViewById(R.id.d_video_controller);
		
		if(mediaStrategyConfig != null){
			mediaStrategy.clean();
			mediaStrategy.fromString(mediaStrategyConfig);
			controller.setMediaStrategy(mediaStrategy);
		}
         
		// The listener is registered before the controller is stored in videoController.
		controller.setOnFullScreenChangedListener(fullScreenListener);
		videoController = controller;
		
		
		//添加手势监听
		videoController.setOnControllerTouchLinstener(new CommonVideoController.OnControllerTouchLinstener(){
			@Override
			public void onScrollVertically(float percent, int whichSide){
				// A scroll percent of 0.25 is shown as 25; the null check covers gestures arriving
				// before scrollController is assigned below.
				if(scrollController!=null)scrollController.showProgress(percent*100);
			}
		});
		
		
        scrollController = new VolumnToast(getActivity());
		
	}

	/** 响应全屏变化 */
	private void updateFullScreen(final Configuration config) {
		// The configuration argument is not read; the result depends only on the controller.
		if (videoController != null && videoController.isFullScreen()) {
			fullScreen = true;
		} else {
			fullScreen = false;
		}
	}

     private void playPendingVideo() {
         playVideo(pendingVideoUrl);
     }
     
     private void playVideo(final String url) {
     	//播放之前重置必要的信息
 		final CommonVideoController player= videoController;
         // Does nothing when initVideo never ran; otherwise the description text is cleared and
         // committed before the new media is opened.
         if (player != null) {
             final CommonVideoController.CommonTextsEditor editor =  player.editTexts();
             editor.setDescriptionText(null);
             editor.commit();
             player.openMedia(new MediaRequest(url));
         }
     }
     

	@Override
	public void onResume() {
		super.onResume();
		// videoController exists only after initVideo, so content without video skips the
		// advertisement pause and resume.
		if (videoController != null) {
			videoController.resumeAdvertisement();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (videoController != null) {
			videoController.pauseAdvertisement();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		//stop global service
		ShareHelper.getInstance().resetShare();
		AudioService.stopService( getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue and releasing the player happen here; the view fields are nulled
		// afterwards.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		// 释放
		if (videoController != null) {
			videoController.releaseMedia();
		}
		
		this.playIcon = null;
		this.titleView = null;
		this.dateView = null;
		this.originView = null;
		this.contentWebView = null;
		coverImage = null;
		this.menuId = null;
		this.imageUrls = null;
		iconImage = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Makes the next attach request the summary again instead of redrawing the held one.
		needsReload = true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.summary_news_content_image:
		case R.id.summary_news_image_play_icon:
			if (hasVideo) {
				//如果有视频，视频优先
				videoView.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the cover's space in the layout while the
				// player shows.
				coverImage.setVisibility(View.INVISIBLE);
				startVideoPlayback();
			}else{
				//如果有多张图片，转到图片浏览界面
				videoView.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),ImageBrowerActivity.class);
				// imageUrls is filled only by showImageCover, so it is passed as it was last set
				// there.
				intent.putExtra("INTENT_KEY_PARAM", imageUrls);
				startActivity(intent);
			}
			break;
		}
	}
	
	private void startVideoPlayback() {
		// Copies the URL found by showSummary, then plays it through playPendingVideo.
		pendingVideoUrl = videoUrl;
		playPendingVideo();
	}

    /**
     * Installed by initVideo; isEnabled always returns true, and every message is logged under the
     * fixed tag "NeuPlayer", ignoring the tag argument.
     */
    private static class NeuPlayerLogger implements MediaLog.MediaLogger {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void i(final String tag, final CharSequence message) {
            Log.i("NeuPlayer", message.toString());
        }

        @Override
        public void d(final String tag, final CharSequence message) {
            Log.d("NeuPlayer", message.toString());
        }

        @Override
        public void e(final String tag, final CharSequence message) {
            Log.e("NeuPlayer", message.toString());
        }
    }
    
    
}
