/*
 * Binds one follow entry into a row of avatar, user name, relative time and content, hiding each
 * part whose value is null or empty. Child views are looked up once into a Holder and reused;
 * every later bind with an item sets each view's visibility again, so a recycled row does not keep
 * the last item's state. Tapping the avatar opens the poster's personal centre through
 * DialogUtils.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.digitalcity.widget.RoundNetworkImageView;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.DialogUtils;

import java.util.Date;

/**
 * 问答信息点 帮助 项目列表查看
 */
public class FollowItemView4 extends BaseViewGroup<FollowItem> {

	public FollowItemView4(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item4, this);
	}

	public FollowItemView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item4, this);
	}

	private Holder mHolder;

	private class Holder {
		NetworkImageView ivHead;
		TextView tvUserName;
		TextView tvTime;
		TextView tvRelay;
	}

	@Override
	public void updateView() {
		super.updateView();

		// Fetched on each bind and handed to setImageUrl for the avatar.
		ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

		if (null == mHolder) {
			mHolder = new Holder();
			mHolder.ivHead = (NetworkImageView) findViewById(R.id.help_follow_list_image_iv);
			((RoundNetworkImageView) mHolder.ivHead).setRound(true, getContext().getResources()
					.getDimension(R.dimen.follow_user_face_round));
			mHolder.ivHead.setDefaultImageResId(R.drawable.ic_user);

			// 查看个人中心
			mHolder.ivHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mParams is read at tap time, not when the listener is created, so the single
					// listener set on the first bind follows whichever item is bound when the tap
					// happens.
					User user = mParams.getUser();
					if (user != null) {
						DialogUtils.openPersonalCenter(getContext(), user.getuid());
					}

				}
			});

			mHolder.tvUserName = (TextView) findViewById(R.id.help_follow_list_username);
			mHolder.tvRelay = (TextView) findViewById(R.id.help_follow_list_reply);
			mHolder.tvTime = (TextView) findViewById(R.id.help_follow_list_time);
		}

		// With no item bound nothing changes, so the views keep the previous bind's values.
		if (null != mParams) {
			User user = mParams.getUser();

			// 用户头像
			if (user != null) {
				// Both a null and an empty URL hide the avatar instead of leaving the ic_user
				// default image on screen.
				String imgUrl = user.getuHead();

				// 用户头像
				if (imgUrl == null || imgUrl.equals("")) {
					mHolder.ivHead.setVisibility(View.GONE);
				} else {
					mHolder.ivHead.setVisibility(View.VISIBLE);
					mHolder.ivHead.setImageUrl(imgUrl, imageLoader);
				}

				// 用户名
				String userName = mParams.getUser().getuName();

				if (userName == null || "".equals(userName)) {
					mHolder.tvUserName.setVisibility(View.GONE);
				} else {
					mHolder.tvUserName.setVisibility(View.VISIBLE);
					mHolder.tvUserName.setText(userName);
				}
			} else {
				// With no user both the name and the avatar are hidden.
				mHolder.ivHead.setVisibility(View.GONE);
				mHolder.tvUserName.setVisibility(View.GONE);
			}

			// 时间
			String dateText = mParams.getDate();
			if (dateText == null || "".equals(dateText)) {
				mHolder.tvTime.setVisibility(View.GONE);
			} else {
				mHolder.tvTime.setVisibility(View.VISIBLE);

				// A parsed date is shown as time relative to now from its epoch milliseconds; if
				// parseDateTime returns null the raw string is shown, so an unparsable date still
				// appears.
				Date rDate = DateUtils.parseDateTime(dateText);

				if (rDate != null) {
					String p = DateUtils.formatRelativeTime(rDate.getTime());
					mHolder.tvTime.setText(p);
				} else {
					mHolder.tvTime.setText(dateText);
				}
			}

			// 关注内容
			String followContent = mParams.getContent();
			// Content is shown as plain text, with no name prefix or colour spans.
			if (followContent == null || "".equals(followContent)) {
				mHolder.tvRelay.setVisibility(View.GONE);
			} else {
				mHolder.tvRelay.setVisibility(View.VISIBLE);
				mHolder.tvRelay.setText(followContent);
			}

		}
	}

}
