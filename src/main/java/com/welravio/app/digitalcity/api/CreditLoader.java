/*
 * Fetches credit items from the URL that ServiceConfig holds under "feed.pre.api.url" and indexes
 * them by action type. init builds the map and a Volley queue, then posts the request. The
 * response callback fills the map later, so it stays empty until a successful result arrives.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.bean.credit.Credit;
import com.welravio.app.digitalcity.bean.credit.CreditItem;
import com.welravio.app.digitalcity.http.NetworkRequester;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.RequestResult;
import com.welravio.app.digitalcity.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CreditLoader {

	// ===============
	// = 单例模式
	// ===============

	private static CreditLoader instance;

	private CreditLoader() {
	}

	public static CreditLoader getInstance() {
		if (instance == null) {
			instance = new CreditLoader();
		}
		return instance;
	}

	// ===========
	// = 细节
	// ===========
	
	private Map<String, CreditItem> credits;
	private RequestQueue requestQueue;
	
	/**
	 * Calling init again replaces both the map and the queue and starts a new fetch. ServiceConfig
	 * must already have parsed its config, since getUrl returns null before that.
	 */
	public void init() {
		credits = new HashMap<String, CreditItem>();
		requestQueue = Volley.newRequestQueue(MyApplication.getContext());
		fetchCredits(requestQueue);
	}

	// 从服务器拉取最新的credit信息
	private void fetchCredits(RequestQueue requestQueue) {
		NetworkRequester<Credit> req = new NetworkRequester<Credit>();
		req.setCallback(new RequestCallback<Credit>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(RequestResult result, Credit data) {
				// A failed result is dropped with no log, and the map stays as it was.
				if (result.isSuccess()) {
					indexCredits(data);
				}
			}
			
		});

		String url = ServiceConfig.getInstance().getUrl("feed.pre.api.url");
		req.postRequest(requestQueue,
				url, 
				NetworkRequester.singleParam("json",
						RequestBuilder.buildCreditConfigParams()),
				Credit.class);
	}
	
	private void indexCredits(Credit credit) {
		if (credit.getContent() == null) {
			LogUtils.logError("init Credit Map error");
			return;
		}
		// Items that share an action type overwrite each other, so the last one in the list wins.
		for (CreditItem item : credit.getContent().getItems()) {
			credits.put(item.getActionType(), item);
		}
	}

}
