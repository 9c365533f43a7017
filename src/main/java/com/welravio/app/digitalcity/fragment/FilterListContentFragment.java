/*
 * Content list with a filter bar. loadData and loadMore defer to the plain list until a filter
 * value exists. From then on they send the page number, the last location and the filter through
 * ContentListCache. showContent installs the filter groups from the first reply that has them and
 * reads the bar's initial value, so the pages after it are filtered. Changing a value reloads from
 * page 0.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.LocationProvider;
import com.welravio.app.digitalcity.bean.category.FilterItem;
import com.welravio.app.digitalcity.bean.content.Content;
import com.welravio.app.digitalcity.cache.ContentListCache;
import com.welravio.app.digitalcity.ui.FilterView;

/**
 * 带筛选条的内容列表(filter 类栏目). 第一页按普通栏目请求, 其回复带来筛选组(FilterView);
 * 此后每页都带上筛选值, 经 ContentListCache 以 filtercontent 请求.
 */
public class FilterListContentFragment extends ListContentFragment implements FilterView.OnFilterValueChangedListener {
	private FilterView filterView;
	private FilterItem[] filters;
	private String filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_filter_list, null);
		filterView = (FilterView) view.findViewById(R.id.id_content_filter_view);
		filterView.setOnFilterValueChangedListener(this);
		// A recreated view gets the groups again, with the values chosen before.
		if (filters != null) {
			filterView.addFilterViews(filters);
		}
		return view;
	}

	@Override
	public void loadData(boolean refresh) {
		// filter stays null until showContent has seen filter groups, so the first load takes the
		// plain path.
		if (filter == null) {
			super.loadData(refresh);
		} else if (categoryTarget != null) {
			// The failed flag is cleared before a new page-0 request.
			loadFailed = false;
			String[] at = location(getActivity());
			ContentListCache.getListInstance().load(requestQueue, initFooterView(), categoryTarget, 0, refresh, at[0], at[1], filter);
		}
	}

	@Override
	public void loadMore() {
		if (filter == null) {
			super.loadMore();
		} else if (!loading) {
			loading = true;
			String[] at = location(getActivity());
			// The next page is requested as currentPage + 1, never as a refresh.
			ContentListCache.getListInstance().load(requestQueue, reloadView(), categoryTarget, currentPage + 1, false, at[0], at[1], filter);
		}
	}

	@Override
	public void showContent(Content data) {
		// Only the first reply with a non-empty filter array installs the groups; later replies
		// keep the current choice.
		if (filters == null && data != null && data.getContent() != null
				&& data.getContent().getFilters() != null && data.getContent().getFilters().length > 0) {
			filters = data.getContent().getFilters();
			filterView.addFilterViews(filters);
			filter = filterView.getJsonValue();
		}
		super.showContent(data);
	}

	@Override
	public void onFilterValueChanged(String filterValue) {
		filter = filterValue;
		// The cache keys pages by view only, so a new filter must refresh.
		loadData(true);
	}

	/**
	 * An open value panel is closed by the back key instead of leaving the screen.
	 */
	public boolean handleBackPressed() {
		if (filterView != null && filterView.isFilterValueViewShow()) {
			filterView.hideListShow();
			return true;
		}
		return false;
	}

	/**
	 * Latitude and longitude of the last fix, or nulls (left out of the request) before one.
	 */
	static String[] location(Context context) {
		LocationProvider provider = LocationProvider.getInstance(context);
		// Coordinates are turned into text with String.valueOf; for example, a fix at 30.5, 114.3
		// gives {"30.5", "114.3"}.
		if (provider.isLocated()) {
			return new String[]{String.valueOf(provider.getLatitude()), String.valueOf(provider.getLongitude())};
		}
		return new String[]{null, null};
	}
}
