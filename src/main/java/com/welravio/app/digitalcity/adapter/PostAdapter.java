/*
 * Makes each view built by GroupListAdapter's createView that implements PostActionSource report
 * its post actions to the PostActionListener given at construction, so one listener is shared by
 * all such views.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;

import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.listener.PostActionListener;
import com.welravio.app.digitalcity.listener.PostActionSource;

import java.util.List;

/**
 * 帖子列表: 行的操作交给PostActionListener
 */
public class PostAdapter extends GroupListAdapter<ContentItem> {

	/**
	 * Not null-checked here; a null listener is handed to the views as is.
	 */
	private final PostActionListener listener;

	public PostAdapter(Context context, Class<? extends BaseViewGroup<ContentItem>> viewGroupClass,
			List<ContentItem> items, PostActionListener listener) {
		super(context, viewGroupClass, items);
		this.listener = listener;
	}

	@Override
	protected BaseViewGroup<ContentItem> createView(Class<? extends BaseViewGroup<ContentItem>> clazz) {
		BaseViewGroup<ContentItem> view = super.createView(clazz);
		// Views that are not a PostActionSource are returned with no listener set by this adapter.
		if (view instanceof PostActionSource) {
			((PostActionSource) view).setOnPostActionListener(listener);
		}
		return view;
	}
}
