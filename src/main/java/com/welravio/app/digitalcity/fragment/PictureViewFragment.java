/*
 * Shows one summary as a swipeable picture gallery inside SummaryImageActivity, with a caption, an
 * image counter and a bottom bar for comments, favorites, follows and sharing. onAttach reads the
 * menu id and sets up the Volley queue. onActivityCreated reads the summary id from the host,
 * restores the favorite flag, starts the JSON load and wires the gallery. A successful load passes
 * through showSummary, which stores the summary, fills the header and follow count and hands the
 * image URLs to the adapter. Gallery child removals then refresh the caption and counter for the
 * selected picture, while clicks route to the comment, favorite, follow-list and share actions.
 */
package com.welravio.app.digitalcity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.JsonLoader;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.activity.SummaryFollowActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ShareHelper;
import com.welravio.app.digitalcity.util.DialogUtils;
import com.welravio.app.digitalcity.base.BaseFragment;
import com.welravio.app.digitalcity.base.ResultCallback;
import com.welravio.app.digitalcity.callback.ApiCallback;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.bean.summary.GalleryItems;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.util.ImageUtils;
import com.welravio.app.digitalcity.ui.galleryview.GalleryAdapter;
import com.welravio.app.digitalcity.ui.galleryview.MyImageView;
import com.welravio.app.digitalcity.ui.galleryview.PicGallery;
import com.welravio.app.digitalcity.widget.LoadingView;
import com.welravio.app.digitalcity.widget.dialog.CommentReplyDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PictureViewFragment extends BaseFragment implements View.OnClickListener,
		ViewGroup.OnHierarchyChangeListener, AdapterView.OnItemClickListener {

	private SummaryImageActivity imageActivity;

	private PicGallery gallery;
	private GalleryAdapter adapter;

	private TextView titleView;
	private TextView contentView;
	private TextView countView;
	private TextView followCountView;

	private Activity activity;
	private RelativeLayout contentLayout;
	private RelativeLayout actionBarLayout;

	private RequestQueue requestQueue;

	private List<String> imageUrls = new ArrayList<String>();
	private View rootView;

	private ImageView backButton;

	private int imageCount;
	private int currentIndex;

	private GalleryItems[] galleryItems = null;

	private String menuId;

	private String summaryId;

	private CommentReplyDialog commentDialog;

	private String title;

	private LoadingView loadingView;

	private ImageView actionBarRightIcon;

	private View commentEditView;

	private View commentButton;
	private View followLayout;
	private View shareButton;

	private int commentCount;

	private ImageView favoriteButton;

	private boolean isFavorite = false;

	private Dialog loadingDialog;
	private Summary summary;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		requestQueue = Volley.newRequestQueue(activity);
		// The cast requires the host to be a SummaryImageActivity; any other host throws
		// ClassCastException here.
		imageActivity = (SummaryImageActivity) activity;
		// The arguments bundle must be set before attach, or getArguments() returns null and this
		// line throws.
		menuId = getArguments().getString("INTENT_KEY_MENU_ID");
		loadingDialog = DialogUtils.createCompactProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.summary_image_view, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		summaryId = imageActivity.getParamId();
		String userId = PreferenceUtils.getInstance(getActivity()).getString("preference_user_id");
		// The favorite flag is stored per user and summary, e.g. user "u1" and summary "42" give
		// the key "u142_like"; it is restored here and written again by submitFavorite.
		isFavorite = PreferenceUtils.getInstance(getActivity()).getBooleanWithDefault(
				userId + summaryId + "_like", false);
		// showSummary, reached from this load's callback, calls adapter.setData, and the adapter
		// is only created below, so the response must arrive after this method returns.
		loadData(rootView);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(), new GalleryDoubleTapListener()));
		adapter = new GalleryAdapter(getActivity());
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(this);
		gallery.setOnHierarchyChangeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		gallery = null;
		adapter = null;
		imageActivity = null;
		imageUrls = null;
		// The predicate matches every request, so all pending loads are cancelled and Volley
		// delivers none of their callbacks once the fragment has left its activity.
		requestQueue.cancelAll(r -> true);
		requestQueue.stop();
		requestQueue = null;
	}

	private void initViews(View rootView) {

		gallery = (PicGallery) rootView.findViewById(R.id.pic_summary_gallery);
		gallery.setScreenWidthAndHeight(SummaryImageActivity.screenWidth, SummaryImageActivity.screenHeight);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.pic_summary_image_content);

		contentView = (TextView) rootView.findViewById(R.id.pic_summary_image_txt);
		titleView = (TextView) rootView.findViewById(R.id.pic_summary_image_title);

		countView = (TextView) rootView.findViewById(R.id.pic_summary_image_count);

		commentButton = rootView.findViewById(R.id.tv_comment);
		commentButton.setOnClickListener(this);
		followLayout = rootView.findViewById(R.id.rl_bottom_follow);
		followLayout.setOnClickListener(this);
		shareButton = rootView.findViewById(R.id.iv_share);
		shareButton.setOnClickListener(this);
		favoriteButton = (ImageView) rootView.findViewById(R.id.iv_favorite);
		favoriteButton.setOnClickListener(this);
		followCountView = (TextView) rootView.findViewById(R.id.tv_follow_num);

		actionBarRightIcon = (ImageView) rootView.findViewById(R.id.iv_actionbar_right);

		actionBarLayout = (RelativeLayout) rootView.findViewById(R.id.pic_summary_image_actionbar);
		backButton = (ImageView) rootView.findViewById(R.id.pic_summary_image_back_txt);
		commentEditView = rootView.findViewById(R.id.pic_summary_image_edittext);
		backButton.setOnClickListener(this);
		actionBarRightIcon.setOnClickListener(this);

		loadingView = (LoadingView) rootView.findViewById(R.id.id_summary_loading_view);
		loadingView.setBackgroundColor(Color.BLACK);
		loadingView.bringToFront();
	}

	/**
	 * Loading status values are set by phase: 1 when the request starts, 0 on success, 2 for a
	 * "no_data" failure and 3 for a "net_error" failure; other failure messages leave the status
	 * unchanged.
	 */
	private void loadData(View rootView) {
		JsonLoader<Summary> loader = new JsonLoader<Summary>();
		loader.setCallback(new ResultCallback<Summary>() {

			@Override
			public void onStart() {
				loadingView.setStatus(1);
			}

			@Override
			public void onFailure(ProviderResult result) {
				if (result.getStatus().equals("failure")) {
					if (result.getMessage().equals("no_data")) {
						loadingView.setStatus(2);
					} else if (result.getMessage().equals("net_error")) {
						loadingView.setStatus(3);
					}
				}
			}

			@Override
			public void onSuccess(Summary summary) {
				loadingView.setStatus(0);
				showSummary(summary);
			}
		});

		// The request URL combines the configured "feed.pre.api.url" with the summary id, and the
		// body carries the menu and summary ids.
		String url = RequestBuilder.buildContentUrl(
				ServiceConfig.getInstance().getUrl("feed.pre.api.url"), summaryId);

		String params = RequestBuilder.buildIdSummaryParams(menuId, summaryId, null);

		loader.load(requestQueue, url, params, Summary.class);

	}

	/**
	 * Appends to the given list without clearing it, so each call adds one URL per gallery item in
	 * array order.
	 */
	private void collectImageUrls(GalleryItems[] items, List<String> imageUrls) {
		for (GalleryItems item : items) {
			imageUrls.add(item.getImageUrl());
		}
	}

	private void showSummary(Summary summary) {
		this.summary = summary;
		// The summary is kept even when detached so that share can still read it, but no view is
		// touched in that case.
		if (isDetached()) {
			return;
		}
		Summary.ContentData content = summary.getContent();
		if (content != null) {
			// The favorite button is only marked when the stored flag is set and the user is
			// logged in.
			if (isFavorite && PreferenceUtils.getInstance(imageActivity).getBoolean("preference_key_is_login")) {
				favoriteButton.setSelected(true);
			}
			if (titleView != null) {
				title = content.getTitle();
				titleView.setText(title);
				followCountView.setText(content.getFollowCount() + "");
				// commentCount starts from the same follow count shown above and is raised by one
				// after each successful comment.
				commentCount = content.getFollowCount();
				galleryItems = content.getGalleryItems();
				if (galleryItems != null) {
					imageCount = galleryItems.length;
					collectImageUrls(galleryItems, imageUrls);
					adapter.setData(imageUrls);
				} else {
					// Status 2 is also used when the content or its gallery items are missing, the
					// same value as the "no_data" failure.
					loadingView.setStatus(2);
				}
			}
		} else {
			loadingView.setStatus(2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_summary_image_back_txt:
			imageActivity.finish();
			break;
		case R.id.tv_comment:
			showCommentDialog();
			break;
		case R.id.iv_favorite:
			// Only the step from not favorite to favorite is sent, always with true; clicks on an
			// already favorite summary do nothing.
			if (!isFavorite) {
				submitFavorite(!isFavorite);
			}
			break;
		case R.id.rl_bottom_follow:
		// The bottom follow area and the action bar's right icon both open the same follow list.
		case R.id.iv_actionbar_right:
			openFollowList();
			break;
		case R.id.iv_share:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until a summary has loaded. The image URL is that of the selected gallery
	 * position only when it lies inside the item array; otherwise null is passed to the share
	 * helper.
	 */
	public void share() {
		String img_url = null;
		if (summary == null || summary.getContent() == null) {
			return;
		}
		GalleryItems[] items = summary.getContent().getGalleryItems();
		if (items != null && items.length > 0) {
			int curentIndex = gallery.getSelectedItemPosition();
			if (curentIndex >= 0 && curentIndex < items.length) {
				img_url = items[curentIndex].getImageUrl();
			}
		}
		ShareHelper.getInstance().shareWebPage(imageActivity, title, menuId, summaryId, img_url,
				summary.getContent().getDescription());
	}

	private void openFollowList() {
		Intent intent = new Intent(getActivity(), SummaryFollowActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", summaryId);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		startActivity(intent);
	}

	/**
	 * No dialog opens without a network connection. The dialog is built once and then reused, and
	 * its reply listener sends the typed text to submitComment.
	 */
	private void showCommentDialog() {
		if (!ImageUtils.isNetworkAvailable(getActivity())) {
			return;
		}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on a picture toggle the caption area and the action bar together, so both are
		// always shown or hidden as a pair.
		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
			actionBarLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
			actionBarLayout.setVisibility(View.GONE);
		}
	}

	private class GalleryDoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap on a zoomed-in picture zooms it back to its minimum scale; otherwise it
			// zooms to the maximum. Returning true consumes the gesture.
			View view = gallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView ivContainer = (MyImageView) view;
				if (ivContainer.getScale() > ivContainer.getMiniZoom()) {
					ivContainer.zoomTo(ivContainer.getMiniZoom());
				} else {
					ivContainer.zoomTo(ivContainer.getMaxZoom());
				}
			}
			return true;
		}
	}

	@Override
	public void onChildViewAdded(View parent, View child) {

	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		// Child removal is used as the signal that the selection changed, so the caption and
		// counter follow the selected picture. With the third picture selected out of five,
		// currentIndex is 2 and the counter reads "3/5", the position in one font color and "/5"
		// in another.
		currentIndex = gallery.getSelectedItemPosition();
		final String summary = galleryItems[currentIndex].getDescription();
		contentView.setText(summary);

		String countTxt = "<font color='#F8372a'>" + (currentIndex + 1) + "</font><font color='#999999'>/"
				+ imageCount + "</font>";
		countView.setText(Html.fromHtml(countTxt));
	}

	private void submitFavorite(final boolean favorite) {
		final String userId = PreferenceUtils.getInstance(imageActivity).getString("preference_user_id");
		// The user id is read before the network check; without a connection no request is made
		// and no message is shown.
		if (!ImageUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		presenter.loadSummaryFiltered(menuId, summaryId, userId, favorite, new ApiCallback<Summary>() {
			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Summary res) {
				loadingDialog.dismiss();
				// Only a "success" status marks the summary as favorite, saves the per-user key
				// and selects the button. Any other status shows the server message, and when that
				// message equals the fixed string below, the login screen is opened.
				if ("success".equals(res.getStatus())) {
					isFavorite = true;
					PreferenceUtils.getInstance(getActivity()).putBoolean(userId + summaryId + "_like", true);
					favoriteButton.setSelected(true);
					ToastUtils.showToast(activity, R.string.favorite_tip, R.drawable.ic_toast_happy);
				} else {
					ToastUtils.showToast(getActivity(), res.getMessage(), R.drawable.ic_toast_sad);
					if ("Token\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01".equals(res.getMessage())) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}
			}

			@Override
			public void onFailure(ProviderResult error) {
				loadingDialog.dismiss();
				ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
			}
		});
	}

	/**
	 * Empty text only shows a tip and sends nothing. Otherwise the comment is sent with the menu,
	 * summary and user ids, and on success the shown count rises by one, e.g. from 7 to 8.
	 */
	private void submitComment(final String text) {
		final String userId = PreferenceUtils.getInstance(imageActivity).getString("preference_user_id");
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showToast(activity, R.string.comment_content_is_null, R.drawable.ic_toast_happy);
		} else {
			presenter.loadSummaryWithToken(menuId, summaryId, userId, text, new ApiCallback<Summary>() {
				@Override
				public void onStart() {
					loadingDialog.show();
				}

				@Override
				public void onSuccess(Summary res) {
					loadingDialog.dismiss();
					if ("success".equals(res.getStatus())) {
						commentCount++;
						followCountView.setText("" + commentCount);
						ToastUtils.showToast(getActivity(), R.string.comment_success_with_tip, R.drawable.ic_toast_happy);
					} else {
						ToastUtils.showToast(getActivity(), res.getMessage(), R.drawable.ic_toast_sad);
						if ("Token\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01".equals(res.getMessage())) {
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					}
				}

				@Override
				public void onFailure(ProviderResult error) {
					loadingDialog.dismiss();
					ToastUtils.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
				}
			});
			// The keyboard is hidden right after the request is started, without waiting for its
			// result.
			DialogUtils.hideKeyboard(getActivity());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Share state in the shared helper is reset each time the fragment stops.
		ShareHelper.getInstance().resetShare();
	}
}
