package com.garvimex.mobile.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.entity.AuthParam;
import com.garvimex.mobile.etcsdk.interfaces.MYRequestCallBack;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.stub.BackEndServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * 宿主 App 的一方: 启动后台替身, 初始化 SDK, 打开 -Dscreen 指定的界面并打印它的标题和文字。
 * mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false -Dscreen=ETCList
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	private static final String APP_KEY = "example-app-key";

	@Test
	public void run() throws Exception {
		BackEndServer server = BackEndServer.start(APP_KEY);
		URLUtils.HOST = server.url();
		URLUtils.ETCURL = server.etcUrl();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GSETC.getInstance(host).iniGSETC(host, new AuthParam(APP_KEY, "010174", "13800000000", "13800000000"));
		final String[] result = new String[1];
		GSETC.getInstance(host).checkApp(host, null, new MYRequestCallBack() {
			public void onSuccess(String resp) { result[0] = "ok"; }
			public void onFailed(String resp) { result[0] = resp; }
		});
		idle(3000);
		System.out.println("checkApp: " + result[0]);

		String screen = System.getProperty("screen", "EtcTranferHomeActivity");
		String pkg = "OpenCardEtcActivity".equals(screen) ? "com.garvimex.mobile.activity." : "com.garvimex.mobile.etcsdk.activity.";
		Class<? extends Activity> cls = Class.forName(pkg + screen).asSubclass(Activity.class);
		Intent intent = new Intent(host, cls);
		if ("MyListView".equals(screen)) {
			intent.putExtra("style", 16);// 订单列表
		}
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		idle(3000);
		System.out.println("== " + screen);
		print(a.getWindow().getDecorView());
		server.stop();
	}

	private static void idle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
