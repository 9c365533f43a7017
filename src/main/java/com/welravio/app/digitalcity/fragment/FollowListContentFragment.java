/*
 * Shows a paged list of follow items for the category target passed in the fragment arguments, and
 * lets the signed-in user delete their own items or report one. loadData asks the FollowCache
 * singleton for page 0, and showFollow rebuilds the list and adapter from it. loadMore requests
 * the next page through the callback from initHeaderView, which appends items, while isLoading and
 * the currentPage/totalPage pair decide whether another page is fetched. Delete and report go
 * through the inherited presenter with the user id stored in preferences, and loadingDialog is
 * shown while each call runs. onDetach cancels and stops the request queue that onCreate builds.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.FollowAdapter;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.base.BaseListContentFragment;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.cache.BaseCache;
import com.welravio.app.digitalcity.cache.FollowCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.listener.FollowActionListener;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemText;
import com.welravio.app.digitalcity.ui.FollowItemView2;
import com.welravio.app.digitalcity.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowListContentFragment extends BaseListContentFragment<FollowItem>
		implements FollowActionListener {

	protected RequestQueue requestQueue;

	/**
	 * Backing list handed to the adapter: each first-page result replaces it, appendFollows grows
	 * it and deleteFollow shrinks it, and adapter positions index straight into it.
	 */
	protected List<FollowItem> followItems;
	protected GroupListAdapter<FollowItem> adapter;
	/**
	 * Item view type passed to FollowAdapter; showItems sets it to FollowItemView2 and then calls
	 * initFooterView, so a subclass can change the choice there.
	 */
	protected Class<? extends BaseViewGroup<FollowItem>> itemViewClass;

	protected String menuId;
	
	private String targetId;
	private Dialog loadingDialog;
	/**
	 * Page indices as reported by the server; both start at -1, so hasMore is false before any
	 * page is shown (0 < -1 fails).
	 */
	protected int currentPage = -1;
	protected int totalPage = -1;

	protected CategoryTargetView target = null;

	/**
	 * Guards loadMore against overlapping page requests; it is cleared only in the callback from
	 * initHeaderView, even after the view is destroyed, so only a callback that never arrives leaves
	 * paging blocked.
	 */
	protected boolean isLoading = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		// When a bundle is present it must carry the serialized target under INTENT_KEY_PARAM,
		// because the target's id is read at once; targetId is later sent with each delete.
		if (bundle != null) {
			target = (CategoryTargetView) bundle.getSerializable("INTENT_KEY_PARAM");
			menuId = bundle.getString("INTENT_KEY_MENU_ID");
			targetId = target.getId();
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		loadingDialog = DialogUtils.createCompactProgressDialog(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (target != null) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (target != null) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (target != null) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (target != null) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels every queued request so no callback reaches a detached fragment, then stops the
		// queue; the fields are nulled after this, so the queue built in onCreate is not reused.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		followItems = null;
		menuId = null;
		target = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void loadData(boolean storageAvailable) {
		if (target != null) {
			// Requests page 0 from the cache and passes storageAvailable through; status 1 is set
			// only while nothing is shown yet, so a reload over an existing list keeps that list
			// in place.
			initLoadingView().load(requestQueue, new ResponseCallback<Follow>() {
				@Override
				public void onStart() {
					if (followItems == null || followItems.size() == 0) {
						setLoadingStatus(1);
					}
				}

				@Override
				public void onResult(RequestResult result, Follow response) {
					// Results that arrive after the view is gone are dropped; a failure sets
					// status 3 without clearing the current items.
					if (!isViewDestroyed()) {
						stopRefresh();
						if (result.isSuccess()) {
							setLoadingStatus(0);
							showFollow(response);
						} else {
							setLoadingStatus(3);
						}
					}
				}
			}, target, 0, storageAvailable);
		}
	}

	/**
	 * Despite its name, returns the FollowCache singleton that both loadData and loadMore load
	 * through.
	 */
	public BaseCache<Follow> initLoadingView() {
		return FollowCache.getInstance();
	}

	/**
	 * Stores the page counters and rebuilds the list from this page; a null response or null
	 * content sets status 2 and leaves the counters unchanged.
	 */
	public void showFollow(Follow result) {
		if (result != null) {
			if (result.getContent() != null) {
				totalPage = result.getTotalPage();
				currentPage = result.getCurrentPage();
				setShowHeader(false);
				showItems(result.getContent().getItems());
			} else {
				setLoadingStatus(2);
			}
		} else {
			setLoadingStatus(2);
		}
	}

	/**
	 * Creates a fresh list rather than appending, so each call discards earlier pages; an empty
	 * page sets status 2 and keeps the old adapter.
	 */
	protected void showItems(FollowItem[] items) {
		if (items == null || items.length == 0) {
			setLoadingStatus(2);
		} else {
			itemViewClass = FollowItemView2.class;
			followItems = new ArrayList<FollowItem>();
			followItems.addAll(Arrays.asList(items));
			// Must run after the default view class is set and before the adapter is built, so an
			// override of initFooterView takes effect.
			initFooterView();
			adapter = new FollowAdapter(getActivity(),itemViewClass, followItems,this);
			setListAdapter(adapter);
		}
	}

	public void initFooterView() {

	}

	@Override
	public void loadMore() {
		if (!isLoading) {
			isLoading = true;
			initLoadingView().load(requestQueue, initHeaderView(), target, currentPage + 1);
		}
	}

	/**
	 * Despite its name, returns the callback used for appended pages; the subclass reuses it, so
	 * paging behaves the same there.
	 */
	public ResponseCallback<Follow> initHeaderView() {
		return new ResponseCallback<Follow>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onResult(RequestResult result, Follow response) {
				isLoading = false;
				if (!isViewDestroyed()) {
					if (result.isSuccess()) {
						appendFollows(response);
					} else {
						ToastUtils.showToast(attachedActivity, R.string.net_error,R.drawable.ic_toast_sad);
					}
				}
			}
		};
	}

	private void appendFollows(Follow asks) {

		// The counters are updated even when content is null, so hasMore follows the page the
		// server reports even if no items came back.
		totalPage = asks.getTotalPage();
		currentPage = asks.getCurrentPage();

		if (asks.getContent() != null) {
			followItems.addAll(Arrays.asList(asks.getContent().getItems()));
			refreshAdapters();
		}

	}

	@Override
	public boolean hasMore() {
		// Example: with currentPage 1 and totalPage 3, 2 < 3 holds and one more page remains;
		// after page 2 arrives, 3 < 3 is false.
		return currentPage + 1 < totalPage;
	}

	@Override
	public boolean onItemLongClick2(int position) {
		String userId = PreferenceUtils.getInstance(
				getActivity()).getString(
				"preference_user_id");

		if (TextUtils.isEmpty(userId)) {
			return false;
		} else {

			User user = followItems.get(position).getUser();
			if (user != null) {
				String id = user.getuid();
				if (!TextUtils.isEmpty(id)) {
					if (id.equals(userId)) {
						showDeleteConfirm(position);
					}
				}
			} else {
				return false;
			}

			return true;
		}
	}

	public List<FollowItem> initListView() {
		// Returns the backing list itself, the same reference the adapter holds.
		return followItems;
	}

	protected void showDeleteConfirm(final int position) {

		// The position is captured now, so the confirm button deletes whatever item sits at that
		// index when it is pressed.
		Dialog dialog= DialogUtils.createConfirmDialog(getActivity(), R.string.notice, R.string.notice_config_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {
				deleteFollow(position);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
								int which) {

			}
		});

		dialog.show();
	}

	private CommonDialog menuDialog;


	private void deleteFollow(final int position){
		String userId =PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
		// Sends the menu id from reloadView, the id of the item at this position, the target id
		// and the stored user id; on a success status the item is removed locally without a
		// reload.
		presenter.submitAuthRequestExt(reloadView(), getItemId(position, followItems), targetId, userId, new ApiCallback<BaseBean>() {
			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(BaseBean response) {
				loadingDialog.dismiss();
				if (!isViewDestroyed()) {
					if (response!=null&&response.getStatus().equals("success")) {
						ToastUtils.showToast(attachedActivity, R.string.delete_success,R.drawable.ic_toast_happy);
						followItems.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						if (response!=null){
							ToastUtils.showToast(getActivity(), response.getMessage(),R.drawable.ic_toast_sad);
							// A message equal to this fixed string also opens LoginActivity after
							// the toast.
							if ("Token已过期，请重新登录！".equals(response.getMessage())){
								startActivity(new Intent(getActivity(), LoginActivity.class));
							}

						}
					}
				}
			}

			@Override
			public void onFailure(ProviderResult error) {
				// A network failure leaves the list untouched.
				ToastUtils.showToast(attachedActivity, R.string.delete_faliure,R.drawable.ic_toast_sad);
				loadingDialog.dismiss();
			}
		});
	}

	public String getItemId(int position,List<FollowItem> followItems){
		// Reads from the list passed in, which deleteFollow supplies as followItems.
		return followItems.get(position).getId();
	}

	public String reloadView(){
		// Returns the target's menu id, which deleteFollow sends as its first argument.
		return target.getMenuId();
	}



	@Override
	public void onFollowAction(final String followId, final int action) {
        if(DialogUtils.checkLogin(getActivity())){
			// The dialog is built at each call, so it reports the comment that was tapped.
			buildReportDialog(followId);
			menuDialog.show();
		}

	}

	private void buildReportDialog(final String followId) {
		// Lists AppGlobals.reportReasons in order, so a tapped position indexes that same array in
		// submitReport.
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		ArrayList<String> items=new ArrayList<String>();
		items.addAll(Arrays.asList(AppGlobals.reportReasons));
		GroupListAdapter<String> adapter = new GroupListAdapter<String>(
				getActivity(), ContentItemText.class, items);

		builder.setTitle(R.string.pelease_select)
				.setAdapter(adapter)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						menuDialog.dismiss();
						submitReport(followId, position);
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// Kept in the field so the item listener can dismiss it before the report is sent, and so
		// onFollowAction can show it.
		menuDialog = builder.create();
	}

	private void submitReport(final String followId, final int position) {
		// Sends menuId, the follow id, the stored user id and the chosen reason text; the outcome
		// only shows a toast and never changes the list.
		String userId =PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
		String contetString =	AppGlobals.reportReasons[position];
		presenter.submitBase(menuId, followId, userId, contetString,new ApiCallback<BaseBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(BaseBean response) {
				loadingDialog.dismiss();
				if (!isViewDestroyed()) {
					if (response != null && response.getStatus().equals("success")) {
						ToastUtils.showToast(attachedActivity, R.string.report_success, R.drawable.ic_toast_happy);
					} else {
						if (response != null) {
							ToastUtils.showToast(getActivity(), response.getMessage(), R.drawable.ic_toast_sad);
						}
					}
				}
			}

			@Override
			public void onFailure(ProviderResult error) {
				loadingDialog.dismiss();
				ToastUtils.showToast(getActivity(), R.string.operater_error_check_net,R.drawable.ic_toast_sad);

			}

		});
	}
}
