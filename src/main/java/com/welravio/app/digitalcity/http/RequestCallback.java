package com.welravio.app.digitalcity.http;

/**
 * 访问结果接口，用于请求回调
 * @param <T> 注意不能泛型嵌套例如List<T>,如需使用需要重新包装内部类实现
 */
public interface RequestCallback<T> {

	void onStart();

	/**
	 * Called at most once per request, with data null on failure; result.isSuccess() tells which
	 * case it is.
	 */
	void onResult(RequestResult result, T data);
}
