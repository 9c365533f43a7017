/*
 * Shows one news article. The article id and menu id from the launching intent drive a load
 * through SummaryCache, and showSummary fills in the title, date, source, HTML body, optional
 * video, image gallery, advertisement, recommendations, like count and follow count. Clicks on the
 * ad, share icons, favorite, like, comment and follow controls reach onClick; recommendation rows
 * use their own list listener. Each click either opens another screen or calls the presenter,
 * whose callbacks update the counters and views in place. The summary field, set once the load
 * returns content, is what both share paths read. A destroyed3 flag raised in onDestroy lets late
 * callbacks return before they touch views or the released loading dialog.
 */
package com.welravio.app.digitalcity.activity.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.UIModule.NewsDiagram;
import com.welravio.app.digitalcity.UIModule.NewsVideo;
import com.welravio.app.digitalcity.activity.BaoMingActivity;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.special.SpecialSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.cache.SummaryCache;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemNewRecommend;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**文章详情页面*/
public class SummaryNewsActivity1 extends BaseActivity {

    /**
     * Created in onCreate and handed to SummaryCache for the article load. In onDestroy every
     * pending request on it is cancelled and the queue is stopped.
     */
    protected RequestQueue requestQueue ;	//volley请求队列
    /**
     * Read from the launching intent. It is used in every server call, in the favorite preference
     * key, and in the share and follow screens.
     */
    protected String summaryId ;
    protected String menuId ;

    /**
     * Shown in onStart of each presenter call and dismissed in its callbacks. onDestroy dismisses
     * and nulls it, which is why those callbacks return early once the activity is destroyed.
     */
    protected Dialog loadingDialog ;    //加载"对话框",全屏
    /**
     * Driven by status codes: 1 when the load starts, 3 when it fails or has no content, and 0
     * about 900 ms after the body is handed to the WebView. onDestroy nulls it, so the delayed
     * runnable checks it first.
     */
    private LoadingView loadingView ;   //加载view

    private TextView titleView, dateView, originView;    //标题
    private WebView webView;
    private NewsVideo videoView;
    private NewsDiagram diagramView;
    /**
     * Set only when the article has a video URL. onBackPressed uses it to leave full screen before
     * the page closes.
     */
    private CommonVideoController videoController ;


    private View recommendLayout;
    private MyFixedListView recommendList;

    private RoundNetworkImageView adImage;
    /**
     * Kept only when the ad item has thumbnail URLs; the ad click handler does nothing while this
     * is null.
     */
    private ContentItem advertisement;

    private View commentView, followBar, shareView;
    private ImageView favoriteView;
    private TextView followCountView ;    //关注数view

    private CommentReplyDialog commentDialog ;

    /**
     * Starts at the server's follow count and is raised by one after each successful comment, then
     * written back into followCountView.
     */
    private int followCount ;   //关注数
    /**
     * Title exactly as the server sent it, possibly null; used as the share title.
     */
    private String title ;

    private TextView praiseView;
    /**
     * Assigned in showSummary only after its content was found non-null. The share methods check
     * this for null and then read getContent from it.
     */
    private Summary summary ;

    /**
     * Puts the article id and menu id under the keys onCreate reads. No title extra is set here;
     * the ad click path in onClick adds one.
     */
    public static void start(Context context, String id, String menuId) {
        Intent intent = new Intent(context, SummaryNewsActivity1.class);
        intent.putExtra("intent_key_param_id", id);
        intent.putExtra("INTENT_KEY_MENU_ID", menuId);
        context.startActivity(intent);
    }


    /**
     * Number shown on the like control; taken from the server and raised by one for each
     * successful praise call.
     */
    private int likeCount ;
    /**
     * Whether this user marked the article as a favorite. It is restored from preferences in
     * onCreate and changed only after a successful favorite call; onClick sends a favorite request
     * only while it is false.
     */
    private boolean liked = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_news_activity_1);
        summaryId = getIntent().getStringExtra("intent_key_param_id"); //文章id
        menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");  //菜单id
        // Optional action bar caption, present when the page is opened from an article
        // advertisement; when it is empty, titleText is left untouched.
        String title = getIntent().getStringExtra("INTENT_KEY_TITLE");

        //判读title值否为空
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);  //标题可见

        }
        requestQueue = Volley.newRequestQueue(this);                   //请求队列
        // The favorite flag is stored per user and article under userId + summaryId + "_like". For
        // user "u7" and article "301" the key is "u7301_like"; a missing key reads as false.
        String userId = PreferenceUtils.getInstance(this).getString("preference_user_id"); //userid
        liked = PreferenceUtils.getInstance(this).getBooleanWithDefault(userId + summaryId + "_like", false);
        // Views must be bound before loadSummary, because its callbacks write into them.
        initViews();
        loadSummary();
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // This icon opens the follow screen through onClick. For activity articles, showSummary
        // hides it and shows a sign-up text instead.
        rightImage.setImageResource(R.drawable.icon_top_follow);
        rightImage.setVisibility(View.VISIBLE);
    }

    //初始化页面
    private void initViews() {
        loadingDialog = DialogUtils.createCompactProgressDialog(this) ;       //进度条
        loadingView = (LoadingView) findViewById(R.id.loading_view) ;       //加载布局

        titleView = (TextView)findViewById(R.id.tv_news_title);             //新闻标题
        dateView = (TextView)findViewById(R.id.tv_news_date);               //日期
        originView = (TextView)findViewById(R.id.tv_news_origin);           //来源
        webView = (WebView)findViewById(R.id.webview_news_content);         //新闻内容
        // Color 0 is fully transparent, so the page background shows behind the article HTML.
        webView.setBackgroundColor(0);
        webView.setClickable(false);
        webView.setDrawingCacheBackgroundColor(0);
        webView.setDrawingCacheEnabled(false);

        //设置视屏信息
        videoView = (NewsVideo)findViewById(R.id.news_video);

        diagramView = (NewsDiagram)findViewById(R.id.news_diagram);

        recommendLayout = findViewById(R.id.ll_relevant_recommend);     //推荐信息
        recommendList = (MyFixedListView)findViewById(R.id.lv_relevant_recommend);

        adImage = (RoundNetworkImageView)findViewById(R.id.iv_advertisement);   //广告

        adImage.setDefaultImageResId(R.drawable.content_image_test);
        adImage.setErrorImageResId(R.drawable.content_image_test);
        // The activity itself is the listener for every view registered here, and onClick
        // dispatches on the view id.
        adImage.setOnClickListener(this);

        //评论view
        commentView = findViewById(R.id.tv_comment);
        commentView.setOnClickListener(this);

        followBar = findViewById(R.id.rl_bottom_follow);
        followBar.setOnClickListener(this);

        //分享view
        shareView = findViewById(R.id.iv_share);
        shareView.setOnClickListener(this);

        //关注
        favoriteView = (ImageView) findViewById(R.id.iv_favorite);
        favoriteView.setOnClickListener(this);

        followCountView = (TextView) findViewById(R.id.tv_follow_num);  //关注数

        //点赞布局
        View fl = findViewById(R.id.ll_praise);
        fl.setOnClickListener(this);
        praiseView = (TextView) findViewById(R.id.tv_praise);  //点赞

        //分享布局
        fl = findViewById(R.id.iv_wechat);
        // This icon and the next three each share directly to one platform; the separate iv_share
        // view goes through share() instead.
        fl.setOnClickListener(this);

        fl = findViewById(R.id.iv_wechatmoments);
        fl.setOnClickListener(this);

        fl = findViewById(R.id.iv_qzone);
        fl.setOnClickListener(this);

        fl = findViewById(R.id.iv_qq);
        fl.setOnClickListener(this);

    }

    //加载新闻信息
    protected void loadSummary() {
        // The target carries the article id, the menu id and the string "1" as handle flag.
        // SummaryCache.load reports back through the callback below.
        ContentTargetView target = new ContentTargetView();
        target.setId(summaryId);
        target.setMenuId(menuId);
        target.setHandleFlag(""+1);

        SummaryCache.getInstance().load(requestQueue, new ResponseCallback<Summary>() {
            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }

            @Override
            public void onResult(RequestResult result, Summary response) {
                // Results that arrive after the activity is gone are dropped. From KitKat up, the
                // platform's isDestroyed() is asked; below that, the destroyed3 flag set in
                // onDestroy is used.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isDestroyed() : destroyed3){
                    return;
                }

                // A failed result switches the loading view to status 3. A successful one is
                // rendered, and showSummary itself falls back to status 3 when the content is
                // missing.
                if(result.isSuccess()){
                    showSummary(response);
                }else{
                    loadingView.setStatus(3);
                }

            }
        },target);
    }


    public void showSummary(Summary summary) {
        Summary.ContentData content = summary.getContent();
        if (content == null) {
            loadingView.setStatus(3);
            return;
        }

        this.summary = summary ;
        if ("activity".equalsIgnoreCase(content.getType())) { // an activity's article offers its sign-up
            rightImage.setVisibility(View.GONE);
            rightText.setText("报名");
            rightText.setVisibility(View.VISIBLE);
        }
        title = content.getTitle() ;

        //设置标题
        if (content.getTitle() != null) {
            titleView.setText(content.getTitle());
        }

        //设置日期
        if (content.getDate() != null) {
            dateView.setText(content.getDate());
        }

        //设置来源
        if (!TextUtils.isEmpty(content.getAuthor())) {
            originView.setText(content.getAuthor());
            originView.setVisibility(View.VISIBLE);
        }

        //文章点赞数据
        likeCount = content.getLikeCount();
        // The label is built from likeCount, which praise() later increments.
        praiseView.setText(likeCount + "人赞") ;

        //加载新闻文字内容
        showContent(content.getSummary());

        //有视频路径
        if (!TextUtils.isEmpty(content.getVideoPlayUrl())) {
            // The video block is shown only when a play URL exists; the cover image URL may still
            // be empty.
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideo(content.getVideoCoverImgUrl(), content.getVideoPlayUrl());
            if(videoView != null){
                videoController = videoView.getVideoController() ;
            }
        }

        //配图功能,显示图集
        if (content.getImageUrls() != null && content.getImageUrls().length > 0) {
            // The gallery appears only for a non-empty image array. The first of these images is
            // also the preferred share image.
            diagramView.setVisibility(View.VISIBLE);
            diagramView.showImages(content.getImageUrls());
        }

        //广告信息
        if (content.getAdSpace() != null) {
            loadAdvertisement(content.getAdSpace());
        }

        //推荐内容
        if (content.getRecommendItems() != null && content.getRecommendItems().length > 0) {
            showRecommendItems(content.getRecommendItems());
        }

        //关注数
        followCountView.setText(content.getFollowCount()+"");
        followCount = content.getFollowCount();

        // The favorite icon is marked only when the stored flag is true and the login preference
        // is set; otherwise it is left as it is.
        if(liked && PreferenceUtils.getInstance(this).getBoolean("preference_key_is_login")){
            favoriteView.setSelected(liked);
        }

    }


    //显示广告信息
    private void loadAdvertisement(ContentItem advertisement) {
        // Without thumbnail URLs, neither the field nor the ad view's visibility changes, so a
        // click on the ad is ignored.
        if (advertisement.getThumbUrls() != null) {
            this.advertisement = advertisement;
            adImage.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(adImage, advertisement.getThumbUrls(), 0);
        }

    }

    //显示推荐信息
    private void showRecommendItems(final ContentItem[] items) {
        recommendLayout.setVisibility(View.VISIBLE);
        // The array is copied into one list shared by the adapter and the click listener, so the
        // clicked position indexes the same item that was drawn.
        final ArrayList items1 = new ArrayList();
        items1.addAll(Arrays.asList(items));
        GroupListAdapter adapter = new GroupListAdapter(this, ContentItemNewRecommend.class, items1);
        recommendList.setAdapter(adapter);
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentItem item = (ContentItem) items1.get(position);
                handleRecommendClick(item);
            }
        });
    }

    //显示文章内容
    private void showContent(String content) {
        if (content != null) {
            // Text that already starts with "<p" is taken as HTML. Anything else goes through
            // AppUtils.toHtmlParagraphs first, so the length below is measured on the converted
            // text.
            content = content.startsWith("<p") ? content : AppUtils.toHtmlParagraphs(content);
            int length = content.length();
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            //KITKAT以下按内容长度估算WebView高度
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                int defaultFontSize = webView.getSettings().getDefaultFontSize() ;
                // Example: a 120-character body falls in the under-200 band and gets height 400,
                // while 500 characters or more fall back to WRAP_CONTENT. From KitKat up, the
                // layout's own height is left alone.
                if (length < 50) {
                    params.height = 100;
                } else if (length < 100) {
                    params.height = 150;
                } else if (length < 200) {
                    params.height = 400;
                } else if (length < 300) {
                    params.height = 600;
                } else if (length < 400) {
                    params.height = 700;
                } else if (length < 500) {
                    params.height = 1000;
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                webView.setLayoutParams(params) ;
            }

            //android 5.0共有3种MIXED_CONTENT_ALWAYS_ALLOW：允许从任何来源加载内容，即使起源是不安全的；
            // MIXED_CONTENT_NEVER_ALLOW：不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
            // MIXED_CONTENT_COMPATIBILITY_MODE：当涉及到混合式内容时，WebView 会尝试去兼容最新Web浏览器的风格

            if (Build.VERSION.SDK_INT >= 21) {
                // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so http resources inside the
                // article load as well as https ones.
                webView.getSettings().setMixedContentMode(0) ;
            }

            //拦截滑动事件
            webView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    // Returning true for ACTION_MOVE consumes move events before the WebView
                    // handles them, so it does not scroll its own content. Taps and other actions
                    // return false and still reach the WebView.
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // Handed over as it is, so "%" and "#" in the text are not read as URL escapes. The
            // UTF-8 encoding keeps Chinese text from being misread.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        // This runs even when content is null, so after 900 ms the loading view is set to status 0
        // unless onDestroy has already nulled it.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingView!=null) {
                    loadingView.setStatus(0);
                }
            }
        },900);
    }

    //推荐信息点击事件
    protected void handleRecommendClick(ContentItem item) {
        // The target's type picks the screen, and its id and menu id are passed on; the VOD
        // screens take the menu id first. A null type makes the click do nothing.
        ContentTargetView view = item.getTargetView();
        String targetId = view.getId();
        String targetType = view.getType();
        String menuId = view.getMenuId();
        if (targetType != null) {
            if(targetType.equalsIgnoreCase("news")){
                // A "news" target opens a new instance of this same page for the other article.
                start(this, targetId, menuId);
            }else if(targetType.equalsIgnoreCase("photo")){
                SummaryImageActivity.start(this, targetId, menuId);
            }else if(targetType.equalsIgnoreCase("player")){
                if("video".equals(item.getShowType())){
                    VodSingleSummaryActivity.start(this, menuId, targetId);
                }else if("multiVideo".equals(item.getShowType())){
                    VodMultiSummaryActivity.start(this, menuId, targetId);
                }
            }else if(targetType.equals("web")){
                // A "web" target is matched case-sensitively, unlike the other types, and it uses
                // the first thumbnail URL, if any. Types that match nothing, or a "player" with an
                // unknown show type, are ignored.
                WebViewActivity.startWithShare(this,
                        item.getThumbUrls() != null && item.getThumbUrls().length > 0 ? item.getThumbUrls()[0] : null,
                        item.getTitle(),view.getLinkUrl(),view.getId(),true);
            }else if(targetType.equalsIgnoreCase("spotlight")){
                SpecialSummaryActivity.start(this, targetId);
            }else if(targetType.equalsIgnoreCase("polling")){
                PollingSummaryActivity.start(this, targetId,menuId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves video full screen; the page closes only when no video is in full
        // screen.
        if (videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_advertisement://广告布局
                // The ad has two show modes. Mode "1" opens the target article in a new instance
                // of this page with the caption "文章广告", and "2" opens the ad's link URL in a
                // WebView screen. Any other mode, or mode "1" without a target view, does nothing.
                if (advertisement == null) {
                    break;
                }

                String showMode = advertisement.getShowMode();
                if ("1".equals(showMode)) {
                    //阅读模式
                    if(advertisement.getTargetView()!=null) {
                        Intent intent = new Intent(this, SummaryNewsActivity1.class);
                        intent.putExtra("intent_key_param_id", advertisement.getTargetView().getId());
                        intent.putExtra("INTENT_KEY_MENU_ID", advertisement.getTargetView().getMenuId());
                        intent.putExtra("INTENT_KEY_TITLE", "文章广告");
                        startActivity(intent);
                    }
                } else if ("2".equals(showMode)) {
                    //链接模式 商户广告
                    WebViewActivity.startWithLinkAndTitle(this, advertisement.getLinkUrl(), "文章广告");
                }
                break;
            case R.id.iv_favorite://喜欢布局
                // A request is sent only while the article is not liked, and then with like set to
                // true; tapping an already liked article does nothing.
                if (!liked) {
                    toggleFavorite(!liked);
                }
                break;
            case R.id.iv_qzone:
                shareToPlatform(QZone.NAME);
                break;
            case R.id.iv_wechat:
                shareToPlatform(Wechat.NAME);
                break;
            case R.id.iv_wechatmoments:
                shareToPlatform(WechatMoments.NAME);
                break;
            case R.id.iv_qq:
                shareToPlatform(QQ.NAME);
                break;
            case R.id.iv_share:     //分享
                share();
                break;
            // The bottom follow bar and the action bar icon open the same follow screen.
            case R.id.rl_bottom_follow: //关注
            case R.id.iv_actionbar_right:
                openFollow();
                break;
            case R.id.ll_praise://点赞
                praise();
                break;
            case R.id.tv_comment: //评论
                showCommentDialog();
                break;
            // The sign-up text is shown only for activity articles. The sign-up screen is started
            // with request code 7 and gets the article id as the summaryId extra.
            case R.id.tv_custom_actionbar_right: //报名
                startActivityForResult(new Intent(this, BaoMingActivity.class).putExtra("summaryId", summaryId), 7);
                break;
        }


    }

    /**
     * Passes the article id under INTENT_KEY_PARAM rather than the key used by start(), together
     * with the menu id.
     */
    private void openFollow() {
        Intent i = new Intent(this, SummaryFollowActivity.class);
        i.putExtra("INTENT_KEY_PARAM", summaryId);
        i.putExtra("INTENT_KEY_MENU_ID", menuId);
        this.startActivity(i);
    }

    /**
     * A login check comes first. The dialog is built once and reused, and each reply goes to
     * submitComment.
     */
    private void showCommentDialog() {
        if(DialogUtils.checkLogin(this)){
            if(commentDialog==null) {
                commentDialog = new CommentReplyDialog(this);
                commentDialog.setOnReplyListener(new CommentReplyDialog.OnReplyListener() {
                    @Override
                    public void onReply(String content) {
                        submitComment(content);
                    }
                });
            }
            commentDialog.show();
        }
    }

    /**
     * Empty text only shows a toast and sends nothing. Otherwise the comment goes to the presenter
     * with the stored user id, and the keyboard is hidden as soon as the request is issued, before
     * any reply arrives.
     */
    private void submitComment(String content) {
        PreferenceUtils util = PreferenceUtils.getInstance(this);
        if(TextUtils.isEmpty(content)){
            ToastUtils.showToast(this, R.string.comment_content_is_null, R.drawable.ic_toast_happy);
        }else{
            String userId = util.getString("preference_user_id");
            presenter.loadSummaryWithToken(menuId, summaryId, userId, content, new ApiCallback<Summary>() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(Summary summary2) {
                    // After onDestroy the dialog field is null, so the callback must stop before
                    // dismissing it.
                    if(destroyed3)
                        return;
                    loadingDialog.dismiss();
                    // A "success" status raises the displayed follow count by one. Any other
                    // status shows the server message, and the exact token-expired message also
                    // opens the login screen.
                    if ("success".equals(summary2.getStatus())) {
                        followCount += 1;
                        followCountView.setText(followCount + "");
                        ToastUtils.showToast(SummaryNewsActivity1.this, R.string.comment_success_with_tip, R.drawable.ic_toast_happy);
                    }else{
                        ToastUtils.showToast(SummaryNewsActivity1.this, summary2.getMessage(), R.drawable.ic_toast_sad);
                        if("Token已过期，请重新登录！".equals(summary2.getMessage())) {
                            startActivity(new Intent(SummaryNewsActivity1.this, LoginActivity.class));
                        }
                    }
                }

                @Override
                public void onFailure(ProviderResult result) {
                    if(destroyed3)
                        return;
                    loadingDialog.dismiss();
                    ToastUtils.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                }
            });
            DialogUtils.hideKeyboard(this);
        }
    }

    //喜欢
    private void toggleFavorite(final boolean like) {
        // When the user is not logged in, nothing is sent. The login check is done by
        // DialogUtils.checkLogin.
        if(!DialogUtils.checkLogin(this))
            return;

        // The request carries the wanted state. Views and the stored flag change only after the
        // server reports success, so a failed call leaves liked as it was.
        PreferenceUtils util = PreferenceUtils.getInstance(this);
        final String userId = util.getString("preference_user_id");
        presenter.loadSummaryFiltered(menuId, summaryId, userId, like, new ApiCallback<Summary>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(Summary summary) {
                // currently the activity is unavailable; onDestroy has closed the dialog
                if(destroyed3)
                    return;
                loadingDialog.dismiss();
                if("success".equals(summary.getStatus())){
                    if(like){
                        favoriteView.setSelected(true);
                        liked = true;
                        // The key matches the one read in onCreate, so the favorite state persists
                        // for the same user and article the next time the page opens.
                        PreferenceUtils.getInstance(SummaryNewsActivity1.this).putBoolean(userId + summaryId + "_like", true);
                        ToastUtils.showToast(SummaryNewsActivity1.this, R.string.favorite_tip, R.drawable.ic_toast_happy);
                    }else{
                        favoriteView.setSelected(like);
                        liked = false;
                        PreferenceUtils.getInstance(SummaryNewsActivity1.this).putBoolean(userId + summaryId + "_like", false);
                    }
                }else{
                    ToastUtils.showToast(SummaryNewsActivity1.this, summary.getMessage(), R.drawable.ic_toast_sad);
                    if("Token已过期，请重新登录！".equals(summary.getMessage())) {
                        startActivity(new Intent(SummaryNewsActivity1.this,LoginActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(ProviderResult result) {
                // This failure path asks the base class's isActivityDestroyed() instead of
                // destroyed3 before touching the dialog.
                if(!isActivityDestroyed()) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                }
            }
        });
    }

    //点赞
    private void praise() {
        // Each tap that passes the login check sends a request, and each reported success adds one
        // to likeCount and rebuilds its label.
        if(!DialogUtils.checkLogin(this)){
            return;
        }

        PreferenceUtils util = PreferenceUtils.getInstance(this);
        final String userId = util.getString("preference_user_id");
        presenter.loadBaseWithToken(summaryId, userId, new ApiCallback<BaseBean>() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(BaseBean summary) {
                // currently the activity is unavailable
                if(destroyed3)
                    return;
                loadingDialog.dismiss();
                // Other statuses show the server message; the exact token-expired text also opens
                // the login screen, as in the comment and favorite callbacks.
                if("success".equals(summary.getStatus())){
                    likeCount+=1;
                    praiseView.setText(likeCount+"人点赞");
                }else{
                    ToastUtils.showToast(SummaryNewsActivity1.this, summary.getMessage(), R.drawable.ic_toast_sad);
                    if("Token已过期，请重新登录！".equals(summary.getMessage())) {
                        startActivity(new Intent(SummaryNewsActivity1.this,LoginActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(ProviderResult result) {
                if(!isActivityDestroyed()) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast(SummaryNewsActivity1.this, R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                }
            }
        });
    }

    private void shareToPlatform(String platform) {
        String imageUrl = null ;
        // Sharing before showSummary has stored a summary with content does nothing. For the
        // share image, the first gallery image takes precedence and the thumbnail is the
        // fallback. When neither is present, the image URL stays null.
        if (summary == null)
            return;
        String[] urls = summary.getContent().getImageUrls() ;
        if(urls!=null && urls.length>0){
            imageUrl = urls[0];
        }else if(summary.getContent().getThumbUrl()!=null && summary.getContent().getThumbUrl().length()>0){
            imageUrl = summary.getContent().getThumbUrl();
        }
        // The platform name comes from the icon clicked in onClick; the title, ids, image and
        // description are the same ones share() sends.
        ShareHelper.getInstance().shareToPlatform(platform,this,title,menuId,summaryId,imageUrl,summary.getContent().getDescription());
    }

    //分享
    public void share() {
        // Picks the share image the same way shareToPlatform does: first gallery image, else a
        // non-empty thumbnail, else null. It then hands everything to ShareHelper.shareWebPage
        // instead of naming a single platform.
        String imageUrl = null ;
        if (summary == null)
            return;
        String[] urls = summary.getContent().getImageUrls() ;
        if(urls!=null && urls.length>0){
            imageUrl = urls[0];
        }else if(summary.getContent().getThumbUrl()!=null && summary.getContent().getThumbUrl().length()>0){
            imageUrl = summary.getContent().getThumbUrl();
        }

        LogUtils.logDebug("mTiltle:" + title + ",mMenuId:" + menuId + ",summaryId:" + summaryId + ",imageUrl:" + imageUrl +",content:"+ summary.getContent().getDescription());
        ShareHelper.getInstance().shareWebPage(this, title, menuId, summaryId, imageUrl, summary.getContent().getDescription());
    }

    /**
     * Read by the load callback below KitKat and by the comment, favorite and praise success
     * callbacks before they touch any views.
     */
    protected boolean destroyed3 = false ;

    @Override
    protected void onDestroy() {
        // The flag is raised before any teardown, so a callback that runs afterwards sees it.
        destroyed3 = true ;
        super.onDestroy();
        // The predicate matches every request, so all queued or running Volley requests are
        // cancelled before the queue stops and the reference is dropped.
        requestQueue.cancelAll(r -> true);
        requestQueue.stop();
        requestQueue = null ;
        loadingView = null ;
        // The dialog is dismissed before its field is cleared; callbacks that would dismiss it
        // check a destroyed state first.
        loadingDialog.dismiss();
        loadingDialog = null ;
    }
}
