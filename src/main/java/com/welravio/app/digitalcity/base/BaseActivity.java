/*
 * Activity base that wraps every layout passed to setContentView inside a shared action bar
 * layout. It then looks up the bar's views and sends their clicks to onClick, which handles only
 * the back image, by finishing the activity. onCreate makes the window translucent and creates a
 * FeedService for subclasses. onResume and onPause report page start and end to StatsAgent under
 * the class's simple name. A destroyed flag, false only from onCreate until onDestroy, is exposed
 * through isActivityDestroyed.
 */
package com.welravio.app.digitalcity.base;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.StatsAgent;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.callback.FeedService;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected ImageView centerImage;
    protected TextView rightText;
    protected ImageView rightImage;
    protected TextView titleText;
    protected EditText inputEditText;
    protected FeedService presenter;
    protected ImageView backImage;
    protected TextView followButton;
    protected ImageView userImage;
    /**
     * Starts true, so the activity reports itself destroyed until onCreate runs.
     */
    private boolean destroyed = true;

    public BaseActivity() {
    }

    // Sets the layout directly, without the custom action bar wrapper
    public void setContentViewQuiet(int layoutResID, boolean keyguard) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The bar layout is inflated without a parent, and the caller's layout is appended after
        // the bar's own children with width and height set to -1 (MATCH_PARENT).
        ViewGroup customLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.custom_base_activity_actionbar, (ViewGroup) null);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1);
        View userLayout = LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) null);
        customLayout.addView(userLayout, contentParams);
        super.setContentView(customLayout);
        // This must run after super.setContentView, because findViewById finds the bar's views
        // only once the wrapper is installed. setContentViewQuiet skips this step, so the bar
        // fields stay null there.
        this.initActionBar();
    }

    /**
     * Precondition: the bar layout must already be the content view, since listeners are set
     * straight on each looked-up view.
     */
    public void initActionBar() {
        this.backImage = (ImageView) this.findViewById(R.id.iv_actionbar_back);
        this.backImage.setOnClickListener(this);
        this.inputEditText = (EditText) this.findViewById(R.id.actionbar_input_ed);
        this.titleText = (TextView) this.findViewById(R.id.actionbar_title_tv);
        this.rightImage = (ImageView) this.findViewById(R.id.iv_actionbar_right);
        this.rightImage.setOnClickListener(this);
        this.userImage = (ImageView) this.findViewById(R.id.iv_actionbar_user);
        this.userImage.setOnClickListener(this);
        this.centerImage = (ImageView) this.findViewById(R.id.iv_actionbar_center);
        this.followButton = (TextView) this.findViewById(R.id.tv_custom_actionbar_right_follow);
        this.followButton.setOnClickListener(this);
        this.rightText = (TextView) this.findViewById(R.id.tv_custom_actionbar_right);
        this.rightText.setOnClickListener(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.destroyed = false;
        this.presenter = new FeedService();
    }

    protected void onResume() {
        super.onResume();
        StatsAgent.onPageStart(this.getClass().getSimpleName());
        StatsAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatsAgent.onPageEnd(this.getClass().getSimpleName());
        StatsAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    public boolean isActivityDestroyed() {
        return this.destroyed;
    }

    /**
     * Only the back image has a default action here, although the right image, user image, follow
     * button and right text are also registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_actionbar_back:
                this.finish();
                break;
        }

    }
}
