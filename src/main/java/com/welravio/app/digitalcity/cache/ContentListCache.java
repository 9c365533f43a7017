/*
 * Content cache whose requests filter the menu's list by three caller-supplied values, with its
 * own shared instance and page map.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.bean.content.Content;

/**
 * 按三个附加参数请求内容列表
 */
public class ContentListCache extends ContentCache {

	private static ContentListCache instance;

	public static ContentListCache getListInstance() {
		if (instance == null) {
			instance = new ContentListCache(Content.class);
		}
		return instance;
	}

	protected ContentListCache(Class<Content> entityClass) {
		super(entityClass);
	}

	@Override
	protected String buildUrl(CategoryTargetView view, int page,
			String... multiArgs) {
		// Needs at least three multiArgs, taken in order; the page goes through unchanged.
		return RequestBuilder.buildFilteredContentParams(view.getMenuId(), multiArgs[0], multiArgs[1], multiArgs[2],
				page);
	}

}
