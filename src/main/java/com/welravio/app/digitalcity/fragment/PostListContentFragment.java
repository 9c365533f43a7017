/*
 * Shows a list of posts and handles each action that its item views report through
 * PostActionListener: confirmed deletion, reporting with a picked reason, sharing a web page,
 * liking, commenting or replying, and opening the comment page. Network actions go through the
 * inherited presenter. Each callback shows the shared loading dialog on start and skips its work
 * once isViewDestroyed() is true. On success it edits the ContentItem at the tapped position in
 * initListView() and then calls refreshAdapters(). A reply tap stores its target in fields, which
 * the comment dialog or the delete/copy menu reads later, and while the fragment is started a
 * repeating post on the replay button keeps refreshing the adapters.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.adapter.GroupListAdapter;
import com.welravio.app.digitalcity.adapter.PostAdapter;
import com.welravio.app.digitalcity.api.ApiRequests;
import com.welravio.app.digitalcity.bean.BaseBean;
import com.welravio.app.digitalcity.bean.DownLoadItem;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.listener.PostActionListener;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.ui.ContentItemPostView;
import com.welravio.app.digitalcity.ui.ContentItemPostView2;
import com.welravio.app.digitalcity.ui.ContentItemText;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.util.LogUtils;
import com.welravio.app.digitalcity.util.MomentDownloadManager;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;
import com.welravio.app.digitalcity.widget.dialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PostListContentFragment extends ListContentFragment implements PostActionListener {

	/**
	 * Report-reason picker, built anew by buildReportDialog on every report tap and dismissed as
	 * soon as a reason is picked.
	 */
	private CommonDialog pickerDialog;

	/**
	 * Menu shown for a tap on one's own reply; the tapped row index is passed straight to
	 * onMenuClicked.
	 */
	private AlertDialog menuDialog;

	/**
	 * One progress dialog shared by every request: each callback shows it in onStart and dismisses
	 * it on its result, and onDestroyView dismisses and nulls it.
	 */
	private Dialog loadingDialog;

	/**
	 * Row order matters: onMenuClicked treats index 0 as delete and index 1 as copy.
	 */
	private String[] menuItems = new String[] { "删除", "复制" };
	/**
	 * Created on first use by showCommentDialog and reused for every later reply.
	 */
	private CommentReplyDialog commentDialog;

	/**
	 * The pending reply target is kept in fields because the comment dialog and the menu answer
	 * after onPostAuthorFollow returns; submitComment sends nothing while targetId is empty.
	 */
	private String targetId;

	private User targetUser;

	private boolean isReplyToUser;

	/**
	 * Index of the tapped reply within the post's hot follows; together with position it picks the
	 * reply that the menu deletes or copies.
	 */
	private int hotFollowIndex;

	/**
	 * List index of the post last passed to onPostAuthorFollow; other handlers use their own
	 * position parameters instead.
	 */
	private int position;

	/**
	 * True between onStart and onStop; the refresh loop reschedules itself only while it holds.
	 */
	private boolean isResumed = false;

	private ImageView replayButton;

	/**
	 * Queue for menu deletions sent through ApiRequests; it is created in onCreate, and onDetach
	 * cancels its requests and stops it.
	 */
	protected RequestQueue requestQueue2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestQueue2 = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.content_fragment_postlist, null);
		replayButton = (ImageView) rootView.findViewById(R.id.content_fragment_post_replay_bt);
		// The menu and loading dialogs are rebuilt each time the view is created, because
		// onDestroyView dismisses and nulls them.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(menuItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onMenuClicked(which);
			}
		});

		menuDialog = builder.create();
		menuDialog.setCanceledOnTouchOutside(true);

		loadingDialog = DialogUtils.createCompactProgressDialog(getActivity());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before the loop starts so that its first run can reschedule itself.
		isResumed = true;
		startAutoRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Resets ShareHelper's share state when the fragment stops; clearing isResumed ends the
		// refresh loop after its next run.
		ShareHelper.getInstance().resetShare();
		isResumed = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		loadingDialog.dismiss();
		menuDialog = null;
		loadingDialog = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// The filter accepts every request, so all pending menu deletions are cancelled before the
		// queue stops.
		requestQueue2.cancelAll(r -> true);
		requestQueue2.stop();
		requestQueue2 = null;
		menuDialog = null;
		menuItems = null;
		loadingDialog = null;
		
	}

	// Refreshes the list every second while the fragment is started
	private void startAutoRefresh() {
		// The flag is checked after the refresh, so one last refresh still runs after onStop; for
		// example, onStart at 0 s gives refreshes at 1.5 s, 2.5 s, 3.5 s and so on.
		replayButton.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshAdapters();
				if (isResumed) {
					replayButton.postDelayed(this, 1000);
				}
			}
		}, 1500);
	}

	@Override
	public void showItems(ContentItem[] items) {
		if (items != null && items.length > 0) {
			// The first item's type alone chooses the item view for the whole list; any other
			// type, or an empty one, leaves the current list and adapter as they were.
			String type = items[0].getType();
			Class clazz = null;
			if (!TextUtils.isEmpty(type)) {
				if (type.equals("post")) {
					clazz = ContentItemPostView.class;
				} else if (type.equals("post_2")) {
					clazz = ContentItemPostView2.class;
				}

				if (clazz != null) {
					// A new list replaces the inherited items before the adapter is built.
					this.items = new ArrayList<ContentItem>();
					this.items.addAll(Arrays.asList(items));
					setListAdapter(new PostAdapter(getActivity(), clazz, initListView(), this));
				}
			}
		} else {
			// Null and empty arrays are treated alike: the adapter is left as it is and the
			// loading status becomes 2.
			setLoadingStatus(2);
		}
	}

	@Override
	public void onPostFavorite(final String postId, final int position) {
		// Asks for confirmation and then deletes the post through deletePost; offline taps do
		// nothing, and the negative button only closes the dialog.
		if (ImageUtils.isNetworkAvailable(getActivity())) {
			Dialog dialog = DialogUtils.createConfirmDialog(getActivity(), R.string.notice,
					R.string.notice_config_delete, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletePost(postId, position);
						}
					}, new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog.show();
		}
	}

	/**
	 * 删除动态
	 */
	private void deletePost(final String postId, final int position) {
		PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
		String userId = pu.getString("preference_user_id");
		// Sends the menu id, the post id and the user id stored in preferences.
		presenter.submitAuthBase(menuId, postId, userId, new ApiCallback<BaseBean>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(BaseBean result) {
				// Drops the result once the view is gone; the loading dialog was already
				// dismissed and nulled with the view.
				if (isViewDestroyed()) {
					return;
				}

				// On "success" the item is removed at the position the tap reported; a null result
				// shows nothing but still dismisses the dialog; any other status shows the
				// server's message, and the token-expired message also opens LoginActivity.
				if (result != null && result.getStatus().equals("success")) {
					ToastUtils.showToast(attachedActivity, R.string.delete_success, R.drawable.ic_toast_happy);
					removeItem(position);
				} else if (result != null) {
					ToastUtils.showToast(getActivity(), result.getMessage(), R.drawable.ic_toast_sad);
					if ("Token已过期，请重新登录！".equals(result.getMessage())) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}

				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(ProviderResult e) {
				if (isViewDestroyed()) {
					return;
				}

				loadingDialog.dismiss();
				ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
			}
		});
	}

	@Override
	public void onPostDelete(String postId, int position) {
		if (ImageUtils.isNetworkAvailable(getActivity())) {
			// Builds a new reason picker for this post and shows it, but only when the network is
			// available.
			buildReportDialog(postId);
			pickerDialog.show();
		}
	}

	private void buildReportDialog(final String postId) {
		CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
		ArrayList reasonItems = new ArrayList<>();
		// Rows come from AppGlobals.reportReasons in order, so a tapped row index equals the index
		// that reportPost reads back.
		reasonItems.addAll(Arrays.asList(AppGlobals.reportReasons));

		GroupListAdapter adapter = new GroupListAdapter<>(getActivity(),
				ContentItemText.class, reasonItems);

		builder.setTitle(R.string.pelease_select)
				.setAdapter(adapter)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The picker is closed before reporting so that only the loading dialog
						// stays on screen.
						pickerDialog.dismiss();
						reportPost(postId, position);
					}
				}).setNegativeButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		pickerDialog = builder.create();
	}

	private void reportPost(String postId, int reasonIndex) {
		PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
		String userId = pu.getString("preference_user_id");
		// Sends the reason text itself; for example, a tap on the third row sends
		// reportReasons[2].
		presenter.submitBase(menuId, postId, userId, AppGlobals.reportReasons[reasonIndex],
				new ApiCallback<BaseBean>() {

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onSuccess(BaseBean result) {
						// As in the other callbacks, the dialog is dismissed after the
						// destroyed-view check.
						if (isViewDestroyed()) {
							return;
						}
						loadingDialog.dismiss();

						if (result != null && result.getStatus().equals("success")) {
							ToastUtils.showToast(attachedActivity, R.string.report_success, R.drawable.ic_toast_happy);
						} else if (result != null) {
							ToastUtils.showToast(getActivity(), result.getMessage(), R.drawable.ic_toast_sad);
						}
					}

					@Override
					public void onFailure(ProviderResult e) {
						if (isViewDestroyed()) {
							return;
						}

						loadingDialog.dismiss();
						ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
					}
				});
	}

	@Override
	public void onPostReport(String postId, int position) {
		// Shares the post as a web page, using its first thumbnail as the image or none when it
		// has no thumbnails.
		ContentItem item = initListView().get(position);

		String url = null;
		String[] thumbUrls = item.getThumbUrls();
		if (thumbUrls != null && thumbUrls.length > 0) {
			url = thumbUrls[0];
		}

		// An empty menuId is replaced on the field itself, so later requests from this fragment
		// also use "expose".
		if (menuId == null || menuId.length() == 0) {
			menuId = "expose";
		}

		ShareHelper.getInstance().shareWebPage(getActivity(), getActivity().getString(R.string.share_title), menuId,
				postId, url, null);
	}

	@Override
	public void onPostShare(String postId, int position) {
		if (ImageUtils.isNetworkAvailable(getActivity())) {
			PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
			String userId = pu.getString("preference_user_id");
			// Likes are remembered per user and post under userId + postId + "_like", so user "u7"
			// and post "p42" give "u7p42_like"; a set flag shows the already-liked toast instead
			// of sending a request.
			boolean liked = pu.getBooleanWithDefault(userId + postId + "_like", false);
			if (liked) {
				ToastUtils.showToast(attachedActivity, R.string.likeed, R.drawable.ic_toast_happy);
			} else {
				likePost(position, postId, userId);
			}
		}
	}

	public void likePost(final int position, final String postId, final String userId) {
		presenter.loadSummaryWithAuth(menuId, postId, userId, new ApiCallback<Summary>() {

			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Summary result) {
				if (isViewDestroyed()) {
					return;
				}

				if (result != null && result.getStatus().equals("success")) {
					updateLikeState(result, position);
					// The flag is written only after a successful response, so a like that failed
					// can be tried again.
					PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
					String userId = pu.getString("preference_user_id");
					pu.putBoolean(userId + postId + "_like", true);
				} else if (result != null) {
					ToastUtils.showToast(getActivity(), result.getMessage(), R.drawable.ic_toast_sad);
					if ("Token已过期，请重新登录！".equals(result.getMessage())) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}

				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(ProviderResult e) {
				if (isViewDestroyed()) {
					return;
				}

				loadingDialog.dismiss();
				ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
			}
		});
	}

	@Override
	public void onPostAuthorFollow(String postId, User toUser, boolean isReplyToUser, int position, int hotIndex) {
		if (ImageUtils.isNetworkAvailable(getActivity())) {
			// These are stored before either dialog opens, because the menu and the reply handler
			// read them later.
			this.targetId = postId;
			this.targetUser = toUser;
			this.isReplyToUser = isReplyToUser;
			this.position = position;
			this.hotFollowIndex = hotIndex;

			PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
			String userId = pu.getString("preference_user_id");
			// A tap on one's own comment opens its menu (delete, copy) instead of a reply.
			if (userId.equals(toUser.getuid()) && isReplyToUser) {
				menuDialog.show();
				return;
			}

			showCommentDialog();

			// The reply hint names the user being answered; a plain comment on the post gets an
			// empty hint.
			if (isReplyToUser) {
				commentDialog.setReplyHint("回复 " + toUser.getuName() + ":");
			} else {
				commentDialog.setReplyHint("");
			}
		}
	}

	private void showCommentDialog() {
		// Built only once; its listener calls submitComment, which reads the current target
		// fields, so the reused dialog still answers the latest tap.
		if (commentDialog == null) {
			commentDialog = new CommentReplyDialog(getActivity());
			commentDialog.setOnReplyListener(new CommentReplyDialog.OnReplyListener() {

				@Override
				public void onReply(String content) {
					submitComment(content);
				}
			});
		}
		commentDialog.show();
	}

	public void submitComment(String content) {
		if (TextUtils.isEmpty(targetId)) {
			return;
		}

		// The keyboard is hidden even when the content is empty, in which case nothing is sent.
		DialogUtils.hideKeyboard(getActivity());

		if (!TextUtils.isEmpty(content)) {
			PreferenceUtils pu = PreferenceUtils.getInstance(getActivity());
			String userId = pu.getString("preference_user_id");
			// A top-level comment sends a null reply target.
			String replyToUserId = isReplyToUser ? targetUser.getuid() : null;
			presenter.loadAuthSummary(menuId, targetId, userId, replyToUserId, content, new ApiCallback<Summary>() {

				@Override
				public void onStart() {
					loadingDialog.show();
				}

				@Override
				public void onSuccess(Summary result) {
					if (isViewDestroyed()) {
						return;
					}

					if (result != null && result.getStatus().equals("success")) {
						// Writes the returned follow count and hot follows into the item at the
						// stored position.
						updateFollowState(result, position);
					} else if (result != null) {
						ToastUtils.showToast(getActivity(), result.getMessage(), R.drawable.ic_toast_sad);
						if ("Token已过期，请重新登录！".equals(result.getMessage())) {
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					}

					loadingDialog.dismiss();
				}

				@Override
				public void onFailure(ProviderResult e) {
					if (isViewDestroyed()) {
						return;
					}

					loadingDialog.dismiss();
					ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
				}
			});
		}
	}

	@Override
	public void onPostComment(final String postId, int position, String fromFlag) {
		LogUtils.logDebug("onMoreClicked id=" + postId);

		// Opens the comment page for the post, passing the post id, the menu id and the caller's
		// flag as extras.
		Intent intent = new Intent(getActivity(), SummaryFollowActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", postId);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		intent.putExtra("INTENT_KEY_FROM_FLAG", fromFlag);
		startActivity(intent);
	}

	public boolean initLoadingView() {
		return false;
	}

	/** The host's back key: true when the list used it. */
	public boolean handleBackPressed() {
		return onBackPressed();
	}

	/**
	 * Returns false here, so the host handles back itself unless a subclass overrides this.
	 */
	public boolean onBackPressed() {
		return false;
	}

	private void updateLikeState(Summary summary, int position) {
		// A response without content leaves the item untouched and skips the refresh.
		if (summary.getContent() == null) {
			return;
		}

		ContentItem item = initListView().get(position);
		item.setLikeCount(String.valueOf(summary.getContent().getLikeCount()));
		item.setLikeUser(summary.getContent().getLikeUser());
		refreshAdapters();
	}

	private void updateFollowState(Summary summary, int position) {
		if (summary.getContent() == null) {
			return;
		}

		ContentItem item = initListView().get(position);
		item.setFollowCount(summary.getContent().getFollowCount());
		item.setHotFollows(summary.getContent().getHotFollows());
		refreshAdapters();
	}

	private void removeItem(int position) {
		// Items whose content type is video also lose their downloaded file and its ".info"
		// companion; the download is found by the first video's source URL, its key.
		ContentItem item = initListView().remove(position);
		if (item.getContentType().equalsIgnoreCase("video")) { // 视频要连同文件一起删除
			MomentDownloadManager instance = MomentDownloadManager.getInstance(getActivity());
			DownLoadItem downItem = instance.findByKey(item.getVideos()[0].getSrcUrl());
			if (downItem != null) {
				instance.removeMoment(downItem);

				File file = new File(downItem.getPath());
				if (file.exists()) {
					file.delete();
				}

				file = new File(downItem.getPath() + ".info");
				if (file.exists()) {
					file.delete();
				}
			}
		}

		// Refreshes so that the shortened list is drawn.
		refreshAdapters();
	}

	private void onMenuClicked(int which) {
		switch (which) {
			case 0: // 删除
				// The reply is picked by the stored position and hotFollowIndex; for example,
				// position 3 with hotFollowIndex 1 addresses the second hot follow of the fourth
				// post.
				String summaryId = initListView().get(position).getHotFollows()[hotFollowIndex].getId();
				String id = initListView().get(position).getId();
				// Sends "moments", the reply id and the post id; a success status replaces the
				// item's hot follows and follow count with the server's, and any other outcome
				// shows the delete-failure toast.
				ApiRequests.loadSummary(requestQueue2, new RequestCallback<Summary>() {

					public void onStart() {
						loadingDialog.show();
					};

					public void onResult(RequestResult result, Summary object) {
						if (isViewDestroyed()) {
							return;
						}

						loadingDialog.dismiss();
						if (result.isSuccess()) {
							if (object.getStatus().equals("success")) {
								updateHotFollows(object);
							} else {
								ToastUtils.showToast(attachedActivity, R.string.delete_faliure, R.drawable.ic_toast_sad);
							}
						} else {
							ToastUtils.showToast(attachedActivity, R.string.delete_faliure, R.drawable.ic_toast_sad);
						};
					};
				}, "moments", summaryId, id);
				break;
			case 1:
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
						Context.CLIPBOARD_SERVICE);
				// Copies the reply's text to the clipboard as plain text with no label.
				ClipData clip = ClipData.newPlainText(null,  initListView().get(position).getHotFollows()[hotFollowIndex].getContent());
				clipboard.setPrimaryClip(clip);
				break;
			default:
				break;
		}
	}
	
	private void updateHotFollows(Summary result){
		// Writes the server's hot follows and follow count into the item at the stored position,
		// then redraws.
		ContentItem item =  initListView().get(position);
		item.setHotFollows(result.getContent().getHotFollows());
		item.setFollowCount(result.getContent().getFollowCount());
		refreshAdapters();
	}
}
