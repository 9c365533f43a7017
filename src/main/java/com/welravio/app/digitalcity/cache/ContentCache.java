/*
 * Content-typed page cache reached through one lazily created shared instance, keeping the base
 * request parameters built from view and page.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.bean.content.Content;

/**
 * 按类别请求
 *
 * @Title: ContentCache.java
 */
public class ContentCache extends BaseCache<Content> {

	private static ContentCache instance;

	public static ContentCache getInstance() {
		if (instance == null) {
			instance = new ContentCache(Content.class);
		}
		return instance;
	}

	protected ContentCache(Class<Content> entityClass) {
		super(entityClass);
	}

}
