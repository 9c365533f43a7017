/*
 * Binds a User into a follow-page ranking row, showing a round avatar loaded through the
 * application's Volley ImageLoader, a name and a relative time. On the first updateView the views
 * are cached and the avatar gets a click listener that opens the personal center for the user's
 * uid. The listener reads mParams when the click happens, so it acts on the User bound at that
 * moment, not the one bound when the listener was made.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.text.TextUtils;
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
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.util.DateUtils;
import com.welravio.app.digitalcity.util.DialogUtils;

import java.util.Date;

/**
 * 关注页 风云榜 用户
 * 
 * 
 */
public class ContentItemUser extends BaseViewGroup<User> {
	private Holder mHolder;

	public ContentItemUser(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_user, this);
	}

	public ContentItemUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_user, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The image loader comes from the application context cast to MyApplication, so the app's
		// Application class must be MyApplication or this cast throws.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			// The next line casts this view to RoundNetworkImageView, so the layout must declare
			// that widget. The corner radius comes from the follow_user_face_round dimension.
			mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_user_list_image_iv);
			((RoundNetworkImageView) mHolder.ivHead).setRound(true, getContext().getResources().getDimension(R.dimen.follow_user_face_round));
			mHolder.ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = mParams.getuid();
					// A null or empty uid makes the click do nothing.
					if (!TextUtils.isEmpty(uid)) {
						DialogUtils.openPersonalCenter(getContext(), uid);
					}
				}
			});

			mHolder.tvName = (TextView) findViewById(R.id.content_user_list_name_tv);
			mHolder.tvTime = (TextView) findViewById(R.id.content_user_list_time_tv);
		}

		String headImage = mParams.getuHead();
		// A null or empty avatar URL hides the avatar with GONE. Otherwise the URL is handed to
		// NetworkImageView.setImageUrl with the shared loader.
		if (headImage != null && !headImage.equals("")) {
			mHolder.ivHead.setVisibility(View.VISIBLE);
			mHolder.ivHead.setVisibility(View.VISIBLE);
			mHolder.ivHead.setImageUrl(headImage, imageLoader); 
		} else {
			mHolder.ivHead.setVisibility(View.GONE);
		}

		String name = mParams.getuName();
		// A null or empty name hides the name view.
		if (name != null && !"".equals(name)) {
			mHolder.tvName.setVisibility(View.VISIBLE);
			mHolder.tvName.setText(name);
		} else {
			mHolder.tvName.setVisibility(View.GONE);
		}

		
		String time = mParams.getDate();
		// A null or empty time hides tvTime. A parsed date is turned into epoch milliseconds and
		// formatted by DateUtils.formatRelativeTime.
		if (!TextUtils.isEmpty(time)) {
			mHolder.tvTime.setVisibility(View.VISIBLE);

			Date date = DateUtils.parseDateTime(time);
			if (date != null) {
				String dateString = DateUtils.formatRelativeTime(date
						.getTime());
				mHolder.tvTime.setText(dateString);
			} 
		} else {
			mHolder.tvTime.setVisibility(View.GONE);
		}

	}

	/**
	 * Holds the views found on the first bind.
	 */
	private class Holder {
		NetworkImageView ivHead;
		TextView tvName;
		TextView tvTime;
	}

}
