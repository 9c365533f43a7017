/*
 * Shows a pull-to-refresh page of menu categories fetched by a POST request, with one inflated
 * grid section per category, and opens a screen when an item is tapped. Lifecycle hooks steer the
 * flow: onAttach and onDetach set dataPending, onCreateView clears viewDestroyed2, and
 * onActivityCreated either fetches or redraws the cached menuCategories. The request callback
 * passes successful data to showMenuCategories, which replaces the cache and the sections and
 * clears dataPending. openMenuTarget routes a tapped item by its params id and its flavor.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.SubMainActivity;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.video.VodCateActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.bean.menu.MenuCategory;
import com.welravio.app.digitalcity.bean.menu.MenuCategoryItem;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.bean.menu.MenuTargetView;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.util.StatusBarUtil;
import com.welravio.app.digitalcity.ui.FindMenuItemViewGrid;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainFindFragment extends BaseFragment {
	@Bind(R.id.fragment_find_container_linear)
	LinearLayout llContainer;
	@Bind(R.id.fragment_find_pullscrollview)
	PullToRefreshScrollView pullscrollview;
	@Bind(R.id.fragment_find_loading)
	LoadingView loadingView;

	/**
	 * Created in onCreate and stopped in onDestroy, so requests can only be queued between those
	 * two calls.
	 */
	private RequestQueue requestQueue;
	/**
	 * True from attach until a non-empty menu has been shown; while it is true, onActivityCreated
	 * fetches instead of redrawing the cache.
	 */
	private boolean dataPending = false;
	/**
	 * Starts true and is false only between onCreateView and onDestroyView; refreshMenu sends no
	 * request while it is true.
	 */
	private boolean viewDestroyed2 = true;

	/**
	 * Holds the last categories shown and outlives the view, so sections can be rebuilt without a
	 * new request.
	 */
	private ArrayList<MenuCategoryItem> menuCategories;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		dataPending = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
		menuCategories = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_main_find, container, false);

		ButterKnife.bind(this, v);

		StatusBarUtil.setStatusBarColor(getActivity(),(LinearLayout) v, -16777216);

		// A pull gesture fetches again, and the callback's onRefreshComplete ends the gesture.
		this.pullscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshMenu(true);
			}
		});

		// Cleared only after binding and listener setup, so refreshMenu can reach fetchMenu only
		// once the bound views exist.
		viewDestroyed2 = false;

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (dataPending) {
			refreshMenu(false);
		} else if (menuCategories != null && menuCategories.size() > 0) {
			// Reached when the view is recreated with no detach in between: the cached categories
			// are redrawn and status 0 is set without any request.
			for (MenuCategoryItem category : menuCategories) {
				addCategorySection(category);
			}
			loadingView.setStatus(0);
		}
	}

	private void refreshMenu(boolean force) {
		if (!viewDestroyed2) {
			fetchMenu(force);
		}
	}

	private void fetchMenu(boolean networkOnly) {
		NetworkRequester<MenuCategory> requester = new NetworkRequester<>();
		requester.setCallback(new RequestCallback<MenuCategory>() {

			@Override
			public void onStart() {
				// Status 1 is set only when nothing is cached, so a pull refresh over existing
				// sections leaves them on screen.
				if (menuCategories == null || menuCategories.size() == 0) {
					loadingView.setStatus(1);
				}
			}

			@Override
			public void onResult(RequestResult result, MenuCategory data) {
				// The response can arrive after the view is torn down, when the bound fields are
				// already null.
				if (isViewDestroyed()) {
					return;
				}
				if (pullscrollview != null) {
					// Called on success and on failure, so the indicator always stops.
					pullscrollview.onRefreshComplete();
				}
				if (result.isSuccess()) {
					showMenuCategories(data);
				} else {
					loadingView.setStatus(3);
				}
			}
		});

		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		String content = RequestBuilder.buildFindParams();

		// The built find params are posted as a single field named json to the configured URL.
		requester.postRequest(requestQueue, url, NetworkRequester.singleParam("json", content), MenuCategory.class);
	}

	protected void showMenuCategories(MenuCategory data) {
		if (data.getContent() == null) {
			loadingView.setStatus(2);
			return;
		}

		MenuCategoryItem[] menuCategoryItemList = data.getContent().getMenuCategory();
		// Missing content and an empty category array both end in status 2 and keep the earlier
		// sections and cache.
		if (menuCategoryItemList == null || menuCategoryItemList.length == 0) {
			loadingView.setStatus(2);
			return;
		}

		// Old sections are removed only once the new data has passed the checks above, so a
		// refresh replaces the sections instead of appending to them.
		if (menuCategories != null && menuCategories.size() > 0) {
			menuCategories.clear();
			llContainer.removeAllViews();
		}

		menuCategories.addAll(Arrays.asList(data.getContent().getMenuCategory()));
		int categoryCount = menuCategories.size();
		// Example: three categories, one of them with no menu items, produce two sections, because
		// addCategorySection skips the empty one.
		for (int i = 0; i < categoryCount; i++) {
			addCategorySection(menuCategories.get(i));
		}

		loadingView.setStatus(0);
		// Cleared only here, so after a failed or empty response the next onActivityCreated
		// fetches again.
		dataPending = false;

	}

	private void addCategorySection(MenuCategoryItem category) {
		if (category.getMenuItems() == null || category.getMenuItems().length == 0) {
			return;
		}
		View contentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_fragment_find_menu_list, null);
		TextView tvCategoryName = (TextView) contentView.findViewById(R.id.fragment_find_menu_category_name);
		// An empty title keeps whatever text the inflated layout already holds.
		if (!TextUtils.isEmpty(category.getTitle())) {
			tvCategoryName.setText(category.getTitle());
		}
		MyGridView mGirdView = (MyGridView) contentView.findViewById(R.id.fragment_find_menu_grid);
		// The same list backs both the adapter and the click listener, so grid position i indexes
		// the tapped item.
		final ArrayList items = new ArrayList();
		items.addAll(Arrays.asList(category.getMenuItems()));
		final GroupListAdapter adapter = new GroupListAdapter<>(getActivity(), FindMenuItemViewGrid.class, items);
		mGirdView.setAdapter(adapter);

		mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				MenuTargetView menuTargetView = ((MenuItem) items.get(i)).getTargetView();
				// Items without a target are only logged and open nothing.
				if (menuTargetView == null) {
					com.orhanobut.logger.Logger.d((Object) "getTargetView() == null");
				} else {
					openMenuTarget(((MenuItem) items.get(i)).getTargetView());
				}
			}
		});
		adapter.notifyDataSetChanged();

		llContainer.addView(contentView);
	}

	/**
	 * Case is handled differently in the two checks: an id of "LIVE" matches live through
	 * equalsIgnoreCase, but only an exact "vod" opens VodCateActivity. The live and expose branch
	 * needs the host to be a MainActivity. A target that is neither live nor expose and has an
	 * empty flavor opens nothing.
	 */
	protected void openMenuTarget(MenuTargetView targetView) {
		// Params or its id may be null, in which case the target is not treated as live or expose.
		String tag = targetView.getParams() != null ? targetView.getParams().getId() : null;
		// "live" and "expose" targets are handled by the hosting activity
		if ("live".equalsIgnoreCase(tag) || "expose".equalsIgnoreCase(tag)) {
			((MainActivity) getActivity()).switchTabByMenu(targetView);
		} else if (!TextUtils.isEmpty(targetView.getFlavor())) {
			String flavor = targetView.getFlavor();
			if (flavor.equals("webview")) {
				WebViewActivity.startWithLinkAndTitle(getActivity(),
						targetView.getParams().getLinkUrl(), targetView.getTitle());
			} else {
				if(targetView.getParams() != null
						&& "vod".equals(targetView.getParams().getId())){
					VodCateActivity.start(getActivity(), targetView);
				} else {
					// Every other flavor opens SubMainActivity with the whole target in the
					// INTENT_KEY_PARAM extra, so MenuTargetView has to be Serializable or
					// Parcelable for this putExtra call.
					Intent intent = new Intent(getActivity(), SubMainActivity.class);
					intent.putExtra("INTENT_KEY_PARAM", targetView);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the data as pending again, so the next attach fetches fresh data instead of
		// redrawing the cache.
		dataPending = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		// After unbind the bound fields are null, and this flag keeps refreshMenu from starting a
		// request whose results would need them.
		viewDestroyed2 = true;
	}

	@Override
	public void onDestroy() {
		// Stops this fragment's own queue before the superclass teardown, so no further queued
		// requests are dispatched.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
