/*
 * Shows the logged-in user's favourites for categoryTarget, built on ListContentFragment. loadData
 * requests page 0 with the stored user id and replaces the content, while loadMore requests the
 * page after currentPage and appends it, guarded by the loading flag. Tapping an item opens a
 * detail screen chosen by its target type. A long press asks for confirmation, then deleteItem
 * sends a request for the item at that position and, on success, removes it locally and clears its
 * stored like flag. Several server replies equal to the token-expired message open the login
 * screen.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.WebViewActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.activity.polling.PollingSummaryActivity;
import com.welravio.app.digitalcity.activity.special.SpecialSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodMultiSummaryActivity;
import com.welravio.app.digitalcity.activity.video.VodSingleSummaryActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.UserContentCache;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemFavorite;

/**
 * 
 * 收藏列表，内容类型单独区分
 * 
 */
public class MyFavoritListContentFragment extends ListContentFragment {

	@Override
	public ContentCache initHeaderView() {
		// Favourites use the per-user content cache.
		return UserContentCache.getUserContentInstance();
	}

	@Override
	public void loadData(boolean loadingMore) {
		// Nothing is loaded while no category target is set.
		if (null != categoryTarget) {
			loadFailed = false;
			PreferenceUtils reference = PreferenceUtils.getInstance(MyApplication
					.getInstance());

			String userId = reference
					.getString("preference_user_id");

			// Page 0 is the first page; a success replaces the list through showContent.
			presenter.loadContentByIndex(categoryTarget.getId(), userId,
					categoryTarget.getMenuId(), 0,
					new ApiCallback<Content>() {
						@Override
						public void onStart() {
							// The loading status is shown only when the list is empty, so a
							// refresh over existing items keeps them visible.
							if (items == null || items.size() == 0)
								setLoadingStatus(1);
						}

						@Override
						public void onSuccess(Content t) {
							// Responses that arrive after the view is destroyed are ignored.
							if (!isViewDestroyed()) {
								stopRefresh();
								// A null reply or any status other than "success" gets the same
								// status as a network failure.
								if (null != t && "success".equals(t.getStatus())) {
									setLoadingStatus(0);
									showContent(t);
								} else {
									setLoadingStatus(3);
								}
							}
						}

						@Override
						public void onFailure(ProviderResult result) {
							// Runs without a view check, unlike onSuccess.
							stopRefresh();
							setLoadingStatus(3);
							ToastUtils.showToast(getActivity(),
									result.getMessage(), R.drawable.ic_toast_sad);

							// An exact match of this server message opens the login screen after
							// the toast.
							if ("Token已过期，请重新登录！".equals(result.getMessage())) {
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
							}
						}
					});
		}
	}

	@Override
	public void loadMore() {
		PreferenceUtils reference = PreferenceUtils.getInstance(MyApplication
				.getInstance());
		String userId = reference
				.getString("preference_user_id");
		// The loading flag stops a second page request while one is running; it is cleared when
		// the request completes.
		if (!loading) {
			loading = true;
			// Asks for the page after currentPage with the same user id as loadData.
			presenter.loadContentByIndex(categoryTarget.getId(), userId,
					categoryTarget.getMenuId(), currentPage + 1,
					new ApiCallback<Content>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Content t) {
							// Cleared first in both callbacks, so the guard is released even when
							// the view is gone.
							loading = false;
							if (!isViewDestroyed()) {
								if (null != t && "success".equals(t.getStatus())) {

									loadFailed = false;
									appendContent(t);
								} else {
									// A failed page sets loadFailed and redraws the list through
									// refreshAdapters.
									loadFailed = true;
									ToastUtils.showToast(attachedActivity,
											R.string.net_error,
											R.drawable.ic_toast_sad);

									refreshAdapters();
								}
							}
						}

						@Override
						public void onFailure(ProviderResult result) {
							loading = false;
							if (!isViewDestroyed()) {
								loadFailed = true;
								ToastUtils.showToast(attachedActivity,
										R.string.net_error,
										R.drawable.ic_toast_sad);
								refreshAdapters();
							}
						}
					});
		}
	}

	@Override
	protected void openItem(ContentItem item) {
		Intent intent = new Intent();
		ContentTargetView targetView = item.getTargetView();

		String infoId = targetView.getId();
		String type = targetView.getType();
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				SummaryNewsActivity1.start(getActivity(), infoId,
						categoryTarget.getId());
			} else if (type.equalsIgnoreCase("photo")) {
				SummaryImageActivity.start(getActivity(), infoId,
						categoryTarget.getId());
			} else if (type.equalsIgnoreCase("player")) {
				// Player items open only for contentType "video" or "multiVideo"; other content
				// types open nothing.
				if ("video".equals(item.getContentType())) {// 点播视频
					VodSingleSummaryActivity.start(getActivity(), menuId,
							infoId);
				} else if ("multiVideo".equals(item.getContentType())) {// 多视频
					VodMultiSummaryActivity.start(getActivity(), menuId, infoId);
				}

			} else if (type.equalsIgnoreCase("spotlight")) {
				// Spotlight opens by category id, not by the item id.
				SpecialSummaryActivity.start(getActivity(),
						categoryTarget.getId());
			} else if (type.equalsIgnoreCase("polling")) {
				PollingSummaryActivity.start(getActivity(), infoId, menuId);
			} else if (type.equalsIgnoreCase("web")) {
				// The first thumbnail URL, if any, is used as the share image.
				WebViewActivity.startWithShare(getActivity(),
						item.getThumbUrls() != null && item.getThumbUrls().length > 0 ? item.getThumbUrls()[0] : null,
						item.getTitle(),
						targetView.getLinkUrl(), targetView.getId(), true);
			}

		}

	}

	@Override
	public boolean onItemLongClick2(int position) {
		// Returning true consumes the long press.
		confirmDelete(position);
		return true;
	}

	protected void confirmDelete(final int position) {
		DialogUtils.createConfirmDialog(getActivity(), R.string.notice, R.string.notice_config_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button deletes; cancel does nothing.
				deleteItem(position);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	protected void deleteItem(final int position) {

		PreferenceUtils preference = PreferenceUtils.getInstance(getActivity());
		String userId = preference
				.getString("preference_user_id");

		// The item id is read by position when the request is sent.
		presenter.submitAuthRequest(categoryTarget.getId(),
				initListView().get(position).getId(), userId,
				new ApiCallback<BaseBean>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(BaseBean t) {
						if (!isViewDestroyed()) {
							if (null != t && t.getStatus().equals("success")) {
								ToastUtils.showToast(attachedActivity,
										R.string.delete_success,
										R.drawable.ic_toast_happy);
								// The same position is removed from the local list once the server
								// confirms.
								ContentItem removeItem = initListView().remove(
										position);
								if (removeItem != null) {
									PreferenceUtils preference = PreferenceUtils
											.getInstance(getActivity());
									// Key is user id + target id + "_like", for example "u1" and
									// "42" give "u142_like"; setting it false marks the removed
									// item as not liked.
									String locaLikeKeyss = preference
											.getString("preference_user_id")
											+ removeItem.getTargetView()
													.getId()
											+ "_like";
									preference.putBoolean(
											locaLikeKeyss,
											false);
								}
								refreshAdapters();
							} else if(null != t){
								ToastUtils.showToast(getActivity(), t.getMessage(),R.drawable.ic_toast_sad);
								if("Token已过期，请重新登录！".equals(t.getMessage())){
									startActivity(new Intent(getActivity(), LoginActivity.class));
								}
							}
						}
					}

					@Override
					public void onFailure(ProviderResult result) {
						// Failure shows a toast without checking whether the view still exists.
						ToastUtils.showToast(getActivity(),
								R.string.operater_error_check_net,
								R.drawable.ic_toast_sad);
					}
				});
	}

	@Override
	public Class<? extends BaseViewGroup<ContentItem>> getViewGroupClass(
			String type) {
		// Every favourite row uses the same view class whatever its type.
		return ContentItemFavorite.class;
	}
}
