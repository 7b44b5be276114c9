/*
 * Shared Robolectric base for the SDK tests: before each test it starts a fresh BackEndServer with
 * APP_KEY, points the static URLUtils hosts at it, clears the static token and login flag, and
 * builds a plain host Activity. After each test it stops the server. SDK callbacks land on the
 * main looper, so waitFor and idleFor keep idling that looper with short real sleeps between
 * passes, letting background requests finish. startUp runs the host's iniGSETC then checkApp
 * sequence and returns its outcome, and the other helpers build screens, take the next started
 * Intent and collect visible text.
 */
package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.entity.AuthParam;
import com.garvimex.mobile.etcsdk.interfaces.MYRequestCallBack;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.stub.BackEndServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** 测试基类: 启动后台替身并把 URLUtils 指向它, 提供 SDK 启动和等待主线程的工具 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static final String APP_KEY = "test-app-key";
	protected static final String USER = "13800000000";
	protected BackEndServer server;
	protected Activity host;

	@Before
	public void startServer() {
		// Each test gets its own server, and URLUtils holds static hosts, so both assignments
		// below must follow or requests would go to whatever host was set before.
		server = BackEndServer.start(APP_KEY);
		URLUtils.HOST = server.url();
		URLUtils.ETCURL = server.etcUrl();
		// Token and login flag are static and outlive a test in the same JVM, so clearing them
		// makes every test begin logged out.
		GSETC.token = "";
		BaseApplication.is_Login = false;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 宿主调用 iniGSETC 和 checkApp, 返回 checkApp 的结果 ("ok" 或失败信息) */
	protected String startUp(String appKey) {
		// iniGSETC must run before checkApp on the same GSETC instance; USER is passed for both of
		// the last two AuthParam arguments.
		GSETC.getInstance(host).iniGSETC(host, new AuthParam(appKey, "010174", USER, USER));
		// One-element array so the anonymous callback can hand back a value; null means neither
		// callback has fired yet.
		final String[] result = new String[1];
		GSETC.getInstance(host).checkApp(host, null, new MYRequestCallBack() {
			public void onSuccess(String resp) {
				result[0] = "ok";
			}

			public void onFailed(String resp) {
				result[0] = resp;
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	protected void startUp() {
		assertEquals("ok", startUp(APP_KEY));
	}

	/** 跑主线程直到条件成立 (最多 10 秒) */
	protected static void waitFor(BooleanSupplier condition) {
		// The bound is wall-clock time, not looper time: each pass runs queued main-thread work,
		// checks the condition, then sleeps 10 ms so network threads can post their callbacks.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(10);
		}
		fail("timed out");
	}

	/** 跑主线程一段时间, 让网络回调落地 */
	protected static void idleFor(long ms) {
		// Unlike waitFor there is no condition and no failure; it always runs the full ms, which
		// gives callbacks that should not fire time to show up.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent nextStarted(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 界面上所有可见文字, 以换行分隔 */
	protected static String shownText(View v) {
		StringBuilder sb = new StringBuilder();
		// isShown also requires every ancestor to be visible, so text under a hidden group is
		// skipped even though the recursion still visits it; buttons are TextViews and count too.
		if (v.isShown() && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(shownText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the polling loops keep going on
			// wall-clock time either way.
			Thread.currentThread().interrupt();
		}
	}
}
