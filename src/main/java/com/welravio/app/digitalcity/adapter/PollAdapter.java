/*
 * Makes each view built by GroupListAdapter's createView that implements PollActionSource report
 * its poll actions to the PollActionListener given at construction, so one listener is shared by
 * all such views.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;

import com.welravio.app.digitalcity.base.BaseViewGroup;
import com.welravio.app.digitalcity.bean.content.ContentItem;
import com.welravio.app.digitalcity.listener.PollActionListener;
import com.welravio.app.digitalcity.listener.PollActionSource;

import java.util.List;

/**
 * 投票选项列表: 投票操作交给PollActionListener
 */
public class PollAdapter extends GroupListAdapter<ContentItem> {

	/**
	 * Not null-checked here; a null listener is handed to the views as is.
	 */
	private final PollActionListener listener;

	public PollAdapter(Context context, Class<? extends BaseViewGroup<ContentItem>> viewGroupClass,
			List<ContentItem> items, PollActionListener listener) {
		super(context, viewGroupClass, items);
		this.listener = listener;
	}

	@Override
	protected BaseViewGroup<ContentItem> createView(Class<? extends BaseViewGroup<ContentItem>> clazz) {
		BaseViewGroup<ContentItem> view = super.createView(clazz);
		// Views that are not a PollActionSource are returned with no listener set by this adapter.
		if (view instanceof PollActionSource) {
			((PollActionSource) view).setOnPollActionListener(listener);
		}
		return view;
	}
}
