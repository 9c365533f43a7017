/*
 * Grid content page with a filter bar. Until a reply brings filter groups, pages come from the
 * grid's own data provider. Once a filter value exists, getDataProvider switches to filteredCache,
 * whose load adds the last location and the filter to every request. A change in the filter bar
 * stores the new value and calls refresh.
 */
package com.welravio.app.digitalcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.category.FilterItem;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ContentListCache;
import com.welravio.app.digitalcity.cache.ResponseCallback;
import com.welravio.app.digitalcity.ui.FilterView;

/**
 * 带筛选条的宫格内容页(filterGridContent): 同 FilterListContentFragment, 第一页带来筛选组,
 * 之后的请求带筛选值经 ContentListCache 发出.
 */
public class FilterGirdContentFragment extends GridContentFragment implements FilterView.OnFilterValueChangedListener {
	private FilterView filterView;
	private FilterItem[] filters;
	private String filter;

	/** Pages with the chosen filter; the grid's own requests carry no filter arguments, so they are added here. */
	private final ContentCache filteredCache = new ContentListCache(Content.class) {
		@Override
		public void load(RequestQueue queue, ResponseCallback<Content> callback, CategoryTargetView view, int page,
				boolean isRefresh, String... multiArgs) {
			// The caller's multiArgs are ignored and replaced by the location pair, which is two
			// nulls before a fix, followed by the current filter.
			String[] at = FilterListContentFragment.location(getActivity());
			super.load(queue, callback, view, page, isRefresh, at[0], at[1], filter);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_filter_grid, null);
		filterView = (FilterView) view.findViewById(R.id.id_content_filter_view);
		filterView.setOnFilterValueChangedListener(this);
		if (filters != null) {
			filterView.addFilterViews(filters);
		}
		return view;
	}

	@Override
	public ContentCache getDataProvider() {
		// The choice is made on every call, so it follows filter as soon as handleContent or
		// onFilterValueChanged sets it.
		return filter == null ? super.getDataProvider() : filteredCache;
	}

	@Override
	public void handleContent(Content content) {
		// Only the first reply with a non-empty filter array sets up the bar; later replies leave
		// the groups and the chosen value as they are.
		if (filters == null && content.getContent() != null && content.getContent().getFilters() != null
				&& content.getContent().getFilters().length > 0) {
			filters = content.getContent().getFilters();
			filterView.addFilterViews(filters);
			// The bar's initial value is taken right away, so the requests after this page already
			// go through filteredCache.
			filter = filterView.getJsonValue();
		}
		super.handleContent(content);
	}

	@Override
	public void onFilterValueChanged(String filterValue) {
		filter = filterValue;
		refresh();
	}
}
