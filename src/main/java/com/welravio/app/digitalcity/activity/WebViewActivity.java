/*
 * Hosts an in-app web page. The static start methods pack the link, id, title, image and share
 * flag into extras. onCreate shows the title and share icon from them and hands all extras to the
 * chosen fragment, and the share icon reshares the same link. Back goes to a WebViewFragment
 * first.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.fragment.WebViewFragment;
import com.welravio.app.digitalcity.fragment.YaoYaoLeWebViewFrag;
import com.welravio.app.digitalcity.util.ShareHelper;

/**
 * A web page in the app (WebViewFragment, or YaoYaoLeWebViewFrag for the shake game), with an optional title and a share icon.
 */
public class WebViewActivity extends BaseActivity {
    private Fragment fragment;

    public static void startWithLink(Context context, String url) {
        startWithShare(context, null, null, url, null, false);
    }

    public static void startWithLinkAndTitle(Context context, String url, String title) {
        startWithShare(context, null, title, url, null, false);
    }

    /**
     * A null title leaves the title hidden, and share set to false leaves the icon hidden.
     */
    public static void startWithShare(Context context, String imgUrl, String title, String linkUrl, String id, boolean share) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("INTENT_KEY_PARAM", linkUrl);
        intent.putExtra("intent_key_param_id", id);
        intent.putExtra("INTENT_KEY_TITLE", title);
        intent.putExtra("INTENT_KEY_IMAGE_URL", imgUrl);
        intent.putExtra("INTENT_KEY_SHARE", share);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_fragment_activity);
        String title = getIntent().getStringExtra("INTENT_KEY_TITLE");
        // Only a non-empty title is set and made visible.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("INTENT_KEY_SHARE", false)) {
            rightImage.setImageResource(R.drawable.details_ic_share);
            rightImage.setVisibility(View.VISIBLE);
        }
        // The shake game (id "yaoyaole") is the web page with the shake listener.
        fragment = "yaoyaole".equals(getIntent().getStringExtra("intent_key_param_id")) ? new YaoYaoLeWebViewFrag() : new WebViewFragment();
        // The fragment gets the same extras, so it reads the link from INTENT_KEY_PARAM.
        fragment.setArguments(getIntent().getExtras());
        // replace rather than add, so after recreation the restored fragment is swapped for a
        // fresh one instead of a second one being stacked on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_details_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_actionbar_right) {
            Intent i = getIntent();
            // Shares the link, title and image the screen was started with; the fourth argument is
            // passed as null.
            ShareHelper.getInstance().shareUrl(this, i.getStringExtra("INTENT_KEY_PARAM"), i.getStringExtra("INTENT_KEY_TITLE"), null, i.getStringExtra("INTENT_KEY_IMAGE_URL"));
        }
    }

    @Override
    public void onBackPressed() {
        // Only a WebViewFragment takes the back key, choosing between going back in its page
        // history and finishing; any other fragment gets the default back.
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).goBackOrFinish();
        } else {
            super.onBackPressed();
        }
    }
}
