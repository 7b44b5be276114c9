package com.garvimex.mobile.lib;

import android.os.Handler;
import android.os.Looper;

import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.lib.http.RequestParams;
import com.garvimex.mobile.lib.http.ResponseInfo;
import com.garvimex.mobile.lib.http.callback.RequestCallBack;
import com.garvimex.mobile.lib.http.client.HttpRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 客户端：请求在后台线程执行，回调（onStart，然后 onSuccess 或 onFailure）都回到主线程。
 * 2xx 算成功，其他状态码或连接失败算失败（连接失败的错误码为 0）。不做缓存。
 */
public class HttpUtils {

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SchemeRegistry schemeRegistry = new SchemeRegistry();
	private final DefaultHttpClient httpClient;
	/** 只记下数值，不做缓存 */
	private long currentHttpCacheExpiry;
	private long defaultHttpCacheExpiry;

	/**
	 * @param connTimeout 连接和读取超时，毫秒
	 */
	public HttpUtils(int connTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, connTimeout);
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// 默认的 https；configSSLSocketFactory / configRegisterScheme 会替换它
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentHttpCacheExpiry = expiry;
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultHttpCacheExpiry = expiry;
		return this;
	}

	public HttpUtils configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		return this;
	}

	public HttpUtils configRegisterScheme(Scheme scheme) {
		schemeRegistry.register(scheme);
		return this;
	}

	/**
	 * Headers, Content-Type and body are taken from params now, on the calling thread, so a later
	 * change to the shared params does not touch this request.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpRequestBase request;
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			if (params != null && params.getBodyEntity() != null) {
				post.setEntity(params.getBodyEntity());
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		if (params != null) {
			for (Header header : params.getHeaders()) {
				request.addHeader(header);
			}
			if (params.getContentType() != null) {
				request.setHeader("Content-Type", params.getContentType());
			}
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = httpClient.execute(request);
					final int code = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					final String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
					if (code >= 200 && code < 300) {
						handler.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess(new ResponseInfo<T>((T) body));
							}
						});
					} else {
						postFailure(callBack, code, response.getStatusLine().getReasonPhrase());
					}
				} catch (Exception e) {
					// 连不上、超时、读失败：没有状态码
					postFailure(callBack, 0, e.toString());
				}
			}
		});
	}

	private void postFailure(final RequestCallBack<?> callBack, final int code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(code, msg), msg);
			}
		});
	}
}
