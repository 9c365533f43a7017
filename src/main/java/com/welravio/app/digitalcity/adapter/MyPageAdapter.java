/*
 * Pager that builds every page afresh by reflection from one BaseViewGroup class, loads its item
 * into it, and shares one click listener across all pages.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.base.BaseViewGroup;

import java.util.List;

/**
 * 轮播图等翻页适配器: 每页是给定BaseViewGroup类的实例, 点击交给listener
 */
public class MyPageAdapter<T> extends PagerAdapter {

	private final Context context;
	private final Class<? extends BaseViewGroup<T>> viewGroupClass;
	private final List<T> items;
	private final View.OnClickListener listener;

	public MyPageAdapter(Context context, Class<? extends BaseViewGroup<T>> viewGroupClass, List<T> items,
			View.OnClickListener listener) {
		this.context = context;
		this.viewGroupClass = viewGroupClass;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Always POSITION_NONE, so notifyDataSetChanged destroys every live page and rebuilds it
		// with the current items.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseViewGroup<T> view;
		try {
			// Requires a public constructor that takes a Context.
			view = viewGroupClass.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + viewGroupClass, e);
		}
		// The tag holds the page position, so the shared listener can tell which item was clicked.
		view.setTag(position);
		view.setParam(items.get(position));
		view.setOnClickListener(listener);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
