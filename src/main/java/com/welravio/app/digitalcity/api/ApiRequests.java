/*
 * Static helpers that each send one POST to the URL configured under feed.pre.api.url. Each post
 * carries a JSON string from RequestBuilder as the single form parameter json. Each helper creates
 * a fresh NetworkRequester, attaches the caller's callback and has the reply parsed into the given
 * bean class, so results reach the caller only through that callback.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.bean.ResultBean;
import com.welravio.app.digitalcity.bean.summary.Summary;
import com.welravio.app.digitalcity.http.RequestCallback;
import com.welravio.app.digitalcity.http.NetworkRequester;

public class ApiRequests {
	
	/**
	 * Parses the reply into Summary; the builder's fourth argument is passed as null.
	 */
	public static void loadSummary(
			RequestQueue requestQueue,
			RequestCallback<Summary> callback,
			String type, String menuIndex,
			String summaryId){
		
		NetworkRequester<Summary> requester = new NetworkRequester<Summary>();
		requester.setCallback(callback);
		requester.postRequest(
				requestQueue,
				ServiceConfig.getInstance().getUrl("feed.pre.api.url"),
				NetworkRequester.singleParam(
						"json",
						RequestBuilder.buildDeleteFollowParams(type,menuIndex,summaryId,null)),
				Summary.class);
	}
	
	/**
	 * Same type, menu index and summary id inputs as loadSummary, but the reply is parsed as a
	 * ResultBean.
	 */
	public static void loadResult(
			RequestQueue requestQueue,
			RequestCallback<ResultBean> callback,
			String type, String menuIndex, String summaryId){
		
		NetworkRequester<ResultBean> requester = new NetworkRequester<ResultBean>();
		requester.setCallback(callback);
		requester.postRequest(
				requestQueue, 
				ServiceConfig.getInstance().getUrl("feed.pre.api.url"),
				NetworkRequester.singleParam(
						"json",
						RequestBuilder.buildFollowToggleParams(type, menuIndex, summaryId)), 
				ResultBean.class);
	}
	
	/**
	 * Sends only the user id and summary id and parses the reply as a ResultBean.
	 */
	public static void loadResultPair(
			RequestQueue requestQueue,
			RequestCallback<ResultBean> callback,
			String userId, String summaryId){
		
		NetworkRequester<ResultBean> requester = new NetworkRequester<ResultBean>();
		requester.setCallback(callback);
		requester.postRequest(
				requestQueue,
				ServiceConfig.getInstance().getUrl("feed.pre.api.url"),
				NetworkRequester.singleParam(
						"json",
						RequestBuilder.buildSignatureParams(userId, summaryId)),
				ResultBean.class);
	}
	
}
