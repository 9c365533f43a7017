/*
 * Runs a shake-to-win lottery page in a WebView, which only signed-in users may use. If no user is
 * logged in, LoginActivity starts with request code 2, and onActivityResult either closes the host
 * activity or continues. Continuing loads the page, reads the user id and fetches lottery content
 * through ContentCache. showContent picks the item whose activity window contains the current time
 * and calls the page's JavaScript show(). While such an item is active, each shake plays a sound
 * and calls shake() with the user and item ids. All values placed in these javascript: URLs go
 * through escapeJsString.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.api.ShakeListener;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.Date;

public class YaoYaoLeWebViewFrag extends BaseFragment {

    protected LoadingView loadingView;
    private MediaPlayer mediaPlayer;
    private String url = "";
    private ShakeListener shakeDetector = null;
    /**
     * Set in onDestroy; the shake handler checks it because the detector can still report shakes
     * after teardown.
     */
    private boolean destroyed = false;
    private WebView webView;
    /**
     * Set to true only in showContent when a current item is found, and never reset; it gates the
     * shake handler.
     */
    private boolean hasActiveItem = false;
    /**
     * The item chosen by showContent; null when no activity is running.
     */
    private ContentItem contentItem;
    private String userId = "";
    private RequestQueue requestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        url = getArguments().getString("INTENT_KEY_PARAM");
        // A new queue is created for each attach and stopped in onDetach.
        requestQueue = Volley.newRequestQueue(getActivity());
        Log.d("devlog", "yaoyaole Url=" + url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_fragment_webview, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initShakeListener();

        // The player is used only once hasActiveItem is true, which can happen only after content
        // loads, so it exists before any shake is acted on.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.yaoyaole);

        View rootView = getView();
        loadingView = (LoadingView) rootView.findViewById(R.id.id_content_loading_view);
        loadingView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        webView = (WebView) rootView.findViewById(R.id.id_content_webview_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setStatus(1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!isViewDestroyed()) {
                    loadingView.setStatus(0);
                    ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isViewDestroyed()) {
                    loadingView.setStatus(0);
                    LogUtils.logDebug("Web onPageFinished url = " + url);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.logDebug("Web loading progress=" + newProgress);
            }
        });
        // Overrides the setBuiltInZoomControls(true) above, so zoom controls end up disabled.
        setZoomControlsEnabled(false);

        PreferenceUtils pref = PreferenceUtils.getInstance(getActivity());
        // Request code 2 must match the case in onActivityResult.
        if (!pref.getBoolean("preference_key_is_login")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 2);
        } else {
            // The page load and the content request start together; the javascript: call in
            // showContent is issued whenever the content result arrives.
            webView.loadUrl(url);
            userId = pref.getString("preference_user_id");
            loadLotteryContent();
        }

    }

    private void loadLotteryContent() {
        // The "lottery" menu id with the "all" id selects the content set that lists the lottery
        // activities.
        CategoryTargetView cat = new CategoryTargetView();
        cat.setMenuId("lottery");
        cat.setId("all");
        ContentCache.getInstance().load(requestQueue, new ResponseCallback<Content>() {
            @Override
            public void onStart() {
                loadingView.setStatus(1);
            }

            @Override
            public void onResult(RequestResult result, Content content) {
                // Results that arrive after the view is destroyed are dropped.
                if (!isViewDestroyed()) {
                    loadingView.setStatus(0);
                    if (result.isSuccess()) {
                        showContent(content);
                    } else {
                        ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
                    }
                }
            }
        }, cat, 0);
    }

    private void showContent(Content c) {
        if (c != null && c.getContent() != null) {
            ContentItem items[] = c.getContent().getItems();
            // An empty item list gets the same network-error toast as a failed request.
            if (items == null || items.length == 0) {
                ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
            } else {
                String activityName;
                ContentItem it = findCurrentItem(items);
                if (it == null) {
                    // Fallback label shown by the page. hasActiveItem stays false, so shakes are
                    // ignored.
                    activityName = "没有活动!";
                } else {
                    activityName = it.getColumnName();
                    hasActiveItem = true;//活动开始
                }
                String server_ip = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
                webView.loadUrl("javascript:show('"+ escapeJsString(activityName) + "','" + escapeJsString(server_ip) + "')");
                contentItem = it;//当前项目
            }
        } else {
            ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
        }
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' || ch == '\'' || ch == '"' || ch == '%' || ch == '<' || ch == '>'
                    || ch == '&' || ch < 0x20 || ch == 0x7f || ch == '\u2028' || ch == '\u2029') {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first item where now is strictly after its begin time and strictly before its
     * end time. Exact boundary instants do not match, and the result is null when no item matches.
     */
    private ContentItem findCurrentItem(ContentItem[] items) {
        ContentItem result = null;
        Date now = new Date();
        int j = items.length;
        for (int i = 0; i < j; i++) {
            ContentItem it = items[i];
            Date begin = DateUtils.parseDateTime(it.getActivityBeginTime());
            Date end = DateUtils.parseDateTime(it.getActivityEndTime());
            if (now.compareTo(begin) > 0 && now.compareTo(end) < 0) {
                result = it;
                break;
            }
        }
        return result;
    }

    private void initShakeListener() {
        shakeDetector = new ShakeListener(getActivity());
        shakeDetector.setShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                //当摇一摇活动有效时有效
                if (hasActiveItem && !destroyed) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }

                    String server_ip = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
                    webView.loadUrl("javascript:shake('" + escapeJsString(userId) +"','" + escapeJsString(String.valueOf(contentItem.getId()))+ "')");

                }
            }
        });
    }



    /**
     * Requires webView to be assigned, so it can run only after onActivityCreated has found the
     * view.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        WebSettings webSettings = webView.getSettings();


        webSettings.setBuiltInZoomControls(enabled);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before it is released and then nulled. destroyed is set so that
        // later shakes skip the code that would use it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        destroyed = true;
        shakeDetector = null;
    }

    @Override
    public void onDetach() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A login that does not return RESULT_OK closes the host activity. On success the same
            // steps run as for a user who was already logged in.
            case 2:
                if (resultCode != Activity.RESULT_OK) {
                    getActivity().finish();
                } else {
                    webView.loadUrl(url);
                    userId = PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
                    loadLotteryContent();
                }
                break;
            default:
                break;
        }
    }

}
