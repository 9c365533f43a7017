/*
 * Shows one polling item in detail and lets the user vote for it: title, introduction, vote count,
 * rank, an optional video and image gallery, and an HTML summary in a WebView. onCreate reads the
 * ContentTargetView extra that start puts in, builds the views, then asks the presenter for the
 * item's summary. bindSummary fills the views and stores contentData, and vote needs that data
 * before it can run. Both vote requests report to the shared voteCallback, which refreshes count
 * and rank through updateVoteInfo. A back press first leaves full-screen video when the controller
 * is in it.
 */
package com.welravio.app.digitalcity.activity.polling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavo.media.control.impl.CommonVideoController;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.UIModule.NewsDiagram;
import com.welravio.app.digitalcity.UIModule.NewsVideo;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.AppUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;
import com.welravio.app.digitalcity.widget.LoadingView;

public class PollingItemSummaryActivity extends BaseActivity {
    /**
     * Read from the intent extra in onCreate; when it is null, loadSummary sends no request and
     * the screen keeps its initial state.
     */
    private ContentTargetView targetView;
    /**
     * Null until bindSummary stores the response content; vote reads its id, item id and
     * authority.
     */
    private Summary.ContentData contentData;

    /**
     * Device id from ScreenUtils, sent with every vote as its own argument, apart from the stored
     * login user id.
     */
    private String userId;
    private ProgressDialog progressDialog;
    private LoadingView loadingView;
    private TextView introduceView;
    private TextView pollNumView;
    private TextView pollRankView;
    private TextView titleView;
    private WebView webView;
    private NewsVideo videoView;
    /**
     * Set only when the summary has a video URL, so onBackPressed must check for null.
     */
    private CommonVideoController videoController;
    private NewsDiagram diagramView;

    /**
     * Shared by both vote paths. The dialog shown in onStart is dismissed on a response or a
     * failure while the activity is alive.
     */
    private ApiCallback<ResultBean> voteCallback = new ApiCallback<ResultBean>() {

        @Override
        public void onStart() {
            // The dialog is made in initViews, so initViews has to run before any vote can start.
            progressDialog.show();
        }

        @Override
        public void onSuccess(ResultBean response) {

            // After destruction no toast, view update or dismissal happens on this path.
            if (isDestroyed()) {
            } else {
                // On "success" the returned content refreshes the count and rank; any other status
                // shows the server's message.
                if (response.getStatus().equals("success")) {

                    updateVoteInfo(response.getContent());
                    ToastUtils.showToast(PollingItemSummaryActivity.this, R.string.polling_success, R.drawable.ic_toast_happy);
                } else {
                    ToastUtils.showToast(PollingItemSummaryActivity.this, response.getMessage(), R.drawable.ic_toast_sad);
                    // Only an exact match of this message text opens LoginActivity; this screen
                    // stays on the back stack beneath it.
                    if ("Token已过期，请重新登录！".equals(response.getMessage())) {
                        startActivity(new Intent(PollingItemSummaryActivity.this, LoginActivity.class));
                    }
                }
                progressDialog.dismiss();
            }
        }

        @Override
        public void onFailure(ProviderResult e) {
            // The toast is shown even after destruction, but the dialog is dismissed only while
            // the activity is alive.
            ToastUtils.showToast(PollingItemSummaryActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
            if (!isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    };


    /**
     * The extra key must match the one onCreate reads; targetView travels as a Serializable.
     */
    public static void start(Context context, ContentTargetView targetView) {
        Intent intent = new Intent(context, PollingItemSummaryActivity.class);
        intent.putExtra("INTENT_KEY_CONTENT_TARGETVIEW", targetView);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_item_summary);
        targetView = (ContentTargetView) getIntent().getSerializableExtra("INTENT_KEY_CONTENT_TARGETVIEW");
        userId = ScreenUtils.getDeviceId((Context) this);
        initViews();
        // Runs after initViews because its callbacks write to loadingView and the bound views.
        loadSummary();
    }

    private void initViews() {
        progressDialog = DialogUtils.createCompactProgressDialog(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        pollNumView = (TextView) findViewById(R.id.tv_poll_num);
        pollRankView = (TextView) findViewById(R.id.tv_poll_rank);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Each tap calls vote, which sends nothing until the summary has loaded.
        findViewById(R.id.iv_polling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });
        webView = (WebView) findViewById(R.id.webview_polling_content);
        // Colour 0 is fully transparent, so the layout's own background shows behind the page.
        webView.setBackgroundColor(0);
        webView.setClickable(false);
        webView.setDrawingCacheBackgroundColor(0);
        webView.setDrawingCacheEnabled(false);
        videoView = (NewsVideo) findViewById(R.id.video_polling);
        diagramView = (NewsDiagram) findViewById(R.id.diagram_polling);
    }

    private void loadSummary() {
        if (targetView != null) {
            presenter.loadTargetSummary(targetView, new ApiCallback<Summary>() {

                @Override
                public void onStart() {
                    // Status 1 while the request runs; a successful bind leads to status 0 through
                    // the delayed task in showContent.
                    loadingView.setStatus(1);
                }

                @Override
                public void onSuccess(Summary response) {

                    if (isDestroyed()) {
                    } else {

                        // With null content bindSummary is skipped, so showContent never runs and
                        // the status stays at 1.
                        if (response.getContent() != null) {
                            bindSummary(response);
                        }
                    }
                }

                @Override
                public void onFailure(ProviderResult e) {
                    // "no_data" maps to status 2 and "net_error" to status 3; any other failure
                    // status leaves the indicator as it is.
                    if (e.getStatus().equals("no_data")) {
                        loadingView.setStatus(2);
                    } else if ("net_error".equals(e.getStatus())) {
                        loadingView.setStatus(3);
                    }

                }
            });
        }

    }

    private void bindSummary(Summary response) {
        contentData = response.getContent();

        // Visibility depends on videoUrl, but setVideo receives the cover and play URLs.
        if (!TextUtils.isEmpty(contentData.getVideoUrl())) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideo(contentData.getVideoCoverImgUrl(), contentData.getVideoPlayUrl());
            if (videoView != null) {
                videoController = videoView.getVideoController();
            }
        }
        // The gallery is shown only for a non-empty array; a null or empty one leaves it hidden.
        if (contentData.getImageUrls() != null && contentData.getImageUrls().length > 0) {
            diagramView.setVisibility(View.VISIBLE);
            diagramView.showImages(contentData.getImageUrls());
        }
        String introduce = contentData.getIntroduce();
        if (introduce != null) {
            introduceView.setText(introduce);
        }
        String title = contentData.getName();
        if (title != null) {
            titleView.setText(title);
        }

        // Count and rank get a fixed suffix; updateVoteInfo adds the same suffixes so later
        // updates look alike.
        String number = contentData.getCurVoteNumber();
        if (number != null) {
            pollNumView.setText(number + "票");
        }
        String rank = contentData.getRank();
        if (rank != null) {
            pollRankView.setText(rank + "名");
        }
        // Called even when the summary text is null, so the delayed loading-status reset still
        // runs.
        showContent(contentData.getSummary());


    }

    private void showContent(String content) {
        if (content != null) {
            // Text that does not start with "<p" goes through AppUtils.toHtmlParagraphs; text
            // already in paragraph form passes as it is.
            if (!content.startsWith("<p")) {
                content = AppUtils.toHtmlParagraphs(content);
            }
            int length = content.length();
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            // Before KitKat the height is picked by character count: 120 characters skip the <50
            // and <100 branches and land in <200, giving 400; 500 or more gives WRAP_CONTENT.
            // Later versions keep the layout's height.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int textSize = webView.getSettings().getDefaultFontSize();
                if (length < 50) {
                    layoutParams.height = 100;
                } else if (length < 100) {
                    layoutParams.height = 150;
                } else if (length < 200) {
                    layoutParams.height = 400;
                } else if (length < 300) {
                    layoutParams.height = 600;
                } else if (length < 400) {
                    layoutParams.height = 700;
                } else if (length < 500) {
                    layoutParams.height = 1000;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                webView.setLayoutParams(layoutParams);
            }
            // From API 21 the WebView loads resources whatever mix of http and https the content
            // uses.
            if (Build.VERSION.SDK_INT >= 21) {
                WebSettings settings = webView.getSettings();
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Consuming ACTION_MOVE keeps the WebView from scrolling its own content; other
            // actions return false and pass through.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_MOVE){
                        return true;
                    }
                    return false;
                }
            });

            // Handed over as it is, so "%" and "#" in the text are not read as URL escapes.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
        // 900 ms later the loading status is set to 0 whether or not there was content to load.
        webView.postDelayed(new Runnable() {
            @Override public void run() {
                if(loadingView != null){
                loadingView.setStatus(0);
                }
            }
        }, 900);
    }

    /**
     * Does nothing until the summary has loaded, because contentData is null until bindSummary runs.
     */
    private void vote() {
        if (contentData == null) {
            return;
        }
        // Authority "Y" needs a login; checkLogin decides whether to go on, and the stored user id
        // is sent as the name.
        if ("Y".equals(contentData.getAuthority())) {
            if (DialogUtils.checkLogin(this)) {
                String name = PreferenceUtils.getInstance(PollingItemSummaryActivity.this).getString("preference_user_id");
                presenter.submitResult(contentData.getId(), contentData.getPollingItemId(), name, userId, voteCallback);
            }
        } else {
            // The public request sends "0" where the user name would go and needs no login.
            presenter.submitResultPublic(contentData.getId(), contentData.getPollingItemId(), "0", userId, voteCallback);
        }
    }

    /**
     * A null content or a null field leaves the text already shown.
     */
    private void updateVoteInfo(ResultBean.ContentData content) {
        if (content != null) {
            if (content.getCurVoteNumber() != null) {
                pollNumView.setText(content.getCurVoteNumber() + "票");
            }
            if (content.getRank() != null) {
                pollRankView.setText(content.getRank() + "名");
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While the video is full screen, back only leaves full screen; the next press runs the
        // default behaviour.
        if (videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }
}
