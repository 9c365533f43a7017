/*
 * Shared OkHttp wrapper. One lazily created instance holds a single OkHttpClient and a Handler
 * bound to the main looper. get and post both encode the parameter map as a form body sent with
 * POST, and post also sets headers from a map. Both hand off to enqueue, which calls onStart
 * synchronously and runs the call asynchronously. It then posts exactly one of onSuccess or
 * onFailure to the main thread, with the body parsed by Gson into the given class.
 */
package com.welravio.app.digitalcity.callback;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.bean.ProviderResult;

import java.io.IOException;
import java.util.Map;

public class HttpClient {
	private static HttpClient instance = null;
	private OkHttpClient client;
	private Handler mainHandler;

	private HttpClient() {
		client = new OkHttpClient();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Creates the shared instance on the first call. The inner check inside the synchronized block
	 * stops two first callers from each building a client.
	 */
	public static HttpClient getInstance() {
		if(instance == null) {
			synchronized(HttpClient.class) {
				if(instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Encodes params as a form body and sends it with POST, like post but with no extra headers.
	 */
	public void get(String url, Map<String, String> params, final ApiCallback callback, final Class clazz) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		Request request = new Request.Builder().post(builder.build()).url(url).build();
		enqueue(request, callback, clazz);
	}

	public void post(String url, Map<String, String> params, Map<String, String> headers, final ApiCallback callback, final Class clazz) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		Request request = new Request.Builder().post(builder.build()).url(url).headers(Headers.of(headers)).build();

		enqueue(request, callback, clazz);
	}

	private void enqueue(Request request, final ApiCallback callback, final Class clazz) {
		// onStart runs on the calling thread before the call is queued, so a null callback throws
		// here and nothing is sent.
		callback.onStart();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Connection or I/O failures before any response arrive here and are
						// reported as net_error.
						callback.onFailure(new ProviderResult("net_error", "net_error"));
					}
				});
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					// An empty body makes Gson return null, which is reported as no_data.
					// Malformed JSON or a failed read throws and is caught below, also as no_data.
					final String body = response.body().string();
					Object result = new Gson().fromJson(body, clazz);
					if(result == null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(new ProviderResult("no_data", "no_data"));
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// onSuccess receives a second object parsed from the same body,
								// built on the main thread.
								callback.onSuccess(new Gson().fromJson(body, clazz));
							}
						});
					}
				} catch (Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(new ProviderResult("no_data", "no_data"));
						}
					});
				}
			}
		});
	}
}
