package com.garvimex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.activity.ETCList;
import com.garvimex.mobile.etcsdk.activity.EtcTranferHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/** 未初始化 SDK 时打开充值首页或我的ETC卡：提示并关闭 */
	@Test
	public void screensRefuseBeforeStartUp() {
		BaseApplication.is_Login = false;
		for (Class<? extends Activity> screen : java.util.Arrays.asList(EtcTranferHomeActivity.class, ETCList.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals("请先初始化ETC", ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}
}
