/*
 * Lists the items the logged-in user follows, built on FollowListContentFragment. Data comes from
 * the user follow cache, and initFooterView stamps every loaded item with a User made from the
 * stored avatar URL and name. A tap opens a detail screen chosen by the item's target type,
 * passing its id and menu id as intent extras. A long press shows a delete confirmation.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;

import com.welravio.app.digitalcity.activity.SummaryCommodityActivity;
import com.welravio.app.digitalcity.activity.diagram.SummaryImageActivity;
import com.welravio.app.digitalcity.activity.live.SummaryVideoActivity_new;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.bean.content.ContentTargetView;
import com.welravio.app.digitalcity.bean.follow.Follow;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;
import com.welravio.app.digitalcity.cache.BaseCache;
import com.welravio.app.digitalcity.cache.UserFollowCache;

/**
 * 关注
 * 
 */
public class MyFollowListContentFragment extends FollowListContentFragment {

	@Override
	public BaseCache<Follow> initLoadingView() {
		// Follows use the per-user follow cache.
		return UserFollowCache.getUserFollowInstance();
	}

	@Override
	public void initFooterView() {
		PreferenceUtils reference = PreferenceUtils.getInstance(getActivity());
		// One User object is shared by all items, filled from the stored avatar URL and name.
		User my = new User();
		my.setuHead(reference
				.getString("preference_users_face_url"));
		my.setuName(reference
				.getString("preference_user_name"));

		// Overwrites the user on each loaded item.
		for (FollowItem item : initListView()) {
			item.setUser(my);
		}

	}

	@Override
	public void onItemClick2(int position) {
		openDetail(initListView().get(position));
	}

	@Override
	public boolean onItemLongClick2(int position) {
		// Returning true consumes the long press.
		showDeleteConfirm(position);
		return true;
	}

	private void openDetail(FollowItem item) {
		Intent intent = new Intent();
		Class<?> clazz = null;
		ContentTargetView targetView = item.getTargetView();

		String infoId = targetView.getId();
		String type = targetView.getType();
		// An unknown or null type leaves clazz null, so nothing opens.
		if (type != null) {
			if (type.equalsIgnoreCase("news")) {
				clazz = SummaryNewsActivity1.class;
			} else if (type.equalsIgnoreCase("photo")) {
				clazz = SummaryImageActivity.class;
			} else if (type.equalsIgnoreCase("player")) {
				// 直播
				clazz = SummaryVideoActivity_new.class;
			} else if (type.equalsIgnoreCase("commodity")) {
				clazz = SummaryCommodityActivity.class;
			}
			if (clazz != null) {
				// The detail screens read the id (news and photo under intent_key_param_id) and menu id from these intent keys.
				intent.putExtra("INTENT_KEY_PARAM", infoId);
				intent.putExtra("intent_key_param_id", infoId);
				intent.putExtra("INTENT_KEY_MENU_ID", targetView.getMenuId());
				intent.setClass(getActivity(), clazz);
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public String reloadView() {
		// Returns the current target's id.
		return target.getId();
	}
}
