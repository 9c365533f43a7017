/*
 * Volley-based requester. getRequest and postRequest both go through doRequest, which builds a
 * GsonRequest for class T and adds it to the given queue. It reports the outcome to the registered
 * RequestCallback as a RequestResult plus the parsed data. The callback is set through setCallback
 * before a request and cleared after its first result, so each registration gets at most one
 * result.
 */
package com.welravio.app.digitalcity.http;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequester<T> {


	private RequestCallback<T> callback;
	

	public void setCallback(RequestCallback<T> callback){
		this.callback = callback;
	}

	/**
	 * 返回的请求可以取消
	 */
	public Request<T> getRequest(RequestQueue queue,
								String url, Class<T> clazz) {
		return doRequest(GsonRequest.Method.GET, queue, url, null,clazz);
	}
	
	/**
	 * 返回的请求可以取消
	 */
	public Request<T> postRequest(RequestQueue queue,
			String url, Map<String, String> params,Class<T> clazz) {
		
		return doRequest(GsonRequest.Method.POST, queue, url, params,clazz);
	}
	
	/**
	 * 返回的请求可以取消
	 */
	private Request<T> doRequest(int method, RequestQueue queue,
			String url, final Map<String, String> params,Class<T> clazz) {
		
		// 创建请求
		GsonRequest<T> request = new GsonRequest<T>(method, url,clazz,
				new Response.Listener<T>() {

					@Override
					public void onResponse(T response) {
						if (callback != null) {
							// A null parsed response is reported as FAILURE with a parse-error
							// message, and the data passed is null.
							if(response != null){
								callback.onResult(new RequestResult(
										RequestResult.SUCCESS), response);
							}else{
								callback.onResult(new RequestResult(
										RequestResult.FAILURE,"Gson Parse Error!"), response);
							}
							
							// Clearing here means a later request on this instance needs
							// setCallback again. If two requests share one registration, only the
							// first to finish is reported.
							callback = null;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (callback != null) {
							callback
									.onResult(new RequestResult(
											RequestResult.FAILURE, error
													.getMessage()), null);
							callback = null;
						}
					}
				});

		// Parameters are attached only for POST; getRequest passes null.
		if(method == GsonRequest.Method.POST){
			request.setParams(params);
		}
		
		if (callback != null) {
			callback.onStart();
		}
		
		// With a null queue nothing is sent and null is returned, even though onStart has already
		// run.
		if (queue != null) {
			queue.add(request);
		} else {
			request = null;
		}
		return request;
	}
	
	/**
	 * 将单个参数包装为Map
	 */
	public static Map<String, String> singleParam(String key,String value){
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}
}
