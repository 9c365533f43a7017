/*
 * Lists the signed-in user's own posts, reusing the list machinery of PostListContentFragment.
 * loadData fetches page 0 and loadMore fetches currentPage + 1 through
 * presenter.loadContentByIndex. Both requests are keyed by the category id, the menu id and the
 * user id stored in preferences. Their callbacks set the loading status and then either replace
 * the list through showContent or extend it through appendContent. The loading flag allows only
 * one next-page request at a time, and tapping an item opens a detail screen chosen by the item's
 * target type.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryCommodityActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.live.SummaryVideoActivity_new;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.UserContentCache;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;

/**
 * Use a Fragment to show the content list.
 * 
 */

public class MyPostListContentFragment extends PostListContentFragment {
    @Override
    public ContentCache initHeaderView() {
    	// Supplies the shared UserContentCache instance as this list's content cache.
    	return UserContentCache.getUserContentInstance();
    }
    
    @Override
	public void loadData(boolean refresh) {
		// Without a category target nothing is requested and the loading status is left as it was.
		if (categoryTarget != null) {
			loadFailed = false;
			// The user id is read from preferences on every call, so a login change between
			// refreshes is picked up. Page 0 below means a refresh always restarts from the first
			// page.
			String userId = PreferenceUtils.getInstance(MyApplication.getAppContext()).getString("preference_user_id");
			presenter.loadContentByIndex(categoryTarget.getId(),
					userId,
					categoryTarget.getMenuId(),
					0,
					new ApiCallback<Content>() {

						@Override
						public void onStart() {
								// The full loading status (1) is shown only over an empty list, so
								// a refresh over existing items keeps them visible.
								if(items == null || items.size() == 0) {
								setLoadingStatus(1);
							}
						}

						@Override
						public void onSuccess(Content result) {
							// The result is dropped once the view is destroyed, so no widgets are
							// updated after that point.
							if(!isViewDestroyed()) {
								stopRefresh();
								// A non-null result whose status is not exactly "success" is
								// handled like a failure and shows status 3.
								if (result != null && "success".equals(result.getStatus())) {
									setLoadingStatus(0);
									showContent(result);
								} else {
									setLoadingStatus(3);
									
								}
							}
						}
						@Override
						public void onFailure(ProviderResult error) {
							stopRefresh();
							setLoadingStatus(3);
							
							ToastUtils.showToast(getActivity(), error.getMessage(), R.drawable.ic_toast_sad);
							// Besides the toast, an exact match with the token-expired message
							// opens LoginActivity. Any other error only shows status 3 and the
							// toast.
							if("Token已过期，请重新登录！".equals(error.getMessage())) {
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);								
							}
						}
					});
		}
	}

	@Override
	public void loadMore() {
		String userId = PreferenceUtils.getInstance(MyApplication.getAppContext()).getString("preference_user_id");
		
		// While a page request is pending, further calls are ignored, so scrolling cannot fire
		// duplicate requests for the same page.
		if (loading == false) {
			
			loading = true;
			presenter.loadContentByIndex(categoryTarget.getId(),
					userId,
					categoryTarget.getMenuId(),
					currentPage + 1,
					new ApiCallback<Content>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Content result) {
							// Loading is reset on success and on failure, so a later page
							// can still be requested.
							loading = false;
							if(!isViewDestroyed()) {
								if (result != null && "success".equals(result.getStatus())) {
									// A good page clears loadFailed and appends its items. A bad
									// status sets loadFailed, shows a toast and refreshes the
									// adapters so the list redraws in its failed state.
									loadFailed = false;
									appendContent(result);
								} else {
									loadFailed = true;
									ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
									refreshAdapters();
								}
							}
						}

						@Override
						public void onFailure(ProviderResult error) {
							loading = false;
							if(!isViewDestroyed()) {
								loadFailed = true;
								ToastUtils.showToast(attachedActivity, R.string.net_error, R.drawable.ic_toast_sad);
								refreshAdapters();
							}
						}
					});
		}
	}
	
	@Override
	protected void openItem(ContentItem item) {
		Intent intent = new Intent();
		Class<?> newActivity = null;
		ContentTargetView targetView = item.getTargetView();
		String param = targetView.getId();
		String type = targetView.getType();
		// A missing type returns here, before any Intent extras are set.
		if(type == null) return;
		// Types match case-insensitively, so "News" and "NEWS" both open the news screen.
		if (type.equalsIgnoreCase("news")) {
			newActivity = SummaryNewsActivity1.class;
		} else if (type.equalsIgnoreCase("photo")) {
			newActivity = SummaryImageActivity.class;
		} else if (type.equalsIgnoreCase("player")) {
			newActivity = SummaryVideoActivity_new.class;
		} else if (type.equalsIgnoreCase("commodity")) {
			//商品新闻
			newActivity = SummaryCommodityActivity.class;
		} 
		//请求参数
		if (newActivity != null) {
			// Types not matched above leave newActivity null and open nothing. News and photo screens read the id under intent_key_param_id.
			intent.putExtra("INTENT_KEY_PARAM", param);
			// The same id is stored under two keys, next to the menu id, so a detail screen finds
			// it under whichever key it reads.
			intent.putExtra("intent_key_param_id", param);
			intent.putExtra("INTENT_KEY_MENU_ID", targetView.getMenuId());
			intent.setClass(getActivity(), newActivity);
			getActivity().startActivity(intent);
		}
	}

}
