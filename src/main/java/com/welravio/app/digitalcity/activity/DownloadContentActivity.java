/*
 * Shows the local download lists as two tabs, in progress and finished, after making sure the user
 * is logged in. If the login preference is false, onCreate launches LoginActivity with request
 * code 2, and onActivityResult closes this screen unless that login returns RESULT_OK. The menu
 * target comes from the intent, or from the saved state when it holds one. loadMenuTarget turns a
 * native target into category items, loadItems makes one DownloadContentFragment per item, and
 * setupPager binds them to the ViewPager and tab indicator. setViewState keeps the container and
 * LoadingView in step.
 */
package com.welravio.app.digitalcity.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.base.BaseConfigActivity;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.fragment.DownloadContentFragment;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DownloadContentActivity extends BaseConfigActivity {
	
	/**
	 * Serializable target read from the key INTENT_KEY_MENU_TARGETVIEW; its title fills the action
	 * bar and its type picks what loadMenuTarget builds.
	 */
	private MenuTargetView menuTarget;
	private View loadingContainer;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private MyFragmentPagerAdatper pagerAdapter;
	private LoadingView loadingView;
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		boolean isLogin = pref.getBoolean("preference_key_is_login");
		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			// The layout is still built below while login runs, so this screen waits behind the
			// login activity and is closed only if login is not confirmed.
			startActivityForResult(intent, 2);
		}

		menuTarget = (MenuTargetView) getIntent().getSerializableExtra(
				"INTENT_KEY_MENU_TARGETVIEW");

		setContentViewQuiet(R.layout.download_content_activity, true);
		initViews();
		// setupActionBar reads menuTarget's title here, before the saved-state check below, so the
		// title comes from the intent's target.
		setupActionBar();

		loadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
		
		// A saved state that holds the key overrides the intent's target.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("INTENT_KEY_MENU_TARGETVIEW")) {
			menuTarget = (MenuTargetView) savedInstanceState
					.getSerializable("INTENT_KEY_MENU_TARGETVIEW");
		}
		loadMenuTarget(menuTarget);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingContainer = null;
		viewPager = null;
		tabIndicator = null;
		pagerAdapter = null;
		loadingView = null;
		titleView = null;
		menuTarget = null;
	}

	private void initViews() {
		loadingContainer = findViewById(R.id.id_main_container_viewpage_view);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		loadingContainer.setVisibility(View.GONE);

	}

	protected void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The title is a full-width space; the visible title is the custom TextView set below.
		actionBar.setTitle("　");
		actionBar.setDisplayOptions(0);
		// Masked to home, up, title and custom, this turns on up, title and custom and leaves the
		// home icon off, so the centred TextView shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM, 
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		titleView = new TextView(this);
		titleView.setTextSize(20);
		// The title colour follows AppGlobals.notificationId: 1 gives the theme colour, 2 gives
		// black, and any other value gives white.
		if (AppGlobals.notificationId == 1) {
			titleView.setTextColor(getResources().getColor(R.color.color_theme));
		} else if (AppGlobals.notificationId == 2) {
			titleView.setTextColor(Color.BLACK);
		} else {
			titleView.setTextColor(Color.WHITE);
		}
		titleView.setText(menuTarget.getTitle());
		ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		actionBar.setCustomView(titleView, param);
	}

	/**
	 * A null target only clears the loading view. Only the type native is handled: it builds two
	 * items with the flavors downloading and downloaded, wraps them in a Category and reads the
	 * same array back for loadItems. Any other type leaves the views untouched.
	 */
	public void loadMenuTarget(MenuTargetView menuTarget) {

		if (menuTarget == null) {
			loadingView.setStatus(0);
			return;
		}

		String type = menuTarget.getType();
		if (type != null && type.equals("native")) {//本地
			loadingView.setStatus(0);
			CategoryItem[] content = new CategoryItem[2];
			content[0] = new CategoryItem();
			content[0].setTitle("下载中");
			CategoryTargetView target1 = new CategoryTargetView("downloading");
			content[0].setParams(target1);
			
			content[1] = new CategoryItem();
			content[1].setTitle("已下载");
			CategoryTargetView params1 = new CategoryTargetView("downloaded");
			content[1].setParams(params1);
			
			Category.ContentData contentData = new Category.ContentData();
			contentData.setItems(content);
			Category category = new Category();
			category.setContent(contentData);
			CategoryItem[] items = category.getContent().getItems();
			loadItems(items);
		}
	}

	private void loadItems(CategoryItem[] items) {
		// Null items are skipped for both lists, so each title stays at the same index as its
		// fragment; with no fragments, the error state 3 is shown.
		if(items == null || items.length == 0){
			return;
		}

		List<String> titles = new ArrayList<String>();
		List<Fragment> fragments = new ArrayList<Fragment>();

		for (CategoryItem item : items) {
			if (item != null) {
				titles.add(item.getTitle());
				Fragment fragment = createFragment(item.getParams());
				if (fragment != null) {
					fragments.add(fragment);
				}
			}
		}

		if (fragments.size() != 0) {
			setupPager(fragments, titles);
		} else {
			setViewState(3);
		}
	}

	/**
	 * The adapter is set on the pager before the indicator is attached, because the indicator
	 * reads its tabs from the pager's adapter. The tab strip shows only with more than one page,
	 * so the native case, with two pages, always shows it.
	 */
	private void setupPager(List<Fragment> fragments, List<String> titles) {
		pagerAdapter = new MyFragmentPagerAdatper(
				getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);

		tabIndicator.setViewPager(viewPager);
		tabIndicator.notifyDataSetChanged();
		tabIndicator.setCurrentItem(0);

		if (fragments.size() > 1) {
			tabIndicator.setVisibility(View.VISIBLE);
		} else {
			tabIndicator.setVisibility(View.GONE);
		}
		loadingContainer.setVisibility(View.VISIBLE);
		setViewState(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * As used here, 1 shows the pager with loading status 0, 2 hides it with status 1, and 3 hides
	 * it with status 2; any other value changes nothing.
	 */
	private void setViewState(int state) {
		switch (state) {
		case 1:
			loadingContainer.setVisibility(View.VISIBLE);
			loadingView.setStatus(0);
			break;
		case 2:
			loadingContainer.setVisibility(View.GONE);
			loadingView.setStatus(1);
			break;
		case 3:
			loadingContainer.setVisibility(View.GONE);
			loadingView.setStatus(2);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2://登录返回码 requestCode = 2 ;
			// Any result other than RESULT_OK, including a cancelled login, closes this screen.
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The item's flavor is the only argument passed, under INTENT_KEY_PARAM.
	 */
	private Fragment createFragment(CategoryTargetView params) {

		String flavor = params.getFlavor();

		Fragment fragment = new DownloadContentFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_KEY_PARAM", flavor);
		fragment.setArguments(bundle);
		return fragment;
		
	}
	
}
