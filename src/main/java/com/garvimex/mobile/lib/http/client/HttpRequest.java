/*
 * Holds only the HttpMethod enum, which names the two request methods GET and POST.
 */
package com.garvimex.mobile.lib.http.client;

/**
 * 只用作请求方式的外层类
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
