package com.welravio.app.digitalcity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ShakeListener;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewFragment extends BaseFragment {

    protected WebView webView;
    private String url = "";
    private ShakeListener shakeListener = null;

    private String paramId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Can be null when the argument is absent; onActivityCreated routes that case to onNoUrl
        // instead of loading.
        url = getArguments().getString("INTENT_KEY_PARAM");
        paramId = getArguments()
                .getString("intent_key_param_id");
        if ("vote".equalsIgnoreCase(paramId)) {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            url = url + "?terminal=android&deviceId=" + device_id;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and dropped before the base class tears down, so later
        // lifecycle calls must not touch webView.
        webView.destroy();
        webView = null;
        super.onDestroy();
        loadingView.setStatus(0);
        loadingView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_fragment_webview, null);
        return v;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
        // A null url is never handed to loadUrl; the onNoUrl hook takes over instead.
        if (null == url) {
            onNoUrl();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Hook for subclasses when no URL was supplied; does nothing here.
     */
    protected void onNoUrl() {

    }

    protected LoadingView loadingView;

    /**
     * Needs getView(), so it must run after onCreateView. It assigns loadingView and webView,
     * which the callbacks and lifecycle methods below depend on.
     */
    protected void initWebView() {
        View rootView = getView();
        loadingView = (LoadingView) rootView.findViewById(R.id.id_content_loading_view);
        loadingView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        webView = (WebView) rootView.findViewById(R.id.id_content_webview_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("share://")) {
                    handleShareUrl(url.substring(8));
                } else {
                    view.loadUrl(url);
                }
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
                // Errors can arrive after the view is gone; the guard avoids touching the loading
                // view or showing a toast then.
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
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Scripts in the page reach the bridge as a global object named by getInterface().
        JavascriptBridge javascriptBridge = new JavascriptBridge(
                getActivity());
        webView.addJavascriptInterface(javascriptBridge,
                javascriptBridge.getInterface());
    }

    /**
     * Intended for the back key: it steps back through the WebView history and closes the host
     * activity only when no earlier page remains.
     */
    public void goBackOrFinish() {
        Logger.d("webview:" + webView.getUrl());
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 处理协议
     * share://url?image=****&text=****&title=****
     *
     * @param shareTxt
     */
    public void handleShareUrl(String shareTxt) {
        String shareUrl = shareTxt.trim();
        try {
            // Decoding happens before the string is split, so percent-encoded delimiters then
            // count as separators. A decoding failure leaves the trimmed text unchanged.
            shareUrl = URLDecoder.decode(shareUrl, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int index = shareUrl.indexOf('?');
        String url = "";
        String title = "";
        String text = "";
        String image = "";
        // Without a '?' nothing is parsed and no share is started.
        if (index != -1) {
            url = shareUrl.substring(0, index);
            String txt = shareUrl.substring(index + 1);
            if (null != txt) {
                // Example: "a.com/p?title=Hi&text=Go" gives url "a.com/p", title "Hi", text "Go",
                // image "". The offsets 6, 5 and 6 skip "image=", "text=" and "title=". Other keys
                // are ignored, and if a key repeats, the last value wins.
                String[] params = txt.split("&");
                for (String param : params) {
                    if (param.startsWith("image")) {
                        image = param.substring(6);
                    } else if (param.startsWith("text")) {
                        text = param.substring(5);
                    } else if (param.startsWith("title")) {
                        title = param.substring(6);
                    }
                }
            }
            ShareHelper.getInstance().shareUrl(getActivity(), url, title, text, image);
        }
    }

    public class JavascriptBridge {
        private Context context;

        public JavascriptBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showResult(String result) {

        }

        @JavascriptInterface
        public String getInterface() {
            return "android_js_interface";
        }


    }

}
