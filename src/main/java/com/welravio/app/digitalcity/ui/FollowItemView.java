/*
 * Binds a reply FollowItem to a list row that shows the author's name and the reply text, hiding
 * each when it is missing or empty.
 */
package com.welravio.app.digitalcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;

/**
 * 跟帖
 */
public class FollowItemView extends BaseViewGroup<FollowItem> {

	private Holder mHolder;

	public FollowItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item, this);
	}

	public FollowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.follow_list_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// Child views are found once and kept in the Holder, so later calls reuse them.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvUserName = (TextView) findViewById(R.id.content_follow_list_username_tv);
			mHolder.tvFollowContent = (TextView) findViewById(R.id.content_follow_list_description_tv);
		}
		// getUser() may be null, in which case the user name is hidden.
		String userName = mParams.getUser() != null ? mParams.getUser().getuName() : null;
		// Both the name and the content set visibility in each branch, so a row bound again drops
		// the earlier item's text.
		if (userName != null && !"".equals(userName)) {
			mHolder.tvUserName.setVisibility(View.VISIBLE);
			mHolder.tvUserName.setText(userName);
		}else {
			mHolder.tvUserName.setVisibility(View.GONE);
		}
		String content = mParams.getContent();
		if (content != null && !"".equals(content)) {
			mHolder.tvFollowContent.setVisibility(View.VISIBLE);
			mHolder.tvFollowContent.setText(content);
		}else {
			mHolder.tvFollowContent.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvUserName;
		TextView tvFollowContent;
	}
}
