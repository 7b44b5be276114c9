/*
 * Wraps a successful response body so RequestCallBack.onSuccess receives it as type T.
 */
package com.garvimex.mobile.lib.http;

/**
 * 请求成功的结果，result 为响应体
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
