/*
 * Builds comment rows the same way as GroupListAdapter and hands the listener to every row that
 * can report follow actions.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;

import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.listener.FollowActionListener;
import com.welravio.app.digitalcity.listener.FollowActionSource;

import java.util.List;

/**
 * 评论列表: 行的操作交给FollowActionListener
 */
public class FollowAdapter extends GroupListAdapter<FollowItem> {

	private final FollowActionListener listener;

	public FollowAdapter(Context context, Class<? extends BaseViewGroup<FollowItem>> viewGroupClass,
			List<FollowItem> items, FollowActionListener listener) {
		super(context, viewGroupClass, items);
		this.listener = listener;
	}

	@Override
	protected BaseViewGroup<FollowItem> createView(Class<? extends BaseViewGroup<FollowItem>> clazz) {
		BaseViewGroup<FollowItem> view = super.createView(clazz);
		// Rows are made once and then recycled, so the listener is attached only here; rows that
		// are not a FollowActionSource get none.
		if (view instanceof FollowActionSource) {
			((FollowActionSource) view).setOnFollowActionListener(listener);
		}
		return view;
	}
}
