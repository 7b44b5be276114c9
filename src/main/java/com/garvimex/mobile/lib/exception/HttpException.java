/*
 * Checked exception passed to RequestCallBack.onFailure. The code is fixed at construction and
 * read back through getExceptionCode, and the message through getMessage.
 */
package com.garvimex.mobile.lib.exception;

/**
 * 网络请求失败：exceptionCode 为 HTTP 状态码，连不上服务器（无状态码）时为 0。
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = -6209516346306547352L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
