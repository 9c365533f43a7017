/*
 * Keeps pages of one entity type in memory per category view and fetches misses over the network.
 * load answers from the map or calls fetchFromNetwork, whose callback stores successful pages
 * before passing the result on. Subclasses supply request parameters by overriding buildUrl, and
 * entityClass tells the requester which type to parse.
 */
package com.welravio.app.digitalcity.cache;

import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.api.RequestBuilder;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.bean.category.CategoryTargetView;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseCache<T> {

	Class<T> entityClass;

	/**
	 * The outer key is the view and the inner key is the page number. multiArgs take no part in
	 * the key, so loads that differ only in extra arguments share an entry.
	 */
	private Map<CategoryTargetView, SparseArray<T>> cacheByView;

	protected BaseCache(Class<T> entityClass) {
		this.entityClass = entityClass;
		cacheByView = new HashMap<CategoryTargetView, SparseArray<T>>();
	}

	public void load(final RequestQueue queue,
			final ResponseCallback<T> callback,
			final CategoryTargetView view, final int page) {
		load(queue, callback, view, page, false);
	}

	public void load(final RequestQueue queue,
			final ResponseCallback<T> callback,
			final CategoryTargetView view, final int page, boolean isRefresh,
			String... multiArgs) {
		if (isRefresh) {
			// Clears the pages of every view, not just this one, before fetching.
			cacheByView.clear();
			fetchFromNetwork(queue, callback, view, page, multiArgs);
		} else {
			SparseArray<T> array = cacheByView.get(view);
			if (array == null) {
				fetchFromNetwork(queue, callback, view, page, multiArgs);
			} else {
				// Counts stored pages instead of testing for the key. With pages 0 and 1 stored
				// the size is 2, so page 1 is answered at once without onStart, and page 2 is
				// fetched.
				if (array.size() > 0 && array.size() > page) {
					callback.onResult(new RequestResult(RequestResult.SUCCESS),
							array.get(page));
				} else {
					fetchFromNetwork(queue, callback, view, page, multiArgs);
				}
			}
		}
	}

	private void fetchFromNetwork(final RequestQueue queue,
			final ResponseCallback<T> callback,
			final CategoryTargetView view, final int page, String... multiArgs) {
		NetworkRequester<T> requester = new NetworkRequester<T>();
		requester.setCallback(new RequestCallback<T>() {

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}

			// Only a successful page is cached for its view and page; a failed page is fetched
			// again on its next load.
			@Override
			public synchronized void onResult(RequestResult result, T data) {
				SparseArray<T> array = cacheByView.get(view);
				if (array == null) {
					array = new SparseArray<T>();
					cacheByView.put(view, array);
				}
				if (result.isSuccess()) {
					array.put(page, data);
				}

				if (callback != null) {
					callback.onResult(result, data);
				}
			}
		});

		String url = RequestBuilder.buildCategoryPageUrl(ServiceConfig
				.getInstance().getUrl("feed.pre.api.url"), view
				.getId(), 0);
		String params = buildUrl(view, page, multiArgs);
		// A value of 0 posts params in the form field json, and 1 sends a plain GET without them.
		// Any other value sends nothing, so the callback never fires.
		switch (AppGlobals.intState) {
			case 0:
				requester.postRequest(queue, url,
						NetworkRequester.singleParam("json", params), entityClass);
				break;
			case 1:
				requester.getRequest(queue, url, entityClass);
				break;
		}
	}

	/**
	 * Default parameters come from the view and page only; multiArgs are ignored here.
	 */
	protected String buildUrl(CategoryTargetView view, int page,
			String... multiArgs) {
		return RequestBuilder.buildContentParams(view, page);
	}

}
