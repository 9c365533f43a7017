/*
 * Base ListView adapter: getView reuses or builds a row, loads the item into it and redraws it.
 * Subclasses either hook createView or switch viewGroupClass per row.
 */
package com.welravio.app.digitalcity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravio.app.digitalcity.base.BaseViewGroup;

import java.util.List;

/**
 * 列表适配器: 每行是给定BaseViewGroup类的实例(用其(Context)构造), 行的参数为对应条目, tag为行号
 */
public class GroupListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected Class<? extends BaseViewGroup<T>> viewGroupClass;
	protected List<T> items;

	public GroupListAdapter(Context context, Class<? extends BaseViewGroup<T>> viewGroupClass, List<T> items) {
		this.context = context;
		this.viewGroupClass = viewGroupClass;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewGroup<T> view;
		// A recycled row is kept only on an exact class match, so switching viewGroupClass between
		// calls never puts an item into the wrong kind of row.
		if (convertView != null && convertView.getClass() == viewGroupClass) {
			view = (BaseViewGroup<T>) convertView;
		} else {
			view = createView(viewGroupClass);
		}
		view.setTag(position);
		view.setParam(getItem(position));
		view.updateView();
		return view;
	}

	/**
	 * 新建一行; 子类可在此给行设置监听
	 */
	protected BaseViewGroup<T> createView(Class<? extends BaseViewGroup<T>> clazz) {
		try {
			// The class needs a public constructor taking just a Context; any reflection failure
			// is rethrown unchecked, naming the class.
			return clazz.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + clazz, e);
		}
	}
}
