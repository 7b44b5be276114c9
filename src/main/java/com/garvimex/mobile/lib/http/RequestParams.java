package com.garvimex.mobile.lib.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：请求头列表、Content-Type 和 POST 的请求体。
 */
public class RequestParams {
	/**
	 * Final and handed out by getHeaders, so callers change this exact list.
	 */
	private final List<Header> headers = new ArrayList<Header>();
	/**
	 * Stays null until set; nothing here derives it from the body.
	 */
	private String contentType;
	private HttpEntity bodyEntity;

	public RequestParams() {
	}

	/**
	 * Plain add: a second header of the same name is sent too (HttpsUtils clears the list first).
	 */
	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/** 返回的就是内部列表本身，clear() 即清空 */
	public List<Header> getHeaders() {
		return headers;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Null by default; per the class comment only a POST sends this body.
	 */
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
