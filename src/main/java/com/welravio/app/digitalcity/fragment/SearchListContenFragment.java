/*
 * A list-content fragment for the search page that loads pages from the detail cache filtered by a
 * keyword. Refresh and initial loading do nothing while no keyword is set. loadMore requests the
 * page after currentPage and raises the loading flag so overlapping requests are skipped.
 */
package com.welravio.app.digitalcity.fragment;

import com.welravio.app.digitalcity.cache.ContentCache;
import com.welravio.app.digitalcity.cache.ContentDetailCache;

/**
 * 搜索页面的信息列表
 * 
 */
public class SearchListContenFragment extends ListContentFragment {
	private String keyword;

	@Override
	public ContentCache initHeaderView() {
		return ContentDetailCache.getDetailInstance();
	}

	@Override
	public void onRefresh() {
		if (null != keyword && !keyword.equals("")) {
			super.onRefresh();
		}
	}

	@Override
	public void loadData(boolean cache) {
		if (null != categoryTarget && null != keyword) {
			ContentDetailCache.getDetailInstance().load(requestQueue,
					initFooterView(), categoryTarget, 0, cache, keyword);
		}
	}

	@Override
	public void loadMore() {
		if (!loading) {
			loading = true;
			ContentDetailCache.getDetailInstance().load(requestQueue,
					reloadView(), categoryTarget, currentPage + 1, false,
					keyword);
		}
	}
}
