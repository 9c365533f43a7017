package com.welravio.app.digitalcity.callback;

import android.os.Handler;
import android.os.Looper;

import c.ab;
import c.e_2;
import c.f;
import c.q;
import c.s;
import c.w;
import c.z;

import com.google.gson.Gson;
import com.welravio.app.digitalcity.bean.ProviderResult;

import java.io.IOException;
import java.util.Map;

/**
 * Process-wide singleton whose callbacks are always posted to the main thread through mainHandler.
 */
public class HttpClient {
	private static HttpClient instance = null;
	private w client;
	private Handler mainHandler;

	private HttpClient() {
		client = new w();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Double-checked locking without a volatile field, so one thread may see instance before
	 * construction has finished.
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
	 * Params must not be null because they are iterated. The form body built here is attached to a
	 * request labelled get.
	 */
	public void get(String url, Map<String, String> params, final ApiCallback callback, final Class clazz) {
		q.a_2 builder = new q.a_2();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.a(entry.getKey(), entry.getValue());
		}
		z request = new z.a_2().a(builder.a()).a(url).a();
		enqueue(request, callback, clazz);
	}

	public void post(String url, Map<String, String> params, Map<String, String> headers, final ApiCallback callback, final Class clazz) {
		q.a_2 builder = new q.a_2();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.a(entry.getKey(), entry.getValue());
		}
		z request = new z.a_2().a(builder.a()).a(url).a(s.a(headers)).a();

		enqueue(request, callback, clazz);
	}

	private void enqueue(z request, final ApiCallback callback, final Class clazz) {
		// onStart runs synchronously on the caller's thread, and the other callbacks come later on
		// the main looper.
		callback.onStart();
		client.a(request).a(new f() {
			@Override
			public void a(e_2 call, IOException e) {
				// Every network-level IOException is reported only as "net_error", and the
				// exception itself is dropped.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(new ProviderResult("failure", "net_error"));
					}
				});
			}

			@Override
			public void a(e_2 call, final ab response) throws IOException {
				try {
					final String body = response.e().d();
					// Gson returns null for an empty body, which is reported as no_data rather
					// than success.
					Object result = new Gson().fromJson(body, clazz);
					if(result == null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(new ProviderResult("failure", "no_data"));
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// The body is parsed a second time here, so onSuccess gets a fresh
								// object and not the one checked above.
								callback.onSuccess(new Gson().fromJson(body, clazz));
							}
						});
					}
				} catch (Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(new ProviderResult("failure", "no_data"));
						}
					});
				}
			}
		});
	}
}
