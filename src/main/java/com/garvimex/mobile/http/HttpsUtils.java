/*
 * Sends JSON POST and plain GET requests through one shared, lazily built HttpUtils client, and
 * fills common headers. The first call to either send method creates the client with caching
 * disabled and the bundled SSL factory. It then calls iniHttp with the token and username stored
 * in preferences, which fills both BaseApplication.params and asyncHttpClient. Every request
 * reuses the same BaseApplication.params object. Headers added there apply to all later requests,
 * and a body set by a POST stays on it until replaced.
 */
package com.garvimex.mobile.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.lib.HttpUtils;
import com.garvimex.mobile.lib.http.RequestParams;
import com.garvimex.mobile.lib.http.callback.RequestCallBack;
import com.garvimex.mobile.lib.http.client.HttpRequest;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.EnvironmentShare;
import com.garvimex.mobile.utils.NetWorkUtils;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;

public class HttpsUtils {
	private static final String TAG = "garvimex";
	/**
	 * Created once by whichever send method runs first and reused for every later request.
	 */
	private static HttpUtils httpUtils=null;
	private static final int PORT = 443;
	
	/**
	 * 获取headerParams
	 * @param context
	 * @param myprogress
	 * @param token
	 * @param username
	 */
	public static void iniHttp(Context context, LinearLayout myprogress,
			String token, String username) {
		// Does nothing when BaseApplication.params is null. clearHttp runs first, so calling this
		// again replaces the params headers instead of adding duplicates.
		if (BaseApplication.params != null) {
			clearHttp();
			BaseApplication.params.addHeader("token", token);
			BaseApplication.params.addHeader("loginName", username);
			BaseApplication.params.addHeader("mac",ParentFunction.myfunction.getDeviceInfo(context));
			BaseApplication.params.addHeader("deviceType", "android");
			BaseApplication.params.addHeader("networkType", NetWorkUtils.getInstance().getNetworkClass(context)+"");
			BaseApplication.params.addHeader("operators", NetWorkUtils.getInstance().getOperatorName(context)+"");
			try {
			    BaseApplication.params.addHeader("sharePhone", GSETC.sharePhone);
			    // Any exception in this block skips the headers after it. For example, a null
			    // myinfoobj leaves out area and channelNo, while sharePhone is already added. area
			    // is sent only when the position is non-null and non-empty, URL-encoded as UTF-8.
			    if(!"".equals(BaseApplication.myinfoobj.getPosition())&&BaseApplication.myinfoobj.getPosition()!=null)
			    BaseApplication.params.addHeader("area", URLEncoder.encode(BaseApplication.myinfoobj.getPosition(), "utf-8"));
				BaseApplication.params.addHeader("channelNo",EnvironmentShare.getChannel(context));
			} catch (UnsupportedEncodingException e1) {
			    e1.printStackTrace();
			} catch (Exception e) { 
			}
			BaseApplication.params.addHeader("productType", "3");
			try {
				// A failure here, such as a null authParam, is ignored and the appKey header is
				// left out.
				BaseApplication.params.addHeader("appKey", GSETC.authParam.getAppKey());
			} catch (Exception e) { 
			}
			try { 
				BaseApplication.params.addHeader("version", ParentFunction.myfunction.getVersionCode(context)+"");
			} catch (Exception e) {
				Common.printLog(e.toString());
			}
			// The asyncHttpClient gets only the first four identity headers plus the same SSL
			// factory as the shared client.
			BaseApplication.asyncHttpClient.setSSLSocketFactory(SSLMyYiSocketFactory.getSocketFactory(context));
			BaseApplication.asyncHttpClient.addHeader("token", token);
			BaseApplication.asyncHttpClient.addHeader("loginName", username);
			BaseApplication.asyncHttpClient.addHeader("mac",ParentFunction.myfunction.getDeviceInfo(context));
			BaseApplication.asyncHttpClient.addHeader("deviceType", "android");
		}
	}

	/**
	 * 上传用户Id
	 */
	public static void setHeaderParams() {
		// userId is not set by iniHttp, and iniHttp's clearHttp removes it from params. Call this
		// again after every iniHttp.
		BaseApplication.params.addHeader("userId", BaseApplication.userId);
		BaseApplication.asyncHttpClient.addHeader("userId", BaseApplication.userId);
	}

	/**
	 * 清理请求头
	 */
	public static void clearHttp() {
		// Only the headers of params are cleared; asyncHttpClient keeps its headers.
		if (BaseApplication.params != null && BaseApplication.params.getHeaders()!= null){
			BaseApplication.params.getHeaders().clear();
		}
	}

	/**
	 * post+json
	 */
	public static synchronized void sendHttpData(Activity context, String jsonStr,
			String URL, RequestCallBack<String> requestCall)
					throws ClientProtocolException, IOException {
		// Configuration runs only on the first send, so the stored token and username are read
		// once. Later credential changes need an explicit iniHttp. The method is synchronized, so
		// only one thread builds the client and sets the shared body.
		if (httpUtils == null) {
			httpUtils = new HttpUtils(BaseApplication.TIMEOUT);
			int noCache=0;
			// An expiry of 0 for both the current and default cache means responses are not served
			// from cache.
			httpUtils.configCurrentHttpCacheExpiry(noCache);
			httpUtils.configDefaultHttpCacheExpiry(noCache);
			// 使用自带证书的SSLSocketFactory
			httpUtils.configSSLSocketFactory(SSLMyYiSocketFactory.getSocketFactory(context));
			// Registers https on port 443 with the keystore-backed factory, in addition to
			// configSSLSocketFactory.
			httpUtils.configRegisterScheme(new Scheme("https", SSLMyYiSocketFactory.getSocketFactory(context), PORT));
			String username = SharePreferenceUtils
					.getInstance(context).readConfig("username", "");
			String token = SharePreferenceUtils
					.getInstance(context).readConfig("token", "");
			iniHttp(context, null, token, username);
		}
		RequestParams local_params = BaseApplication.params;
		Log.i(TAG, "http " + URL + "  " + jsonStr);
		local_params.setContentType("application/json");
		// The body is the JSON string encoded as UTF-8. The StringEntity constructor can throw
		// UnsupportedEncodingException, which is covered by the declared IOException.
		local_params.setBodyEntity(new StringEntity(jsonStr, "UTF-8"));
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, local_params,
				requestCall);
	}
	public static synchronized void sendHttpDataGet(Context context,
			String URL, RequestCallBack<String> requestCall)
			throws ClientProtocolException, IOException {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(BaseApplication.TIMEOUT);
			int noCache=0;
			httpUtils.configCurrentHttpCacheExpiry(noCache);
			httpUtils.configDefaultHttpCacheExpiry(noCache);
			// 与 POST 共用客户端, 同样使用自带证书的SSLSocketFactory并设置请求头
			httpUtils.configSSLSocketFactory(SSLMyYiSocketFactory.getSocketFactory(context));
			httpUtils.configRegisterScheme(new Scheme("https", SSLMyYiSocketFactory.getSocketFactory(context), PORT));
			iniHttp(context, null, SharePreferenceUtils.getInstance(context).readConfig("token", ""),
					SharePreferenceUtils.getInstance(context).readConfig("username", ""));
		}
		RequestParams local_params = BaseApplication.params;
		Log.i(TAG, "http " + URL );
		// Only the content type is set here. Any body entity left on the shared params by an
		// earlier POST is not cleared.
		local_params.setContentType("application/json");
		
		httpUtils.send(HttpRequest.HttpMethod.GET, URL, local_params,
				requestCall);
	}
	
}
