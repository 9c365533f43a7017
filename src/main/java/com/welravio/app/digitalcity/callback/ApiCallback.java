/*
 * Generic request listener: onStart fires before sending, then onSuccess with the parsed result or
 * onFailure.
 */
package com.welravio.app.digitalcity.callback;

import com.welravio.app.digitalcity.bean.ProviderResult;

/**
 * Request callback
 */
public interface ApiCallback<T> {
	void onStart();
	void onSuccess(T result);
	void onFailure(ProviderResult result);
}
