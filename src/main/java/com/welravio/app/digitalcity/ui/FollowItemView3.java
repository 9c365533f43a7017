/*
 * Shows one follow entry as a single line of styled text: the poster's name, optionally "回复" and
 * the replied-to user's name, then the content, with each name coloured color_999999 through a
 * ForegroundColorSpan. Child views are looked up into a Holder on the first updateView call and
 * reused on later calls. The text view is hidden when the content is null or no usable poster name
 * exists, and every bind that has an item sets its visibility again, so a recycled row does not
 * keep the previous item's state.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;

public class FollowItemView3 extends BaseViewGroup<FollowItem> {

	public FollowItemView3(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
	}

	public FollowItemView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
	}

	/**
	 * Cached child views; null until the first updateView fills it, after which binds skip
	 * findViewById.
	 */
	private Holder mHolder;

	private class Holder {
		NetworkImageView ivHead;
		TextView tvFollowContent;
	}

	@Override
	public void updateView() {
		super.updateView();

		((MyApplication) getContext().getApplicationContext()).getImageLoader();

		if (null == mHolder) {
			mHolder = new Holder();
			mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_follow_list_image_iv);
			// setRound(...) is called with true and the follow_user_face_round dimension before any image
			// is bound.
			((RoundNetworkImageView) mHolder.ivHead).setRound(true, getContext().getResources()
					.getDimension(R.dimen.follow_user_face_round));
			mHolder.ivHead.setDefaultImageResId(R.drawable.ic_user);
			mHolder.tvFollowContent = (TextView) findViewById(R.id.iv_follow_item3_follow_content);
		}

		// With no item bound nothing is touched, so the views keep whatever the previous bind
		// left.
		if (null != mParams) {
			User user = mParams.getUser();
			User toUser = mParams.getToUser();
			String followContent = mParams.getContent();

			// Only a null content hides the line; an empty string is still shown behind the name
			// prefix, e.g. "abc: ".
			if (followContent != null) {
				mHolder.tvFollowContent.setVisibility(View.VISIBLE);
				// 跟了哪些人，把人名分颜色显示
				if (toUser != null && user != null) {
					String refUserName = toUser.getuName();
					String userName = mParams.getUser().getuName();

					// The reply form needs both names non-empty; if only the target's name is
					// empty, the poster-only form below is used instead.
					if (!TextUtils.isEmpty(refUserName) && !TextUtils.isEmpty(userName)) {

						int keyword1 = userName.length();
						int keyword2 = refUserName.length();

						// The two characters of "回复" sit between the names, which is why the
						// second span starts at keyword1 + 2.
						String oStr = userName + "回复" + refUserName + ": " + followContent;
						SpannableStringBuilder builder = new SpannableStringBuilder(oStr);

						ForegroundColorSpan pink1 = new ForegroundColorSpan(getResources().getColor(
								R.color.color_999999));
						// SPAN_EXCLUSIVE_INCLUSIVE lets text later inserted at the span's end take
						// the same colour, but not text inserted at its start.
						builder.setSpan(pink1, 0, keyword1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						ForegroundColorSpan pink2 = new ForegroundColorSpan(getResources().getColor(
								R.color.color_999999));
						// Example: poster "abc" and target "de" give "abc回复de: hi"; keyword1 = 3
						// and keyword2 = 2, so the spans cover [0,3) and [5,7).
						builder.setSpan(pink2, keyword1 + 2, keyword1 + 2 + keyword2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						mHolder.tvFollowContent.setText(builder);
					} else if (!TextUtils.isEmpty(userName)) {
						int keyword1 = userName.length();
						String oStr = userName + ": " + followContent;
						SpannableStringBuilder builder = new SpannableStringBuilder(oStr);

						ForegroundColorSpan pink1 = new ForegroundColorSpan(getResources().getColor(
								R.color.color_999999));
						builder.setSpan(pink1, 0, keyword1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						mHolder.tvFollowContent.setText(builder);
					} else {
						// Hidden here; a reused row is set back to VISIBLE above when its later
						// item has text.
						mHolder.tvFollowContent.setVisibility(View.GONE);
					}
				} else if (user != null) {
					// No target user: only the poster's name is coloured, in the same "name:
					// content" form as above.
					String userName = mParams.getUser().getuName();

					if (userName != null && !"".equals(userName)) {

						int keyword1 = userName.length();
						String oStr = userName + ": " + followContent;

						SpannableStringBuilder builder = new SpannableStringBuilder(oStr);
						ForegroundColorSpan pink1 = new ForegroundColorSpan(getResources().getColor(
								R.color.color_999999));
						builder.setSpan(pink1, 0, keyword1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						mHolder.tvFollowContent.setText(builder);

					} else {
						mHolder.tvFollowContent.setVisibility(View.GONE);
					}
				} else {
					// Neither user is present, so there is no name to put in front and the line is
					// hidden.
					mHolder.tvFollowContent.setVisibility(View.GONE);
				}
			} else {
				mHolder.tvFollowContent.setVisibility(View.GONE);
			}
		}
	}

}
