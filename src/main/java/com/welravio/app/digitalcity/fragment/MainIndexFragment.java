/*
 * Builds the home screen: a pull-to-refresh page with an auto-scrolling picture gallery, a
 * horizontal menu strip, a recommendation list and two tiles for live categories.
 * onActivityCreated binds the views, and the init methods attach new empty lists to their
 * adapters. loadData then sends a home-page request through a Volley queue and a live-category
 * request through the inherited presenter. The home-page reply is split into data-model sections,
 * and each section's type string routes it to the gallery, menu or recommendation binder, which
 * refills a shared list and notifies its adapter. The kept sections and live items are replayed
 * when the view is rebuilt, and taps go through openContentItem, openMenuTarget or openCategory to
 * other screens.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SearchAllActivity;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.live.BroadcastSummaryActivity;
import com.welravio.app.digitalcity.activity.live.LiveSummaryActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.special.SpecialSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodCateActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.adapter.MyPageAdapter;
import com.welravio.app.digitalcity.adapter.RecyclerGroupAdapter;
import com.welravio.app.digitalcity.adapter.ContentItemAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.Category;
import com.welravio.app.digitalcity.bean.category.CategoryItem;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.homepage.DataModelItems;
import com.welravio.app.digitalcity.bean.homepage.HomePageData;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.StatusBarUtil;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.ui.ContentItemImageView;
import com.welravio.app.digitalcity.ui.MainIndexMenuItemViewGrid;
import com.welravio.app.digitalcity.util.SpaceItemDecoration;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * APP计划 首页Fragment
 * 
 */
public class MainIndexFragment extends BaseFragment {
	@Bind(R.id.ll_fragment_main_index_container)
	LinearLayout llContainer;

	@Bind(R.id.fragment_index_pullscrollview)
	PullToRefreshScrollView pullScrollview;
	@Bind(R.id.gallery_viewpage)
	AutoScrollViewPager mGallayViewPage;
	@Bind(R.id.gallery_viewpage_indicator)
	CirclePageIndicator mGallayIndicator;

	@Bind(R.id.recyclerView_menu)
	RecyclerView mRecyclerView;

	@Bind(R.id.fragment_index_list)
	MyFixedListView mRecommendFixListView;
	@Bind(R.id.loading_view)
	LoadingView loadingView;

	@Bind(R.id.iv_left)
	RoundNetworkImageView mIvLiveLeft;
	@Bind(R.id.tv_left)
	TextView mTvLeft;
	@Bind(R.id.iv_right)
	RoundNetworkImageView mIvLiveRight;
	@Bind(R.id.tv_right)
	TextView mTvRight;

	/**
	 * Every attach sets this to true, and only a home-page reply with a non-empty data model
	 * clears it, so a first load that fails is tried again automatically when the view is rebuilt.
	 */
	private boolean isFirstLoad;// 是否是第一次加载，是:自动刷新;否：手动刷新
	/**
	 * Set in onCreateView and onDestroyView, and loadData checks it so that no request starts for
	 * a torn-down view.
	 */
	private boolean isViewDestroyed;// 是否Fragment已经被销毁

	/**
	 * Sections from the last non-empty home-page reply. They outlive the view, so
	 * onActivityCreated can replay them into the new adapters without sending a request.
	 */
	private ArrayList<DataModelItems> dataModelItems;
	
	private MyPageAdapter<ContentItem> galleryAdapter;
	private RecyclerGroupAdapter<MenuItem> menuAdapter;
	private ContentItemAdapter recommendAdapter;
	
	/**
	 * The adapters hold these exact list objects, so the binders clear and refill them in place
	 * rather than assigning new lists.
	 */
	private ArrayList<ContentItem> galleryItems;
	private ArrayList<MenuItem> menuItems;
	private ArrayList<ContentItem> recommendItems;

	private Context context;
	/**
	 * Created for each fragment in onCreate and stopped in onDestroy, and every home-page request
	 * goes through it.
	 */
	private RequestQueue requestQueue;


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		isFirstLoad=true;
		this.context = context;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue lives as long as the fragment, not the view, so it outlasts view rebuilds.
		requestQueue = Volley.newRequestQueue(getActivity());//获取请求队列对象
		dataModelItems = new ArrayList<DataModelItems>();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_index, container, false);
		// The cast requires the root of fragment_main_index to be a LinearLayout.
		StatusBarUtil.setStatusBarColor(getActivity(), (LinearLayout)view, Color.BLACK);
		// The search icon is looked up with findViewById because it is not one of the
		// ButterKnife-bound fields.
		initSearch(view);
		isViewDestroyed = false;
		return view;
	}

	private void initSearch(View parent) {
		View iv_search=parent.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchAllActivity.start(getActivity());
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding has to come before the init methods and loadData, because they all use the bound
		// fields.
		ButterKnife.bind(this, getView());

		// A pull repeats the full load of both the home page and the live categories.
		pullScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData(true);
			}
		});

		// Each init call replaces its list and adapter with new empty ones, so any data held from
		// before has to be bound again afterwards.
		initGallery();
		initMenu();
		initRecommendList();//初始化推荐项


		// Only the first automatic load runs here; a recreated view rebinds the kept data, and
		// later loads come from pull-to-refresh, which passes true.
		if (isFirstLoad)
			loadData(false);
		else {
			// Replaying the kept sections refills the lists that the init calls just emptied. For
			// example, kept sections of types topItem, menuItem and recommendItem refill the
			// gallery, the menu and the recommendations, in that order.
			for (int i = 0; i < dataModelItems.size(); i++)
				dispatchDataModel(dataModelItems.get(i));
			// The live tiles are rebound only if an earlier reply left at least one item, because
			// bindLiveItems reads index 0 without a check.
			if (liveCategoryItems != null && liveCategoryItems.length > 0)
				bindLiveItems();
		}

	}

	/**
	 * 初始化推荐项列表
	 */
	private void initRecommendList() {
		recommendItems = new ArrayList<>();
		recommendAdapter = new ContentItemAdapter(getActivity(),recommendItems);
		mRecommendFixListView.setAdapter(recommendAdapter);

		mRecommendFixListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> ad, View v, int pos, long id) {
				// A position past the end of the list is ignored, for example position 5 when the
				// list holds 5 items.
				if (pos < recommendItems.size())
					openContentItem(recommendItems.get(pos));
			}
		});
	}



	/**
	 * Only the ids live and broadcast, compared case-sensitively, open a screen, and that screen
	 * gets the id and the item title. Any other id does nothing.
	 */
	private void openCategory(CategoryItem item) {
		String id = item.getParams().getId();
		if (!TextUtils.isEmpty(id) && id.equals("live")) {
			LiveSummaryActivity.start(getActivity(), id, item.getTitle());
		} else if (!TextUtils.isEmpty(id) && id.equals("broadcast")) {
			BroadcastSummaryActivity.start(getActivity(), id, item.getTitle());
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding nulls every bound view field, and the flag set after it stops later loads from
		// using them.
		ButterKnife.unbind(this);
		isViewDestroyed = true;
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			// Stopping the queue here keeps any queued home-page request from being dispatched
			// after the fragment is destroyed.
			requestQueue.stop();
		}
		super.onDestroy();
	}


	private void initGallery() {
	    // Pages advance every 4000 ms, and the swipe animation between pages is slowed by a factor
	    // of 3.
	    mGallayViewPage.setInterval(4000);
		mGallayViewPage.setScrollDurationFactor(3.0);
		mGallayViewPage.setBorderAnimation(false);
		galleryItems = new ArrayList<ContentItem>();
		// The adapter is built over the empty gallery list, but it is attached to the pager only
		// when bindGallery has items. A click opens the item at the pager's current page.
		galleryAdapter = new MyPageAdapter<ContentItem>(getActivity(), ContentItemImageView.class, galleryItems, new OnClickListener() {
			@Override
			public void onClick(View v) {//if user clicks advert picture
				int pos = getGalleryPosition();
				openContentItem(galleryItems.get(pos));
			}
		});

	}

	/**
	 * 初始化菜单列表
	 */
	private void initMenu() {
		menuItems = new ArrayList<MenuItem>();
		// The dp_25 dimension, resolved to pixels, is the value passed to SpaceItemDecoration.
		int topMargin = getResources().getDimensionPixelSize(R.dimen.dp_25);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(topMargin));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		menuAdapter = new RecyclerGroupAdapter<MenuItem>(getActivity(), MainIndexMenuItemViewGrid.class, menuItems);
		mRecyclerView.setAdapter(menuAdapter);
		// The click position indexes menuItems directly, so it relies on the adapter showing that
		// list with one item at each position.
		menuAdapter.setItemClickListener(new RecyclerGroupAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				MenuItem item = menuItems.get(position);
				openMenuTarget(item.getTargetView());
			}
		});
	}

	/**
	 * 加载首页数据
	 * 
	 * @param isRefresh
	 */
	private void loadData(boolean isRefresh) {
		// A load requested after onDestroyView is dropped. Otherwise the home page and the live
		// categories are both requested at once, each with its own callback.
		if (isViewDestroyed)
			return;
		requestHomePage(isRefresh);
		loadLiveCategories();
		
	}

	private void loadLiveCategories() {
		presenter.loadLiveCategories(new ApiCallback<Category>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Category category) {
				// A missing category or content leaves everything as it was. A null or empty items
				// array is still stored below, but the tiles are not rebound.
				if (category == null || category.getContent() == null)
					return;

				liveCategoryItems = category.getContent().getItems();
				if (liveCategoryItems == null || liveCategoryItems.length == 0)
					return;

				bindLiveItems();
			}

			@Override
			public void onFailure(ProviderResult result) {
			}
		});
	}

	/**
	 * Items from the last live-category reply. The tile click listeners read this field when they
	 * are clicked, so a later reply changes what an existing tile opens.
	 */
	private CategoryItem[] liveCategoryItems;
	/**
	 * Precondition: liveCategoryItems holds at least one element, since index 0 is read without a
	 * check, and both callers make sure of this. The left tile shows item 0, and the right tile
	 * shows item 1 when there is one.
	 */
	private void bindLiveItems() {
		mIvLiveLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liveCategoryItems != null && liveCategoryItems[0] != null)
					openCategory(liveCategoryItems[0]);
			}
		});
		mIvLiveRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liveCategoryItems != null && liveCategoryItems.length > 1 && liveCategoryItems[1] != null)
					openCategory(liveCategoryItems[1]);
			}
		});
		//直播(栏目中的视频展示部分第一项和第二项给予类型id)
		mTvLeft.setText(liveCategoryItems[0].getTitle());
		ImageUtils.loadImage(mIvLiveLeft, liveCategoryItems[0].getIconUrl(), R.drawable.content_image_test);
		// The right tile is bound only when a second item exists.
		if (liveCategoryItems.length > 1) {
			mTvRight.setText(liveCategoryItems[1].getTitle());
			ImageUtils.loadImage(mIvLiveRight, liveCategoryItems[1].getIconUrl(), R.drawable.content_image_test);
		}
	}

	/**
	 * 请求首页数据
	 * @param isRefresh
	 */
	private void requestHomePage(final boolean isRefresh) {

		NetworkRequester<HomePageData> requester = new NetworkRequester<HomePageData>();
		requester.setCallback(new ResponseCallback<HomePageData>() {
			@Override
			public void onStart() {
				// The loading status changes at the start only when no sections are held yet, so a
				// refresh over content already on screen leaves the status alone.
				if (dataModelItems == null || dataModelItems.size() == 0)
					loadingView.setStatus(1);
			}

			@Override
			public void onResult(RequestResult requestResult, HomePageData data) {
				if (!isViewDestroyed()) {
					if (requestResult.isSuccess()) {
						loadingView.setStatus(0);

						// Both branches end the pull-to-refresh, and the null check covers the
						// field having been cleared by unbind.
						if (pullScrollview != null)
							pullScrollview.onRefreshComplete();

						handleHomePageData(data);
					} else {
						if (pullScrollview != null)
							pullScrollview.onRefreshComplete();

						// A failed request sets status 3 and keeps any sections shown before.
						loadingView.setStatus(3);
					}
				}
			}
		});

		// The endpoint comes from a config key, and the home parameters are sent as one parameter
		// named json.
		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		String params = RequestBuilder.buildHomeParams();
		requester.postRequest(requestQueue,
	            url,
	            NetworkRequester.singleParam("json", params),
	            HomePageData.class);
	}

	/**
	 * 处理首页数据
	 * @param data
	 */
	private void handleHomePageData(HomePageData data) {
		// A missing content block and an empty data model both set status 2 and keep the sections
		// shown before.
		if (data.getContent() == null) {
			loadingView.setStatus(2);
		}else{
			DataModelItems[] items = data.getContent().getDataModel();
			if (items == null || items.length == 0) {
				loadingView.setStatus(2);
			}else{
				// Old sections are replaced, not merged, so the kept list always matches the last
				// non-empty reply.
				if (dataModelItems != null && dataModelItems.size() >0)
					dataModelItems.clear();
				dataModelItems.addAll(Arrays.asList(items));
				for(int i = 0;i<dataModelItems.size();i++){
					dispatchDataModel(dataModelItems.get(i));
				}
				// This is reached only on a non-empty reply, so later view rebuilds replay the
				// kept sections instead of reloading.
				isFirstLoad =false;
			}
		}
	}

	/**
	 * 对每个modeItem数据进行处理
	 * @param item
	 */
	private void dispatchDataModel(DataModelItems item) {
		// Null sections and unknown type strings are skipped, and putting the literal first also
		// handles a null type. If a reply has two sections of the same type, the later one
		// overwrites the earlier.
		if (item == null)
			return;
		if ("topItem".equals(item.getType())) {
			bindGallery(item);
		}else if ("menuItem".equals(item.getType())) {
			bindMenuItems(item);
		}else if ("recommendItem".equals(item.getType())) {
			bindRecommend(item);
		}
	}

	/**
	 * 绑定菜单数据
	 * @param item
	 */
	private void bindMenuItems(DataModelItems item) {
		if (item != null) {
			MenuItem[] menuItemArray = item.getMenuItems();
			// A missing or empty menu array keeps the previous menu.
			if (menuItemArray != null && menuItemArray.length != 0) {
				//显示二级MENU垂直列表(图文混编)
				menuItems.clear();
				menuItems.addAll(Arrays.asList(menuItemArray));
				menuAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The tab check runs first and ignores case, so an id of LIVE switches tabs without the flavor
	 * ever being read. The cast requires the host activity to be a MainActivity.
	 */
	protected void openMenuTarget(MenuTargetView view) {
		String id = view.getParams() != null ? view.getParams().getId() : null;
		// These three ids switch tabs in MainActivity instead of opening a new screen.
		if (id != null && (id.equalsIgnoreCase("live") || id.equalsIgnoreCase("expose") || id.equalsIgnoreCase("find"))) {
			((MainActivity) getActivity()).switchTabByMenu(view);
			return;
		}

		// An empty flavor opens nothing. A flavor of exactly webview opens the link in a web view.
		// Otherwise an id of vod opens the VOD category screen, and anything else opens
		// SubMainActivity with the whole target view and its title as extras.
		if (!TextUtils.isEmpty(view.getFlavor())) {
			if (view.getFlavor().equals("webview")) {//为特殊的WEB页时
				WebViewActivity.startWithLinkAndTitle(getActivity(), view.getParams().getLinkUrl(), view.getTitle());
			}else{
				//vod类型
				if(view.getParams()!=null && "vod".equals(view.getParams().getId())){
					VodCateActivity.start(getActivity(), view);
				}else{
					Intent intent = new Intent(getActivity(), SubMainActivity.class);
					intent.putExtra("INTENT_KEY_PARAM", view);
					intent.putExtra("menuTitle", view.getTitle());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * On every bind the adapter and indicator are attached again, both are notified and
	 * auto-scroll restarts, so a replay after a view rebuild restarts scrolling too.
	 */
	private void bindGallery(DataModelItems item) {
		if (item != null) {
			ContentItem[] items = item.getItems();
			if (items != null && items.length != 0) {
				//显示大图
				galleryItems.clear();
				galleryItems.addAll(Arrays.asList(items));
				mGallayViewPage.setAdapter(galleryAdapter);
				mGallayIndicator.setViewPager(mGallayViewPage);
				galleryAdapter.notifyDataSetChanged();
				mGallayIndicator.notifyDataSetChanged();
				mGallayViewPage.startAutoScroll();
			}
		}
	}
	
	private int getGalleryPosition(){
		// Returns -1 when the pager field is null.
		return mGallayViewPage != null ? mGallayViewPage.getCurrentItem():-1;
	}
	
	private void bindRecommend(DataModelItems item) {
		// A missing or empty items array keeps the previous recommendations.
		if (item != null && (item.getItems() != null && item.getItems().length != 0)) {
			//显示推荐列表
			recommendItems.clear();
			recommendItems.addAll(Arrays.asList(item.getItems()));
			recommendAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 按照所点击的推荐项进行分支打开
	 * @param item
	 */
	protected void openContentItem(ContentItem item) {
		// The target type decides the screen. news, photo, player, spotlight and polling match
		// ignoring case, but web must match exactly, so WEB opens nothing, and a null type also
		// opens nothing. For player, a showType of video opens the single-episode page and
		// multiVideo opens the multi-episode page, while any other showType opens nothing. The VOD
		// pages take the menu id first, then the id.
		ContentTargetView targetProperties = item.getTargetView();
		String id = targetProperties.getId();
		String type = targetProperties.getType();
		if(type == null){
			return;
		}
		String menuId = targetProperties.getMenuId();
		// 跳转到新闻详情页时，无需区分类型
		if (type.equalsIgnoreCase("news")) {
			SummaryNewsActivity1.start(getActivity(), id, menuId);
		}
		// 跳转到图文组图页
		else if (type.equalsIgnoreCase("photo")) {
			SummaryImageActivity.start(getActivity(), id, menuId);
		}
		//点播
		else if (type.equalsIgnoreCase("player")) {
			if("video".equals(item.getShowType())){
				// 如果只有一集视频，跳转到单个视频点播页
				VodSingleSummaryActivity.start(getActivity(), menuId, id);
			}else if("multiVideo".equals(item.getShowType())){
				//如果多集视频，跳转到剧集点播页
				VodMultiSummaryActivity.start(getActivity(), menuId, id);
			}
		} else if (type.equals("web")) {
			// Uses the first thumbnail, if any, as the share image.
			WebViewActivity.startWithShare(
					getActivity(),
					item.getThumbUrls() != null && item.getThumbUrls().length > 0 ? item.getThumbUrls()[0] : null,
					item.getTitle(),
					targetProperties.getLinkUrl(),
					targetProperties.getId(), true);
		} else if (type.equalsIgnoreCase("spotlight")) {
			// 跳转到聚焦
			SpecialSummaryActivity.start(getActivity(), id);
		} else if (type.equalsIgnoreCase("polling")) {
			// 跳转到投票
			PollingSummaryActivity.start(getActivity(), id, menuId);
		}
	}

}
