/*
 * Shows a shop web page in a YouzanBrowser with a progress bar and links the app's login to that
 * page. When the page raises a user info event, a logged-in user's stored details are synced into
 * the browser. Otherwise the login activity opens with request code 2. onActivityResult then syncs
 * on RESULT_OK or steps the page back on any other result.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

public class MainShoppingFragment extends BaseFragment {
    @Bind(R.id.webview)
    YouzanBrowser webview;

    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_shopping, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webview.setWebChromeClient(new YouzanChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // After onDestroyView unbinds the views, the bar is null, so progress is only
                // passed on to the superclass.
                if (mProgressBar == null) {
                    super.onProgressChanged(view, newProgress);
                    return;
                }
                // At 100 the bar is hidden; any lower value shows it again and sets its progress,
                // so a new page load brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // The shop page is the remote config's "feed.shop.url".
        webview.loadUrl(ServiceConfig.getInstance().getUrl("feed.shop.url"));
        // Registers UserLoginEvent so that the page's request for user info reaches this fragment.
        webview.subscribe(new UserLoginEvent());

    }

    private class UserLoginEvent extends UserInfoEvent {

        @Override
        public void call(IBridgeEnv ibridgeenv) {
            PreferenceUtils po = PreferenceUtils.getInstance(getActivity());
            Logger.d("UserLoginEvent.call");
            if (po.getBoolean("preference_key_is_login")) {
                syncUser();
            } else {
                // Request code 2 must match the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
            }

        }
    }

    /**
     * Returns pageGoBack's result to the caller, and is also called when the login activity
     * returns without RESULT_OK.
     */
    public boolean handleBack(){
        return webview.pageGoBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                syncUser();
            }else{
                handleBack();
            }

        }

    }

    /**
     * Builds the shop user from stored preferences, with nickname and user name both taken from
     * "preference_user_name" and gender fixed at 1 for every user, then hands it to the web view
     * through YouzanSDK.syncRegisterUser.
     */
    private void syncUser(){
        YouzanUser user = new YouzanUser();
        user.setUserId(PreferenceUtils.getInstance(getActivity()).getString("preference_user_id"));
        user.setGender(1);
        user.setNickName(PreferenceUtils.getInstance(getActivity()).getString(
            "preference_user_name"));
        user.setTelephone(PreferenceUtils.getInstance(getActivity()).getString("preference_users_phone"));
        user.setUserName(PreferenceUtils.getInstance(getActivity()).getString("preference_user_name"));

        YouzanSDK.syncRegisterUser(webview, user);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
