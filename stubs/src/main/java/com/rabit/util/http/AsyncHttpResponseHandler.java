// Stand-in for the Rabit TA async HTTP library (com.rabit.util.http.AsyncHttpResponseHandler):
// callbacks of AsyncHttpClient, all delivered on the main thread; override what you need.
package com.rabit.util.http;

public class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
