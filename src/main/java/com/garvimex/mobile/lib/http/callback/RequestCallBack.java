/*
 * Subclasses must implement both outcome methods; onStart is optional and does nothing by default.
 * T sets the type of ResponseInfo.result.
 */
package com.garvimex.mobile.lib.http.callback;

import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.lib.http.ResponseInfo;

/**
 * 请求回调，三个方法都在主线程调用：先 onStart，再 onSuccess 或 onFailure 之一。
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
