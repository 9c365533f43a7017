/*
 * Callbacks for one load: start, failure with a ProviderResult, or typed success.
 */
package com.welravio.app.digitalcity.base;

import com.welravio.app.digitalcity.bean.ProviderResult;

public interface ResultCallback<T> {

	public void onStart();
	public void onFailure(ProviderResult result);
	public void onSuccess(T content);
}
