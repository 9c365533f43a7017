/*
 * Outcome handed to a RequestCallback: a status code plus an optional message.
 */
package com.welravio.app.digitalcity.http;

/**
 * 访问结果Bean类，用于给回调
 */
public class RequestResult {
	
	//错误码常量
	public static int SUCCESS = 0;
	public static int FAILURE = -1;
	
	private int code;
	private String message;
	
	public RequestResult(int code) {
		this.code = code;
	}
	
	public RequestResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/*
	 * 是否请求成功
	 */
	public boolean isSuccess(){
		// Only code 0 (SUCCESS) counts as success; FAILURE (-1) and any other code do not.
		return this.code == SUCCESS;
	}
}
