/*
 * Shows one summary item together with its hot follows, favorite, comment and share actions, and
 * leaves the body view to the subclass. onCreate reads the summary and menu ids from the intent,
 * restores the current user's liked flag, creates its own request queue, builds the shared views
 * with createContentView, then loads the item through SummaryCache. showSummary stores the
 * summary, title and hot-follow list that share, comment, favorite and delete use later. Each
 * action posts a request body to the same configured URL through JsonLoader and updates the list,
 * the follow count and the liked preference from the returned Summary. Many callbacks return early
 * once the activity is destroyed, because onDestroy stops the queue and nulls most view fields.
 */
package com.welravio.app.digitalcity.base;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.cache.SummaryCache;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.FollowItemView2;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.MyFixedListView;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSummaryActivity_new extends BaseConfigActivity implements View.OnClickListener {

	protected LoadingView loadingView;
	protected String summaryId;
	protected String menuId;
	/**
	 * Replaces summaryId in favorite and comment requests only when AppGlobals.notificationId is 3
	 * and this is non-null; nothing here assigns it.
	 */
	protected String alternateId;

	private ScrollView scrollView;
	private ViewGroup contentView;

	private List<FollowItem> hotFollows;
	private GroupListAdapter<FollowItem> hotFollowAdapter;
	private MyFixedListView hotFollowListView;
	private LinearLayout hotFollowLayout;
	private TextView moreCommentView;
	private LinearLayout followIncludeLayout;

	private LinearLayout favoriteLayout, commentLayout, shareLayout;

	private Summary summary;

	private ActionBar actionBar;
	private String title;

	protected Dialog loadingDialog;

	protected RequestQueue requestQueue;

	private CommentReplyDialog commentDialog;

	/**
	 * Read from the preference key user id + summary id + "_like" and set only after the server
	 * confirms a favorite request.
	 */
	private boolean isLiked = false;

	/**
	 * Fallback used below API 19, where Activity.isDestroyed() is unavailable; onDestroy sets it
	 * before anything else.
	 */
	protected boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.summary_base_new_activity);
		summaryId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		menuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		PreferenceUtils.getInstance(this).putBoolean(summaryId, true);

		String user_id = PreferenceUtils.getInstance(this).getString(
				"preference_user_id");
		// With user id "42" and summary id "s7" this reads key "42s7_like", the same key
		// setFavorite writes.
		isLiked = PreferenceUtils.getInstance(this).getBooleanWithDefault(
				user_id + summaryId + "_like", false);
		// Each screen has its own queue, which onDestroy cancels, stops and releases.
		requestQueue = Volley.newRequestQueue(this);
		initViews();
		loadSummary();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.id_summary_scrollView);
		loadingView = (LoadingView) findViewById(R.id.id_summary_loading_view);
		loadingView.bringToFront();
		loadingDialog = DialogUtils.createCompactProgressDialog(this);

		contentView = (ViewGroup) findViewById(R.id.id_summary_content_view);
		hotFollowListView = (MyFixedListView) findViewById(R.id.id_summary_hotfollow_listview);
		hotFollowLayout = (LinearLayout) findViewById(R.id.id_summary_hotfollow_layout);

		moreCommentView = (TextView) findViewById(R.id.id_summary_more_comment_tv);
		moreCommentView.setOnClickListener(this);
		commentLayout = (LinearLayout) findViewById(R.id.summary_send_commend);
		favoriteLayout = (LinearLayout) findViewById(R.id.summary_send_favorite);
		shareLayout = (LinearLayout) findViewById(R.id.summary_send_share);

		commentLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		followIncludeLayout = (LinearLayout) findViewById(R.id.id_summary_send_follow_include);

		// 创建子类自定义的视图
		createContentView(LayoutInflater.from(this), contentView);

	}

	/**
	 * 创建子类自定义视图
	 * 
	 * @param inflater
	 *            LayoutInflater 可用于子类自定义视图时，inflate xml布局
	 * @param contentViewGroup
	 *            ContentView 子类自定义视图的父容器
	 * @return 返回子类自定义的视图
	 * */
	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup contentViewGroup);

	protected void loadSummary() {
		ContentTargetView params = new ContentTargetView();
		params.setId(summaryId);
		params.setMenuId(menuId);
		params.setHandleFlag("1");
		SummaryCache.getInstance().load(requestQueue,
				new ResponseCallback<Summary>() {

					@Override
					public void onStart() {
						// 加载中
						loadingView.setStatus(1);
					}

					@Override
					public void onResult(RequestResult result, Summary summary) {
						// Views may already be nulled by onDestroy, so a late result is dropped;
						// API 19+ uses the platform check and older versions use the flag.
						if (Build.VERSION.SDK_INT >= 19 ? isDestroyed()
								: destroyed)
							return;

						if (result.isSuccess()) {
							showSummary(summary);
						} else {
							// 加载失败
							loadingView.setStatus(3);
						}
					}
				}, params);

	}

	public void showSummary(Summary summary) {
		this.summary = summary;

		// The favorite button is hidden for these three menus, and below for any content whose
		// type is "activity" in any letter case.
		if (this.menuId.equals("recruit") || this.menuId.equals("secondhand")
				|| this.menuId.equals("activity")) {
			this.favoriteLayout.setVisibility(View.GONE);
		}
		if (summary.getContent().getType() != null
				&& summary.getContent().getType().equalsIgnoreCase("activity")) {
			this.favoriteLayout.setVisibility(View.GONE);
		}

		// 设置点赞状态
		if (isLiked
				&& PreferenceUtils.getInstance(this).getBoolean(
						"preference_key_is_login")) {
			favoriteLayout.setSelected(true);
		}
		Summary.ContentData contentDatas = summary.getContent();
		if (contentDatas != null) {
			title = contentDatas.getTitle();
			if (contentDatas.getHotFollows() != null
					&& contentDatas.getHotFollows().length > 0) {
				showHotFollows(contentDatas.getHotFollows());
			}
			if (followButton != null) {
				followButton.setText(contentDatas.getFollowCount() + " 跟贴");
				followButton.setVisibility(View.VISIBLE);
			}
			// Five or fewer follows means the hot list already holds them all, so the "more" link
			// is blanked and disabled; sendComment re-enables it once a sixth arrives.
			if (contentDatas.getFollowCount() <= 5) {
				moreCommentView.setClickable(false);
				moreCommentView.setText("");
			}
		}

	}

	private void showHotFollows(FollowItem[] followItems) {
		hotFollowLayout.setVisibility(View.VISIBLE);
		// The array is copied into a growable list because sendComment inserts and removes entries
		// and deleteFollow clears and refills it, which a list from Arrays.asList cannot do.
		hotFollows = new ArrayList<FollowItem>();
		hotFollows.addAll(Arrays.asList(followItems));

		hotFollowAdapter = new GroupListAdapter<FollowItem>(this,
				FollowItemView2.class, hotFollows);
		hotFollowListView.setAdapter(hotFollowAdapter);
		hotFollowListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						String user_id = PreferenceUtils.getInstance(BaseSummaryActivity_new.this)
								.getString("preference_user_id");
						// The long press is ignored when no one is logged in or the item has no
						// user. Otherwise it is consumed, but only the poster's own item opens the
						// delete confirmation.
						if (TextUtils.isEmpty(user_id)) {
							return false;
						}
						User user = hotFollows.get(position).getUser();
						if (user == null) {
							return false;
						}

						String follow_user_id = user.getuid();
						if (!TextUtils.isEmpty(follow_user_id)
								&& follow_user_id.equals(user_id)) {
							confirmDeleteFollow(position);
						}
						return true;
					}

				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_summary_more_comment_tv:
			// 更多评论
			openFollowList();
			break;
		case R.id.tv_custom_actionbar_right_follow:
			// 更多评论
			openFollowList();
			break;
		case R.id.summary_send_favorite:
			// Only the like direction is sent from here, so tapping an already liked item does
			// nothing and no unlike request is made.
			if (!isLiked) {
				setFavorite(!isLiked);
			}
			break;
		case R.id.summary_send_commend:
			showCommentDialog();
			break;
		case R.id.summary_send_share:
			share();
			break;
		}
	}

	protected boolean checkLogin() {
		if (!PreferenceUtils.getInstance(this).getBoolean(
				"preference_key_is_login")) {
			// Opens login with request code 2 and returns false so the caller gives up; the action
			// is not repeated after login.
			startActivityForResult(new Intent(BaseSummaryActivity_new.this,
					LoginActivity.class), 2);
			return false;
		}
		return true;
	}

	private void showCommentDialog() {
		if (!checkLogin())
			return;
		// Built once on first use and reused; its reply listener hands the typed text to
		// sendComment.
		if (null == commentDialog) {
			commentDialog = new CommentReplyDialog(this);
			commentDialog.setOnReplyListener(new CommentReplyDialog.OnReplyListener() {
				@Override
				public void onReply(String textContent) {
					sendComment(textContent);
				}

			});
		}

		commentDialog.show();

	}

	/**
	 * 分享当前页面
	 * */
	public void share() {
		String imageUrl = null;
		if (summary == null)
			return;
		// Share image: the first image URL, else a non-empty thumbnail URL, else null.
		String[] imgUrls = summary.getContent().getImageUrls();
		if (imgUrls != null && imgUrls.length > 0) {
			imageUrl = imgUrls[0];
		} else if (summary.getContent().getThumbUrl() != null
				&& summary.getContent().getThumbUrl().length() > 0) {
			imageUrl = summary.getContent().getThumbUrl();
		}
		LogUtils.logDebug("mTiltle:" + title + ",mMenuId:" + menuId + ",summaryId:"
				+ summaryId + ",imageUrl:" + imageUrl + ",content:"
				+ summary.getContent().getDescription());
		ShareHelper.getInstance().shareWebPage(this, title, menuId, summaryId,
				imageUrl, summary.getContent().getDescription());
	}

	private void openFollowList() {
		Intent intent = new Intent(BaseSummaryActivity_new.this,
				SummaryFollowActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", summaryId);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ShareHelper.getInstance().resetShare();
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy() so callbacks that check the flag already see this activity
		// as gone.
		destroyed = true;
		super.onDestroy();
		scrollView = null;
		actionBar = null;
		// The filter accepts every request, so all pending loads are cancelled before the queue's
		// workers stop.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
		loadingView = null;
		summaryId = null;
		menuId = null;
		summary = null;
		hotFollows = null;
		hotFollowAdapter = null;
		hotFollowListView = null;
		hotFollowLayout = null;
		moreCommentView = null;
		favoriteLayout = null;
		commentLayout = null;
		shareLayout = null;
		loadingDialog = null;
	}

	/**
	 * The parameter shadows the field; the field and the stored flag change only after the server
	 * reports success.
	 */
	private void setFavorite(final boolean isLiked) {
		if (!checkLogin())
			return;
		final String user_id = PreferenceUtils.getInstance(this).getString(
				"preference_user_id");

		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		String requestBody = null;
		if (AppGlobals.notificationId == 3
				&& alternateId != null) {
			requestBody = RequestBuilder.buildFavoriteParams(menuId,
					alternateId, user_id, isLiked);
		} else {
			requestBody = RequestBuilder.buildFavoriteParams(menuId, summaryId,
					user_id, isLiked);
		}
		JsonLoader<Summary> jsonLoader = new JsonLoader<Summary>();
		jsonLoader.setCallback(new ResultCallback<Summary>() {

			@Override
			public void onStart() {
				loadingDialog.show();

			}

			@Override
			public void onFailure(ProviderResult result) {
				if (isActivityDestroyed())
					return;

				loadingDialog.dismiss();
				// Only a status of "failure" shows the network toast; other failure statuses only
				// dismiss the dialog.
				if (result.getStatus().equals("failure")) {
					ToastUtils.showToast(BaseSummaryActivity_new.this,
							R.string.operater_error_check_net,
							R.drawable.ic_toast_sad);
				}

			}

			@Override
			public void onSuccess(Summary content) {
				if (Build.VERSION.SDK_INT >= 19 ? isDestroyed() : destroyed)
					return;

				if (content == null) {
					return;
				}

				if ("success".equals(content.getStatus())) {
					if (isLiked) {
						favoriteLayout.setSelected(true);
						BaseSummaryActivity_new.this.isLiked = true;

						// Saved under the key onCreate reads, so a later visit by the same user
						// restores the liked state.
						PreferenceUtils
								.getInstance(BaseSummaryActivity_new.this)
								.putBoolean(
										user_id + summaryId + "_like", true);
						ToastUtils.showToast(BaseSummaryActivity_new.this,
								R.string.favorite_tip, R.drawable.ic_toast_happy);
					} else {
						favoriteLayout.setSelected(isLiked);
						BaseSummaryActivity_new.this.isLiked = false;
						PreferenceUtils
								.getInstance(BaseSummaryActivity_new.this)
								.putBoolean(
										user_id + summaryId + "_like", false);
					}
				} else {
					ToastUtils.showToast(BaseSummaryActivity_new.this,
							content.getMessage(), R.drawable.ic_toast_sad);
				}

			}
		});
		jsonLoader.load(requestQueue, url, requestBody, Summary.class);
	}

	/**
	 * 发表评论
	 * */

	private void sendComment(String content) {
		final PreferenceUtils pref = PreferenceUtils
				.getInstance(BaseSummaryActivity_new.this);
		// TextUtils.isEmpty covers both null and "", so no request is sent for blank input.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(BaseSummaryActivity_new.this,
					R.string.comment_content_is_null, R.drawable.ic_toast_happy);
			return;
		}
		String user_id = pref.getString("preference_user_id");
		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");

		String requestBody = null;
		if (AppGlobals.notificationId == 3
				&& alternateId != null) {
			requestBody = RequestBuilder.buildFollowSendParams(menuId,
					alternateId, user_id, content, null);
		} else {
			requestBody = RequestBuilder.buildFollowSendParams(menuId,
					summaryId, user_id, content, null);
		}

		JsonLoader<Summary> jsonLoader = new JsonLoader<Summary>();
		jsonLoader.setCallback(new ResultCallback<Summary>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult result) {
				loadingDialog.dismiss();
				if (result.getStatus().equals("failure")) {
					ToastUtils.showToast(BaseSummaryActivity_new.this,
							R.string.operater_error_check_net,
							R.drawable.ic_toast_sad);
				}
			}

			@Override
			public void onSuccess(Summary content) {
				if (null != content.getContent()) {

					String followButtonText = content.getContent()
							.getFollowCount() + " 跟贴";
					// A null list means showHotFollows never ran because the item had no hot
					// follows, so the returned array builds the list; otherwise the reply's first
					// hot follow is inserted at the top.
					if (hotFollows == null) {
						showHotFollows(content.getContent().getHotFollows());
					} else {
						hotFollows.add(0, content.getContent().getHotFollows()[0]);

						// Keeps at most five entries: five existing plus the new one gives 6, so
						// index 5 (the last) is removed and the "more" link turns on.
						int followCount = hotFollows.size();
						if (followCount > 5) {
							hotFollows.remove(--followCount);
							moreCommentView.setClickable(true);
							moreCommentView.setText("更多评论  >>");
						}
						hotFollowAdapter.notifyDataSetChanged();
					}

					// Posted to run after the current message, which gives the list a chance to
					// lay out before scrolling to the bottom.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});

					if ("success".equals(content.getStatus())) {
						ToastUtils.showToast(BaseSummaryActivity_new.this,
								R.string.comment_success_with_tip,
								R.drawable.ic_toast_happy);
						followButton.setText(followButtonText);

					} else {
						ToastUtils.showToast(BaseSummaryActivity_new.this,
								content.getMessage(), R.drawable.ic_toast_sad);
					}
				}

			}
		});
		jsonLoader.load(requestQueue, url, requestBody, Summary.class);
		// The keyboard is hidden as soon as the request is queued, without waiting for the reply.
		DialogUtils.hideKeyboard(BaseSummaryActivity_new.this);
	}

	private void confirmDeleteFollow(final int position) {
		Dialog dialog = DialogUtils.createConfirmDialog(
				BaseSummaryActivity_new.this, R.string.notice,
				R.string.notice_config_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFollow(position);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	private void deleteFollow(int position) {
		JsonLoader<Summary> jsonLoader = new JsonLoader<Summary>();
		jsonLoader.setCallback(new ResultCallback<Summary>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFailure(ProviderResult result) {
				if (Build.VERSION.SDK_INT >= 19 ? isDestroyed() : destroyed)
					return;

				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(Summary content) {
				if (Build.VERSION.SDK_INT >= 19 ? isDestroyed() : destroyed)
					return;

				if (content.getStatus().equals("success")) {
					ToastUtils.showToast(BaseSummaryActivity_new.this,
							R.string.delete_success, R.drawable.ic_toast_happy);
					if (followButton != null) {
						followButton.setText(content.getContent()
								.getFollowCount() + " 跟贴");
					}
					// The list is replaced by the server's current hot follows rather than
					// dropping one row, so it matches the server even if other follows changed.
					hotFollows.clear();
					hotFollows.addAll(Arrays.asList(content.getContent()
							.getHotFollows()));
					hotFollowAdapter.notifyDataSetChanged();
					if (hotFollows.size() == 0) {
						hotFollowLayout.setVisibility(View.GONE);
					}
					if (content.getContent().getFollowCount() <= 5) {
						moreCommentView.setClickable(false);
						moreCommentView.setText("");
					}
				} else {
					ToastUtils.showToast(BaseSummaryActivity_new.this,
							R.string.delete_faliure, R.drawable.ic_toast_sad);
				}

			}
		});
		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		// The follow id is read from the list as it stands when the confirmed dialog triggers this
		// call.
		String body = RequestBuilder.buildDeleteFollowParams(menuId,
				hotFollows.get(position).getId(), summaryId, null);

		jsonLoader.load(requestQueue, url, body, Summary.class);
	}

}
