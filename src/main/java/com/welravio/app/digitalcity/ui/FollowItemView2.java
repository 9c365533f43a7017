/*
 * Binds a FollowItem to a reply row with a round avatar loaded by the application's head-image
 * loader, the author name, an optional reply-to name, relative time, reply text, quoted original
 * and a report button. updateView finds the child views and wires the clicks once, on its first
 * call. On every call it then sets each field's text and visibility, so a rebound row drops the
 * earlier content. The report button passes the item's id and this view's Integer tag to the
 * FollowActionListener set through setOnFollowActionListener.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.listener.FollowActionSource;
import com.welravio.app.digitalcity.listener.FollowActionListener;
import com.welravio.app.digitalcity.widget.CircleNetworkImageView;

import java.util.Date;

public class FollowItemView2 extends BaseViewGroup<FollowItem> implements
		FollowActionSource {

	private Holder mHolder;
	/**
	 * Set through FollowActionSource and read only when the report button is tapped.
	 */
	private FollowActionListener mListener;

	@Override
	public void setOnFollowActionListener(FollowActionListener mListener) {
		this.mListener = mListener;
	}

	public FollowItemView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
	}

	public FollowItemView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		MyApplication myApplication = (MyApplication) getContext()
				.getApplicationContext();
		ImageLoader imageLoader = myApplication.getHeadImageLoader();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHead = (CircleNetworkImageView) findViewById(R.id.content_follow_list_image_iv);
			// The default head image is shown while loading and whenever the URL is empty.
			mHolder.ivHead.setDefaultImageResId(R.drawable.icon_user_comment_head);
			mHolder.ivHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mParams.getUser() == null){
						return ;
					}
				}
			});
			mHolder.tvUserName = (TextView) findViewById(R.id.content_follow_list_username_tv);
			mHolder.tvRelay = (TextView) findViewById(R.id.content_follow_list_replay_tv);
			mHolder.tvTovUserName = (TextView) findViewById(R.id.content_follow_list_touser_tv);
			mHolder.tvTime = (TextView) findViewById(R.id.content_follow_list_time);
			mHolder.tvFollowContent = (TextView) findViewById(R.id.content_follow_list_description_tv);
			mHolder.tvOriginal = (TextView) findViewById(R.id.content_follow_list_original_tv);
			mHolder.rbStar = (RatingBar) findViewById(R.id.content_follow_list_ratingBar);
			mHolder.btReport = (TextView) findViewById(R.id.follow_item_post_report);
			mHolder.btReport.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is cast to Integer, so whoever binds the row must set one; mParams
					// is read at click time, which gives the item bound at that moment.
					mListener.onFollowAction(mParams.getId(),
							(Integer) FollowItemView2.this.getTag());
				}
			});
		}
		// A null item leaves every view as it was before.
		if (mParams != null) {
			User user = mParams.getUser();
			if (user != null) {
				String url = user.getuHead();
				if (url != null && !url.equals("")) {
					mHolder.ivHead.setImageUrl(url, imageLoader);
				} else {
					// Passing an empty URL makes NetworkImageView show the default head image, not
					// the image from an earlier binding.
					mHolder.ivHead.setImageUrl("", imageLoader);
				}
				String userName = mParams.getUser().getuName();
				if (userName != null && !"".equals(userName)) {
					mHolder.tvUserName.setVisibility(View.VISIBLE);
					mHolder.tvUserName.setText(userName);
				} else {
					mHolder.tvUserName.setVisibility(View.GONE);
				}
			} else {
				mHolder.ivHead.setImageUrl("", imageLoader);
				mHolder.tvUserName.setVisibility(View.GONE);
			}
			User toUser = mParams.getToUser();
			if (toUser != null) {
				String touName = toUser.getuName();
				// The reply label and the reply-to name are shown or hidden together.
				if (touName != null && !"".equals(touName)) {
					mHolder.tvRelay.setVisibility(View.VISIBLE);
					mHolder.tvTovUserName.setVisibility(View.VISIBLE);
					mHolder.tvTovUserName.setText(touName);
				} else {
					mHolder.tvTovUserName.setVisibility(View.GONE);
					mHolder.tvRelay.setVisibility(View.GONE);
				}
			} else {
				mHolder.tvRelay.setVisibility(View.GONE);
				mHolder.tvTovUserName.setVisibility(View.GONE);
			}
			String date = mParams.getDate();
			if (date != null && !"".equals(date)) {
				mHolder.tvTime.setVisibility(View.VISIBLE);
				// A date that parses is shown through DateUtils.formatRelativeTime; a string that
				// does not parse is shown as it is.
				Date d = DateUtils.parseDateTime(date);
				if (d != null) {
					date = DateUtils.formatRelativeTime(d.getTime());
					mHolder.tvTime.setText(date);
				} else {
					mHolder.tvTime.setText(date);
				}
			} else {
				mHolder.tvTime.setVisibility(View.GONE);
			}
			float star = mParams.getStar();
			// A star of -1 means no rating; any other value is stored in the rating bar, which
			// stays hidden in both branches.
			if (star != -1) {
				mHolder.rbStar.setRating(star);
				mHolder.rbStar.setVisibility(View.GONE);
			} else {
				mHolder.rbStar.setVisibility(View.GONE);
			}
			String content = mParams.getContent();
			if (content != null && !"".equals(content)) {
				mHolder.tvFollowContent.setVisibility(View.VISIBLE);
				mHolder.tvFollowContent.setText(content);
			} else {
				mHolder.tvFollowContent.setVisibility(View.GONE);
			}
			String original = mParams.getOriginal();
			if (original != null && !"".equals(original)) {
				mHolder.tvOriginal.setVisibility(View.VISIBLE);
				// The text is the R.string.origianl label followed by the original content.
				String text = getContext().getResources()
						.getString(R.string.origianl);
				mHolder.tvOriginal.setText(text + original);
			} else {
				mHolder.tvOriginal.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Caches the child views found on the first updateView call.
	 */
	private class Holder {
		
		TextView tvUserName;
		TextView tvFollowContent;
		TextView tvTime;
		CircleNetworkImageView ivHead;
		TextView tvOriginal;
		RatingBar rbStar;
		TextView tvRelay;
		TextView tvTovUserName;
		TextView btReport;
	}
}
