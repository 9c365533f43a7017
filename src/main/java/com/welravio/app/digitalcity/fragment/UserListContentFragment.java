/*
 * Shows a paged list of users for a category target, optionally scoped to a person id; both come
 * from the fragment arguments in onAttach. loadData fetches page 0 through the user-list cache and
 * builds a fresh adapter from the result. loadMore fetches the page after currentPage and appends
 * to the same list. Each response updates the paging state that hasMore compares against the
 * total. One Volley queue created in onCreate serves all requests and is cancelled and stopped in
 * onDetach.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.base.BaseListContentFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.follow.UserList;
import com.welravio.app.digitalcity.cache.BaseCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.cache.UserListCache;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.ui.ContentItemUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注页面 列表信息
 * 
 */
public class UserListContentFragment extends BaseListContentFragment<User> {

	private List<User> users;
	protected String menuId;
	private GroupListAdapter<User> userAdapter;
	private RequestQueue requestQueue;
	private Class<? extends BaseViewGroup<User>> itemViewClass;
	
	/**
	 * Starting at −1 makes the first loadMore ask for page 0, and hasMore is false before any
	 * result because −1 + 1 < −1 fails.
	 */
	private int currentPage = -1;  //页面索引  从0开始
	private int totalPage = -1;
	protected CategoryTargetView targetView = null;
	private String personId;//人员的ID
	/**
	 * Keeps loadMore to one next-page request at a time. It is cleared when the response arrives.
	 */
	private boolean loadingNextPage = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments are read here, before onCreate, so targetView is already set when loading
		// begins.
		Bundle b = getArguments();
		if (null != b) {
			targetView = (CategoryTargetView) b.getSerializable("INTENT_KEY_PARAM");
			menuId = b.getString("INTENT_KEY_MENU_ID");
			personId = getArguments().getString("INTENT_KEY_PERSON_ID");
			LogUtils.logDebug("onAttach  1111 "+(null == targetView ? null : targetView.getId()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logDebug("onCreate  2222 "+(null == targetView ? null : targetView.getId())+" view="+getView());
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.logDebug("onDetach  11-11-11 "+(null == targetView ? null : targetView.getId()));
		// The filter accepts every request, so all pending ones are cancelled before the queue
		// stops and none of their callbacks touch the detached fragment.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		users = null;
		menuId = null;
		targetView = null;
		loadingNextPage = false;
	}

	@Override
	public void loadData(boolean cache) {
		if (null != targetView) {
			initLoadingView().load(requestQueue, new ResponseCallback<UserList>() {
				@Override
				public void onStart() {
					// The loading status is shown only while no users are displayed, so a refresh
					// over an existing list leaves it in place.
					if (null == users || users.size() == 0) {
						setLoadingStatus(1);
					}
				}

				@Override
				public void onResult(RequestResult result, UserList list) {
					// Skips all UI work when the view has been destroyed before the response
					// arrives.
					if (!isViewDestroyed()) {
						stopRefresh();
						if (result.isSuccess()) {
							setLoadingStatus(0);
							showUserList(list);
						} else {
							setLoadingStatus(3);
						}
					}
				}
			}, targetView, 0, cache, personId);
		}
	}

	public BaseCache<UserList> initLoadingView() {
		return UserListCache.getInstance();
	}

	public void showUserList(UserList list) {
		// A missing list or content here and an empty item array in showUsers both end in the same
		// status, 2.
		if (null == list || null == list.getContent()) {
			setLoadingStatus(2);
			return;
		}
		this.totalPage = list.getTotalPage();
		this.currentPage = list.getCurrentPage();
		setShowHeader(false);
		showUsers(list.getContent().getItems());
	}

	private void showUsers(User[] items) {
		if(null == items || items.length == 0){
			setLoadingStatus(2);
			return;
		}
		// The list and adapter are replaced on every call, so loadData resets the view to the
		// first page rather than merging.
		itemViewClass = ContentItemUser.class;
		users = new ArrayList<User>();
		users.addAll(Arrays.asList(items));
		userAdapter = new GroupListAdapter<User>(getActivity(), itemViewClass,
				users);
		setListAdapter(userAdapter);
	}

	@Override
	public void loadMore() {
		if (loadingNextPage) return;
		loadingNextPage = true;
		int nextPage = currentPage + 1;
		initLoadingView().load(requestQueue, new ResponseCallback<UserList>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(RequestResult result, UserList list) {
				// Cleared before any check so that a failed or late response still allows later
				// loads.
				loadingNextPage = false;
				// When users is null no first page has been shown, so there is nothing to append
				// to.
				if (!isViewDestroyed() && null != list && null != users) {
					appendUsers(list);
				}
			}
		}, targetView, nextPage, false, personId);
	}

	private void appendUsers(UserList list) {
		this.totalPage = list.getTotalPage();
		this.currentPage = list.getCurrentPage();
		if (null != list.getContent()) {
			// Appends in place to the list backing the adapter, then asks for the adapters to be
			// refreshed.
			users.addAll(Arrays.asList(list.getContent().getItems()));
			refreshAdapters();
		}
	}

	@Override
	public boolean hasMore() {
		// Pages count from 0. With currentPage 2 and totalPage 3, the check 3 < 3 fails, so there
		// are no more pages.
		return currentPage + 1 < totalPage;
	}
}
