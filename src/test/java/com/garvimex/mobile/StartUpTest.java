/*
 * Tests the SDK's start-up and its online card lookup against the back-end stub. They check that
 * the SDK screens refuse to open before start-up, that start-up logs in and puts the token into
 * the shared request headers, that a wrong app key leaves the user logged out, that device headers
 * still reach the login request when a GET builds the shared HTTP client first, that iniManEtc
 * launches the ETC home screen, and that a card query yields either issuer data or a failure
 * reason.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.ETCList;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.interfaces.MYRequestCallBack;
import com.garvimex.mobile.etcsdk.utils.GarvimexUtils;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;

import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J1 SDK 启动, J2 在线查卡 */
public class StartUpTest extends SdkTestBase {

	/** 未初始化 SDK 时打开充值首页或我的ETC卡：提示并关闭 */
	@Test
	public void screensRefuseBeforeStartUp() {
		// Built without startUp, relying on the base class having cleared the token and login flag
		// beforehand.
		for (Class<? extends Activity> screen : Arrays.asList(EtcTranferHomeActivity.class, ETCList.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals("请先初始化ETC", ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void startUpLogsInAndSetsTokenHeader() {
		startUp();
		assertTrue(BaseApplication.is_Login);
		assertFalse(BaseApplication.userId.isEmpty());
		assertFalse(GSETC.token.isEmpty());
		// Checks every header: |= keeps the flag true once a header named token carries the
		// current token, regardless of header order.
		boolean tokenHeader = false;
		for (Header h : BaseApplication.params.getHeaders()) {
			tokenHeader |= "token".equals(h.getName()) && GSETC.token.equals(h.getValue());
		}
		assertTrue(tokenHeader);
	}

	/** 进程里的第一个请求是 GET 时, 随后的登录请求仍带设备请求头 */
	@Test
	public void getBeforeFirstPostStillSetsRequestHeaders() throws Exception {
		ReflectionHelpers.setStaticField(HttpsUtils.class, "httpUtils", null);// 刚启动的进程还没有共享客户端
		// Sent before startUp so the shared client is built on the GET path; the assertions then
		// read what the server recorded for the later login POST.
		HttpsUtils.sendHttpDataGet(host, URLUtils.HOST + "/etcEXT/etcAmount", new CallBackParent(host, null) {
			public void Get_Result(String result) {
			}
		});
		startUp();
		String login = "/baseWeb/app/usercenter/platform/auththirdplatform";
		// requestHeaders is keyed by request path, and getFirst reads the first value of the named
		// header on that request.
		assertEquals("android", server.requestHeaders.get(login).getFirst("deviceType"));
		assertEquals("3", server.requestHeaders.get(login).getFirst("productType"));
	}

	@Test
	public void wrongAppKeyIsRefused() {
		// The server was started with APP_KEY, so any other key makes checkApp fail, and the
		// failure text handed back must contain errMsg.
		String result = startUp("another-key");
		assertTrue(result, result.contains("errMsg"));
		assertFalse(BaseApplication.is_Login);
		assertEquals("", GSETC.token);
	}

	/** 宿主用 iniManEtc 打开 ETC 首页并带上应用参数 */
	@Test
	public void iniManEtcOpensEtcHome() {
		GarvimexUtils.getInstance().iniManEtc(host, APP_KEY, USER, USER);
		Intent next = nextStarted(host);
		// Matched by class-name string rather than a Class literal, so the component name in the
		// launched Intent must be exactly this string.
		assertEquals("com.android.garvimex.sdk.etc.EtcTranferHomeActivity", next.getComponent().getClassName());
		assertEquals(APP_KEY, next.getStringExtra("appKey"));
	}

	@Test
	public void onlineQueryGivesIssuerDataOrItsReason() throws Exception {
		startUp();
		// The number is passed grouped with spaces and still resolves; the card holder comes back
		// under data.username.
		assertEquals("张三", new JSONObject(query("3701 0101 0100 0000 0011")).getJSONObject("data").getString("username"));
		// An unknown number arrives through onFailed, which query marks with the failed: prefix.
		assertTrue(query("37019999999999999999").startsWith("failed:"));
	}

	/**
	 * Same one-element-array pattern as startUp: onSuccess keeps the raw response, onFailed adds a
	 * prefix, so both outcomes are non-null and can be told apart.
	 */
	private String query(String cardNo) {
		final String[] result = new String[1];
		GSETC.getInstance(host).getEtcInfo(host, cardNo, new MYRequestCallBack() {
			public void onSuccess(String resp) {
				result[0] = resp;
			}

			public void onFailed(String resp) {
				result[0] = "failed:" + resp;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}
}
