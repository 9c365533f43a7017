/*
 * Sends one Volley form request and turns its text reply into a BaseNetResult for the caller. A
 * null body makes a GET; any other body makes a POST that carries the body as a form field named
 * "json". The raw reply goes first to the subclass's onResponse hook, then is parsed into a
 * status, message and problems for the result callback, while transport errors go to the error
 * callback. Both callbacks are kept in instance fields, so a second request() on the same instance
 * replaces them, and a reply or error clears them.
 */
package com.welravio.app.digitalcity.base;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormStringRequest;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.util.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetRequest {

	/**
	 * Kept only until a reply or error arrives, so the anonymous listeners can reach it without
	 * holding the caller afterwards.
	 */
	private NetResultCallback resultCallback;
	private ErrorCallback errorCallback;

	public void request(RequestQueue requestQueue, String url, String requestBody,
			NetResultCallback resultCallback, ErrorCallback errorCallback) {
		this.resultCallback = resultCallback;
		this.errorCallback = errorCallback;

		// Only a null body selects GET; an empty string still selects POST with an empty "json"
		// field.
		int method = requestBody == null ? Request.Method.GET : Request.Method.POST;
		FormStringRequest jsonRequest = new FormStringRequest(
				method,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							new String(
									response.getBytes("iso-8859-1"), "UTF-8");
							// The subclass sees the raw reply before deliverResult parses it for
							// the callback.
							BaseNetRequest.this.onResponse(response);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							deliverError(new VolleyError(
									"Parse json error"), BaseNetRequest.this.errorCallback);
							return;
						}
						deliverResult(response, BaseNetRequest.this.resultCallback);
						// Cleared after delivery so this instance stops referring to the caller's
						// callbacks.
						BaseNetRequest.this.resultCallback = null;
						BaseNetRequest.this.errorCallback = null;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						deliverError(error, BaseNetRequest.this.errorCallback);
						BaseNetRequest.this.resultCallback = null;
						BaseNetRequest.this.errorCallback = null;
					}
				});
		if (requestBody != null) {
			jsonRequest.addParam("json", requestBody);
		}

		LogUtils.logDebug("Req Url:" + url + "?" + requestBody);
		requestQueue.add(jsonRequest);
	}

	private void deliverResult(String response, NetResultCallback callback) {
		if (null == callback)
			return;

		// Unparseable JSON makes parseResult return null, which is replaced here by a result with
		// status "failure", so the callback never receives null.
		BaseNetResult result = parseResult(response);
		if (null == result) {
			result = new BaseNetResult();
			result.setStatus("failure");
		}
		callback.onResult(result);

	}

	private void deliverError(VolleyError error, ErrorCallback callback) {
		if (null == callback)
			return;
		callback.onError(error);
	}

	protected abstract void onResponse(String response);

	/**
	 * Keys missing from the reply leave the matching fields unset; only a JSONException returns
	 * null. For example, {"status":"success"} sets the status and nothing else.
	 */
	private BaseNetResult parseResult(String json) {
		BaseNetResult result = null;
		try {
			result = new BaseNetResult();
			JSONObject jsonObject = new JSONObject(json);
			// status
			if (jsonObject.has("status")) {
				result.setStatus(jsonObject
						.getString("status"));
			}
			// message
			if (jsonObject.has("message")) {
				result.setMessgae(jsonObject
						.getString("message"));
			}
			// problems
			if (jsonObject.has("problems")) {
				result.setProblems(jsonObject
						.getString("problems"));
			}

		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		}
		return result;

	}

	public interface NetResultCallback {
		void onResult(BaseNetResult result);
	}

	public interface ErrorCallback {
		void onError(VolleyError error);
	}
}
