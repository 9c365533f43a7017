/*
 * Adds nothing to RequestCallback; caches take it from callers and forward results to it.
 */
package com.welravio.app.digitalcity.cache;

import com.welravio.app.digitalcity.http.RequestCallback;

public interface ResponseCallback<T> extends RequestCallback<T> {

}
