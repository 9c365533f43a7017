/*
 * Activity that shows one sub-menu screen, chosen by a MenuTargetView passed in the launching
 * intent. onCreate reads the target and sets the title, then loadMenuTarget dispatches on its
 * flavor. A category is fetched through MenuCache and becomes tab fragments or a single filter
 * fragment, a content target becomes one fragment, and a bus target becomes three fixed tabs. The
 * fragments and titles lists are shared with the pager adapter, so every rebuild clears and
 * refills them, notifies the adapter and tab layout, and calls setPageState to toggle the
 * container, tab bar and loading view. menuId picks the right-hand action-bar icon, its click
 * action and the back-key exit rule, while the stopped and destroyed2 flags decide what happens to
 * category results that arrive late.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.testpic.PublishPaikeActivity;
import com.example.testpic.PublishedActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.adapter.MyFragmentPagerAdatper;
import com.welravio.app.digitalcity.base.BaseActivity;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.cache.MenuCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.fragment.BusChangeFragment;
import com.welravio.app.digitalcity.fragment.BusLinesFragment;
import com.welravio.app.digitalcity.fragment.BusNearbyFragment;
import com.welravio.app.digitalcity.fragment.CarGridContentFragment;
import com.welravio.app.digitalcity.fragment.FilterGirdContentFragment;
import com.welravio.app.digitalcity.fragment.FilterListContentFragment;
import com.welravio.app.digitalcity.fragment.GridContentFragment;
import com.welravio.app.digitalcity.fragment.LineContentFragment;
import com.welravio.app.digitalcity.fragment.ListContentFragment;
import com.welravio.app.digitalcity.fragment.PaikeListContentFragment;
import com.welravio.app.digitalcity.fragment.PostListContentFragment;
import com.welravio.app.digitalcity.fragment.RouteContentFragment;
import com.welravio.app.digitalcity.fragment.TripCotentFragment;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubMainActivity extends BaseActivity {
	/**
	 * Both publish screens use REQUEST_CODE_PUBLISH, so onActivityResult refreshes the post and
	 * list fragments the same way after either one returns OK.
	 */
	private static final int REQUEST_CODE_PUBLISH = 0x9;
	private static final int REQUEST_CODE_SCAN_QR = 0xa;

	private View contentView;
	private ViewPager pager;
	private SlidingTabLayout tabLayout;
	private MyFragmentPagerAdatper pagerAdapter;
	/**
	 * These list instances are handed to the pager adapter in initViews, so later code mutates
	 * them in place with clear and addAll; assigning new lists would leave the adapter reading the
	 * old ones.
	 */
	private List<String> titles;
	private List<Fragment> fragments;

	private RequestQueue requestQueue;
	private LoadingView loadingView;

	private MenuTargetView menuTarget;

	/**
	 * Set to "" instead of null in onCreate, so the many menuId.equals checks in icon, click and
	 * show code cannot throw on a missing id.
	 */
	private String menuId = "";
	private String extra = "";
	/**
	 * Both flags start true and only become false in onCreate; isActivityDestroyed returns
	 * destroyed2, and stopped follows onStart and onStop.
	 */
	private boolean destroyed2 = true;
	private boolean stopped = true;
	/**
	 * Raised when a category result is dropped while stopped; onStart consumes it and reloads
	 * once.
	 */
	private boolean categoryReloadPending = false;
	/**
	 * Set only after showCategory's guards pass, and cleared in onDestroy; updateActionIcon
	 * indexes its items by the current pager position.
	 */
	private Category category;

	private List<Fragment> oldFragments;

	
    /**
     * Scale grows linearly from 0.75 when the menu is closed to 1.0 when it is fully open, about
     * the canvas centre; for example percentOpen 0.5 gives 0.5*0.25+0.75 = 0.875.
     */
    SlidingMenu.CanvasTransformer canvasTransformer = new SlidingMenu.CanvasTransformer(){
        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            float scale = (float) (percentOpen*0.25 + 0.75);
            canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
        }
    };

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sub_main_activity);

		initViews();

		loadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
		requestQueue = Volley.newRequestQueue(this);

		oldFragments = new ArrayList<Fragment>();

		stopped = false;
		destroyed2 = false;

		// The intent must carry a MenuTargetView with non-null params under this key, because both
		// are dereferenced on the next line without a check.
		menuTarget = (MenuTargetView) getIntent().getSerializableExtra(
				"INTENT_KEY_PARAM");
		menuId = menuTarget.getParams().getId();
		if (menuId == null) {
			menuId = "";
		}
		titleText.setText(menuTarget.getTitle());

		// Posting through the loading view's handler runs loadMenuTarget on the main thread after
		// onCreate has returned, when all views and the request queue above are set up.
		loadingView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMenuTarget(menuTarget);
			}
		}, 5);

		// category is still null here, so for localcity and hangfeng no icon is set yet;
		// showItemFragments calls this again once tabs exist.
		updateActionIcon();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		titleText.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// stopped is cleared before the reload, so the reload's own callback is not parked again
		// as pending.
		stopped = false;
		if (categoryReloadPending) {
			categoryReloadPending = false;
			loadCategory(menuTarget);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// From here until the next onStart, category results are not shown but set
		// categoryReloadPending instead.
		stopped = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed2 = true;
		category = null;

		// Written as true on every destroy, regardless of how this screen was used.
		PreferenceUtils.getInstance(this).putBoolean(
				"preference_key_is_get_config", true);
		contentView = null;
		pager = null;
		tabLayout = null;
		pagerAdapter = null;
		titles = null;
		fragments = null;
		loadingView = null;
		menuTarget = null;

		// The predicate matches every request, so all queued and running requests are cancelled
		// before the queue's dispatchers stop.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		// A new intent with FLAG_ACTIVITY_CLEAR_TOP closes this screen; any other new intent is
		// ignored and the current menu target stays shown.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
		}
		
	}

	/**
	 * 根据当前界面判断action bar上的图标变化
	 */
	private void updateActionIcon() {
		// Each branch only sets an icon and makes it visible; the two "不显示" branches leave the
		// icon exactly as it was before.
		if (menuId.equals("food")
				|| menuId.equals("house")
				|| menuId.equals("shopping")
				|| menuId.equals("travel")) {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.btn_search);

		} else if (menuId.equals("localcity")) {
			if (category != null) {
				// The pager position is used directly as an index into the category items, which
				// matches only while every item produced a fragment in the same order.
				int index = pager.getCurrentItem();
				CategoryItem cateItem = category.getContent().getItems()[index];
				if (cateItem != null
						&& cateItem.getParams().getId()
								.equals("trip")) {
					// 不显示
				} else {
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.btn_search);
				}
			}
		} else if (menuId.equals("vod")) {
			rightImage.setImageResource(R.drawable.ic_share);
			rightImage.setVisibility(View.VISIBLE);
		} else if (menuId.equals("paiker")) {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.ic_paiker);
		} else if (menuId.equals("moments")) {
			rightImage.setVisibility(View.VISIBLE);
			
			rightImage.setImageResource(R.drawable.ic_write);
		} else if (menuId.equals("recruit")
				|| menuId.equals("secondhand")) {
			rightImage.setVisibility(View.VISIBLE);
			
			rightImage.setImageResource(R.drawable.ic_write);
		} else if (menuId.equals("hangfeng")) {
			if (category != null) {
				LogUtils.logDebug("mCurCategory != null");
				int index = pager.getCurrentItem();
				CategoryItem cateItem = category.getContent().getItems()[index];
				// Calling equals on the literal means a null flavor does not throw and falls
				// through to showing the ask icon.
				if ("hfDeptContent".equals(cateItem
						.getParams().getFlavor())) {
					// 不显示
				} else {
					rightImage.setVisibility(View.VISIBLE);
					rightImage.setImageResource(R.drawable.ic_hangfeng_ask);
				}

			}

		}
	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The right action-bar icon's action follows menuId: paiker opens the paike publisher, the
		// post-style ids go through publishPost, the search ids open SearchAllActivity, and vod
		// shares; any other id does nothing.
		switch (v.getId()) {
		case R.id.iv_actionbar_right:
			if (menuId.equals("paiker")) {
				openPaikePublish();
				break;
			}
			if (menuId.equals("moments")
					|| menuId.equals("recruit")
					|| menuId.equals("secondhand")
					|| menuId.equals("localcity")) {
				// For localcity this reloads the category and then opens search instead of
				// publishing, as publishPost's callback decides.
				publishPost();
				break;
			}
			if (menuId.equals("food")
					|| menuId.equals("house")
					|| menuId.equals("shopping")
					|| menuId.equals("travel")) {
				SearchAllActivity.start(this);
				break;
			}
			if (menuId.equals("vod")) {
				ShareHelper.getInstance().shareVideoPage(this);
				break;
			}
			break;
		default:
			break;
		}
	}

	private void initViews() {

		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		contentView = findViewById(R.id.id_main_container_viewpage_view);
		pager = (ViewPager) findViewById(com.welravio.app.digitalcity.R.id.pager);
		tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);

		// The adapter receives the shared fragments and titles lists, which start empty; the
		// container stays hidden until a show method calls setPageState.
		pagerAdapter = new MyFragmentPagerAdatper(getSupportFragmentManager(),
				fragments, titles);
		pager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(pager);
		tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				// The keyboard is hidden on every tab switch; only hangfeng and localcity
				// recompute the icon, because only their icon depends on the selected tab's item.
				DialogUtils.hideKeyboard(SubMainActivity.this);
				if (menuId != null) {
					// 地方城市和hangfeng频道的actionbar图标随tab切换而变化
					if (menuId.equals("hangfeng")
							|| menuId.equals("localcity")) {
						LogUtils.logDebug("onTabSelect controlActionBarIconShow");
						updateActionIcon();
					}
				}

			}

			@Override
			public void onTabReselect(int position) {

			}
		});

		contentView.setVisibility(View.GONE);
	}

	private void removeOldFragments() {
		// All entries of oldFragments are removed in one transaction, committed after the new
		// fragments have been put into the adapter.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		for (Fragment f : oldFragments) {
			ft.remove(f);
		}
		ft.commit();
	}

	private void loadMenuTarget(MenuTargetView menuTarget) {

		String type = menuTarget.getType();
		// Only "native" targets are shown; for any other type nothing happens and the loading view
		// keeps its current status.
		if (type == null || !type.equals("native"))
			return;

		// flavor is dereferenced without a null check; an unmatched flavor leaves the screen
		// unchanged.
		String flavor = menuTarget.getFlavor();
		if (flavor.equals("category")) {
			loadCategory(menuTarget);
		} else if (flavor.equals("content")) {
			showContentFragment(menuTarget);
		} else if (flavor.equals("bus")) {
			showBusFragments();
		}

	}

	private void loadCategory(final MenuTargetView menuTarget) {
		// The load runs on this activity's request queue; onStart shows loading status 1 before
		// the result arrives.
		MenuCache.getInstance().load(requestQueue,
				new ResponseCallback<Category>() {
					@Override
					public void onStart() {
						loadingView.setStatus(1);
					}

					@Override
					public void onResult(RequestResult result, Category obj) {
						// Results that arrive after onDestroy are dropped. Without this
						// check they would touch views that onDestroy has set to null.
						if (isActivityDestroyed()) {
							return;
						}
						// Results that arrive after onStop are dropped and the load is repeated on
						// the next onStart.
						if (stopped) {
							categoryReloadPending = true;
							return;
						}

						if (result.isSuccess()) {
							showCategory(obj);
						} else {
							// On failure only the loading view changes to status 3; the content
							// container keeps its current visibility.
							loadingView.setStatus(3);
						}
					}
				}, menuTarget);

	}

	private void showCategory(Category cate) {
		// Each guard below ends in page state 0: an empty menuId, missing content, an empty type
		// or no items.
		if (TextUtils.isEmpty(menuId) || cate.getContent() == null) {
			setPageState(0);
			return;
		}
		LogUtils.logDebug("mCurMenuId=" + menuId
				+ " cate.getMenuId()=" + cate.getContent().getMenuId());

		String cateType = cate.getContent().getType();
		if (TextUtils.isEmpty(cateType)) {
			setPageState(0);
			return;
		}

		CategoryItem[] items = cate.getContent().getItems();
		if (items == null || items.length <= 0) {
			setPageState(0);
			return;
		}
		// show categories
		category = cate;

		// A slide category becomes tabs; with exactly one resulting fragment the tab bar is hidden
		// (state 1), otherwise shown (state 2), for example three items with one null give two
		// fragments and state 2.
		if (cateType.equals("slide")) {
			
			CategoryItem[] items2 = cate.getContent().getItems();
			
			if(items2==null){
				setPageState(0);
			}
			// When notificationId is 3 and the content menu id is "video", entries 0 and 2 are
			// nulled in the array that category also holds, so showItemFragments skips them and
			// later reads of category see the same nulls; the array needs at least three items.
			if(AppGlobals.notificationId == 3 && cate.getContent().getMenuId().equalsIgnoreCase("video")){
				 items2[0] = null;
				 items2[2] = null;
			}
			showItemFragments(items2);
			if(fragments.size()==1){
				setPageState(1);
			}else{
				setPageState(2);
			}
		} else if (cateType.equals("filter")) {
			// setPageState(3) runs after showFilterItems returns, so it replaces whatever page
			// state that method chose.
			showFilterItems(cate.getContent().getItems());
			setPageState(3);
		} else {
			setPageState(0);
		}
		if (menuId.equals("moments")
				|| menuId.equals("localcity")
				|| menuId.equals("hangfeng")) {
			// Only these three ids rebuild the options menu after a category is shown.
			supportInvalidateOptionsMenu();
		}
	}

	@SuppressWarnings("deprecation")
	private void showContentFragment(MenuTargetView menuTarget) {
		// A content target becomes a single fragment; the parameters are copied into a new
		// CategoryTargetView carrying the activity's menuId.
		Fragment fragment = null;
		String menuId = this.menuId;
		String flavor = menuTarget.getParams().getFlavor();
		if (null == flavor) {
			// With a null flavor the method returns without setting a page state, so the loading
			// view keeps its current status.
			return;
		}
		CategoryTargetView params = new CategoryTargetView();
		params.setFlavor(flavor);
		params.setId(menuTarget.getParams().getId());
		//获取params后设置menuId
		params.setMenuId(menuId);

		fragment = createFragment(params, flavor, menuId,false);
		if (fragment != null) {
			showSingleFragment(fragment);
			setPageState(1);
		} else {
			setPageState(0);
		}
	}

	private Fragment createFragment(CategoryTargetView params, String flavor,
			String menuId,boolean isDefault) {
		Fragment fragment = null;
		if (TextUtils.isEmpty(flavor))
			return fragment;

		if (flavor.equals("listContent")) {
			fragment = new ListContentFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("INTENT_KEY_PARAM", params);
			bundle.putString("INTENT_KEY_MENU_ID", menuId);
			fragment.setArguments(bundle);
		} else if (flavor.equals("gridContent")) {
			fragment = new CarGridContentFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("INTENT_KEY_PARAM", params);
			bundle.putString("INTENT_KEY_MENU_ID", menuId);
			fragment.setArguments(bundle);
		} else if (flavor.equals("paikeListContent")) {
			fragment = new PaikeListContentFragment();
			Bundle bundle = new Bundle();
			params.setMenuId(menuId);
			bundle.putSerializable("INTENT_KEY_PARAM", params);
			bundle.putString("INTENT_KEY_MENU_ID", menuId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	private void showBusFragments() {

		List<Fragment> fs = new ArrayList<Fragment>();
		List<String> ts = new ArrayList<String>();
		ts.add("附近");
		fs.add(new BusNearbyFragment());
		ts.add("路线");
		fs.add(new BusLinesFragment());
		ts.add("换乘");
		fs.add(new BusChangeFragment());

		fragments.clear();
		fragments.addAll(fs);
		titles.clear();
		titles.addAll(ts);
		pagerAdapter.notifyDataSetChanged();
		tabLayout.notifyDataSetChanged();
		tabLayout.setCurrentTab(0);
		setPageState(2);
		removeOldFragments();
	}

	/**
	 * Builds fragments and titles in local lists that shadow the fields, then swaps them into the
	 * shared lists at the end, so the adapter never sees a half-built set. Null items, null
	 * flavors and unknown flavors are skipped, so a tab's position can differ from its item's
	 * index.
	 */
	private void showItemFragments(CategoryItem[] items) {
		String menuId = this.menuId;
		LogUtils.logDebug("mCurMenuId = " + this.menuId + " category itmes="
				+ items.length + " fragments=" + null);

		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> titles = new ArrayList<String>();
		String flavor = null;
		for (CategoryItem item : items) {
			if (item == null) {
				continue;
			}
			flavor = item.getParams().getFlavor();
			if (flavor == null) {
				continue;
			}

			if (flavor.equals("listContent")) {
				Fragment fragment = new ListContentFragment();
				Bundle bundle = new Bundle();
				// For funanmien (any case) the item keeps its own menuId; for video each item's
				// own id becomes its menuId; otherwise the activity's menuId is written into the
				// item's params.
				if(!menuId.equalsIgnoreCase("funanmien")){
					if(menuId.equals("video")){
						item.getParams().setMenuId(item.getParams().getId());
					}else{
						item.getParams().setMenuId(menuId);
					}
				}
					
				bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
				bundle.putString("INTENT_KEY_MENU_ID", menuId);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				titles.add(item.getTitle());
			} else if (flavor.equals("gridContent")) {
				// A grid item of type "single" is shown as a list with the fixed menuId "vodlist";
				// other grid items get a GridContentFragment with the activity's menuId.
				if ("single".equals(item
						.getParams().getType())) {
					// 按照List方式展示
					Fragment fragment = new ListContentFragment();
					Bundle bundle = new Bundle();
					item.getParams().setMenuId("vodlist");
					bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					fragment.setArguments(bundle);
					fragments.add(fragment);
					titles.add(item.getTitle());
				} else {
					item.getParams().setMenuId(menuId);
					Fragment fragment = new GridContentFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
					bundle.putString("INTENT_KEY_MENU_ID", menuId);
					fragment.setArguments(bundle);
					fragments.add(fragment);
					titles.add(item.getTitle());
				}
				
			} else if (flavor.equals("postListContent")) {
				Fragment fragment = new PostListContentFragment();
				item.getParams().setMenuId(menuId);
				Bundle bundle = new Bundle();
				bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
				bundle.putString("INTENT_KEY_MENU_ID", menuId);
				bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE", true);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				titles.add(item.getTitle());
			} else if (flavor.equals("routeContent")) {
				Fragment fragment = new RouteContentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
				bundle.putString("INTENT_KEY_MENU_ID", menuId);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				titles.add(item.getTitle());
			} else if (flavor.equals("lineContent")) {
				Fragment fragment = new LineContentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
				bundle.putString("INTENT_KEY_MENU_ID", menuId);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				titles.add(item.getTitle());
			} else if (flavor.equals("travelContent")) {
				// The trip fragment is created without any arguments.
				fragments.add(new TripCotentFragment());
				titles.add(item.getTitle());
			} else if (flavor
					.equals("filterGridContent")) {
				// 需要筛选功能的模块请使用FilterGirdContentFragment
				Fragment fragment = new FilterGirdContentFragment();
				Bundle bundle = new Bundle();
				// For video the item keeps its own menuId; every other menu writes the activity's
				// menuId into the params.
				if(menuId.equals("video")){
					
				}else{
					item.getParams().setMenuId(menuId);
				}
				bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
				bundle.putString("INTENT_KEY_MENU_ID", menuId);
				fragment.setArguments(bundle);
				fragments.add(fragment);
				titles.add(item.getTitle());
			} else {
				LogUtils.logDebug("flavor=" + flavor + " is not match...");
			}
		}
		this.fragments.clear();
		this.fragments.addAll(fragments);
		this.titles.clear();
		this.titles.addAll(titles);
		pagerAdapter.notifyDataSetChanged();
		tabLayout.notifyDataSetChanged();
		// findDefaultTabIndex returns an index into items, not into the built fragments; the two
		// agree only when no item was skipped.
		tabLayout.setCurrentTab(findDefaultTabIndex(items));
		// Runs after the tab is selected, so the icon reflects the default tab for localcity and
		// hangfeng.
		updateActionIcon();
		
		removeOldFragments();

	}

	private void showFilterItems(CategoryItem[] items) {
		if (items == null || items.length <= 0) {
			return;
		}
		// Only the first item is used, and only filterListContent is supported; any other
		// non-empty flavor gives page state 0.
		CategoryItem item = items[0];

		String menuId = this.menuId;
		Fragment fragment = null;
		String flavor = item.getParams().getFlavor();
		if (TextUtils.isEmpty(flavor)) {
			setPageState(0);
			return;
		} else if (flavor.equals("filterListContent")) {
			fragment = new FilterListContentFragment();
			Bundle bundle = new Bundle();
			item.getParams().setMenuId(menuId);
			bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
			bundle.putString("INTENT_KEY_MENU_ID", menuId);
			fragment.setArguments(bundle);
			showSingleFragment(fragment);
			setPageState(3);
		}
		else {
			setPageState(0);
		}
	}

	@SuppressWarnings("deprecation")
	private void showSingleFragment(Fragment fragment) {
		List<Fragment> fs = new ArrayList<Fragment>();

		fs.add(fragment);
		fragments.clear();
		fragments.addAll(fs);
		titles.clear();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Set by the first back press that asks for confirmation; a second press while it is still
	 * true passes through to the default back handling.
	 */
	private boolean exitPending = false;

	private void startExitTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag clears about 4000 ms after the first press; an interrupt only logs
					// and clears it early.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				exitPending = false;
			}

		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Fragments attached to this activity get the back key first; the first
			// FilterListContentFragment or PostListContentFragment whose handleBackPressed returns
			// true consumes it.
			List<Fragment> lfs = getSupportFragmentManager()
					.getFragments();
			if (lfs == null) {
				return super.onKeyDown(keyCode, event);
			}
			Fragment f = null;
			for (Iterator<Fragment> iterator = lfs.iterator(); iterator
					.hasNext();) {
				f = iterator.next();
				if (f == null) {
					continue;
				}
				if (f instanceof FilterListContentFragment) {
					if (((FilterListContentFragment) f)
							.handleBackPressed()) {
						return true;
					}
				} else if (f instanceof PostListContentFragment) {
					if (((PostListContentFragment) f)
							.handleBackPressed()) {
						return true;
					}
				}
			}

			if (menuId == null) {
				return super.onKeyDown(keyCode, event);
			}
			// With notificationId 3 every menu needs a confirmed double press; otherwise only
			// "home" does. For example, presses at 0 s and 2 s leave the screen, while presses at
			// 0 s and 5 s show the toast twice.
			if (AppGlobals.notificationId== 3) {
				if (exitPending) {
					return super.onKeyDown(keyCode, event);
				} else {
					exitPending = true;
					ToastUtils.showToast(this, R.string.click_to_exit, R.drawable.ic_toast_happy);
					startExitTimer();
					return true;
				}
			} else {
				if (menuId.equals("home")) {
					if (exitPending) {
						return super.onKeyDown(keyCode, event);
					} else {
						exitPending = true;
						ToastUtils.showToast(this, R.string.click_to_exit, R.drawable.ic_toast_happy);
						startExitTimer();
						return true;
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private int findDefaultTabIndex(CategoryItem[] items) {
		// Returns the index of the first non-null item marked default, 0 when none is, and -1 for
		// a null array; for example [A, null, C(default)] gives 2.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				CategoryItem item = items[i];
				if (item != null && item.isDefault()) {
					return i;
				}
			}
			return 0;
		}
		return -1;
	}

	private void setPageState(int stateId) {
		// State 0 hides the content with loading status 2, state 4 hides it with status 0, states
		// 1 and 3 behave identically, and an unknown id changes nothing.
		switch (stateId) {
		case 0:
			contentView.setVisibility(View.GONE);
			loadingView.setStatus(2);
			break;
		case 1: // 正常加载展示单个Fragment
			contentView.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			loadingView.setStatus(0);
			break;
		case 2: // 正常加载ViewPager
			contentView.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.VISIBLE);
			loadingView.setStatus(0);
			break;
		case 3: // 正常加载展示单个Fragment
			contentView.setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			loadingView.setStatus(0);
			break;
		case 4:
			contentView.setVisibility(View.GONE);
			loadingView.setStatus(0);
			break;
		case 5: // 正在加载中,但没有内容
			contentView.setVisibility(View.GONE);
			loadingView.setStatus(1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logDebug("onActivityResult .. requestCode=" + requestCode);
		switch (requestCode) {
		case REQUEST_CODE_PUBLISH:
			// After a successful publish every PostListContentFragment refreshes, and so does the
			// current page if it is a ListContentFragment; the lookup requires the fragments list
			// to be non-empty.
			if (resultCode == RESULT_OK) {
				// notify data changed;
				for (Fragment fragment : fragments) {
					if (fragment instanceof PostListContentFragment) {
						((PostListContentFragment) fragment).onRefresh();
					}
				}
				Fragment curFragment = fragments.get(pager
						.getCurrentItem());
				if (curFragment instanceof ListContentFragment) {
					((ListContentFragment) curFragment).onRefresh();
				}
			}
			break;
		case REQUEST_CODE_SCAN_QR:
			if (resultCode == RESULT_OK) {
				Intent in = new Intent(this,
						ScanningResultActivity.class);
				// data must be non-null and carry extras, since the "result" string is read from
				// them directly and forwarded to ScanningResultActivity.
				in.putExtra("result", data.getExtras().getString("result"));
				startActivity(in);
			}
			break;
		case 12:
			// Clears the stopped flag for request code 12. Otherwise a menu load answered before
			// onStart runs again would be dropped and repeated on that onStart.
			this.stopped = false;
			break;

		default:
			break;
		}

	}

	@Override
	public boolean isActivityDestroyed() {
		return destroyed2;
	}

	private void publishPost() {
		// Reloads the category on every click; on success localcity opens search and moments opens
		// the publisher, while any other id does nothing after the load.
		MenuCache
				.getInstance()
				.load(requestQueue, new ResponseCallback<Category>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onResult(RequestResult result, Category obj) {
						if (result.isSuccess()) {
							if (menuId.equals("localcity")) {
								openLocalCitySearch(obj);
							} else if (menuId
									.equals("moments")) {
								startPublish(obj);
							}
						}

					}
				}, menuTarget);
	}

	private void startPublish(Category cate) {
		Intent intent = new Intent(this, PublishedActivity.class);
		intent.putExtra("INTENT_KEY_POST_TYPE", 0);
		// The first item is skipped, so titles and types come from items 1 to len-1; for example
		// four items give three titles, and fewer than two items end in the not-found toast.
		CategoryItem[] items;
		String[] titles = null;
		String[] types = null;
		if (cate == null || cate.getContent() == null
				|| cate.getContent().getItems() == null) {
			titles = null;
			types = null;
		} else {
			int len = cate.getContent().getItems().length;
			items = cate.getContent().getItems();

			if (len > 1) {
				titles = new String[len - 1];
				types = new String[len - 1];
				for (int i = 0; i < len - 1; i++) {
					titles[i] = items[i + 1].getTitle();
					types[i] = items[i + 1].getParams().getId();
				}
			}
		}

		if (titles == null || titles.length <= 0) {
			ToastUtils.showToast(SubMainActivity.this, R.string.sub_main_not_find_type, R.drawable.ic_toast_sad);
		} else {
			intent.putExtra("INTENT_KEY_PARAM", titles);
			intent.putExtra("INTENT_KEY_PARAM_2", types);
			// The selected tab index is shifted down by one to match the skipped first item, with
			// tab 0 also mapped to 0; for example tab 2 preselects entry 1.
			intent.putExtra("INTENT_KEY_POS", pager
					.getCurrentItem() == 0 ? 0 : pager.getCurrentItem() - 1);
			startActivityForResult(intent, REQUEST_CODE_PUBLISH);
		}
	}

	private void openLocalCitySearch(Category cate) {
		// The loaded category is not used; this only opens the search screen.
		SearchAllActivity.start(this);
	}

	private void openPaikePublish() {
		Intent intent = new Intent(this, PublishPaikeActivity.class);
		// Post type 3 together with the shared publish request code means a successful return
		// refreshes the same fragments as a post publish.
		intent.putExtra("INTENT_KEY_POST_TYPE", 3);
		startActivityForResult(intent, REQUEST_CODE_PUBLISH);
	}
}
