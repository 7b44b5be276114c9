package com.garvimex.mobile.etcsdk.activity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;

import com.acs.smartcard.Reader;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.CardSDKAsyncResponseHandler;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USB读卡器读卡界面：打开插入的读卡器后读卡，结果交给 BaseReadEtc 联机查询
 */
public class ReadEtcUSB extends BaseReadEtc {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.read_etc_usb);
		super.onCreate(savedInstanceState);
		setInitHeadStatus(true, false, true, "USB读卡器", R.color.my_color_1, 0, 0, 1);
		GSETC.terminalType = "3";	// USB读卡器
		openAndRead();
	}

	/**
	 * 读卡器未打开时打开第一个USB设备，然后读卡；没有设备时只提示
	 */
	private void openAndRead() {
		UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
		if (BaseApplication.mReader == null || !BaseApplication.mReader.isOpened()) {
			BaseApplication.mReader = new Reader(usbManager);
			Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
			if (!devices.hasNext()) {
				Common.showToast(this_context, "未检测到USB读卡器，请插入读卡器");
				return;
			}
			try {
				BaseApplication.mReader.open(devices.next());
			} catch (Exception e) {
				Common.printLog(e.toString());
				Common.showToast(this_context, "USB读卡器打开失败");
				return;
			}
		}
		progress_layout.setVisibility(View.VISIBLE);
		progress_content.setText("正在读卡，请把卡片插入读卡器");
		CardSDK.instance().startICReadTask(0, 0, new CardSDKAsyncResponseHandler() {
			@Override
			public void onStart() {
				progress_layout.setVisibility(View.VISIBLE);
				progress_content.setText("正在读卡，操作完成前请勿拔卡");
			}

			@Override
			public void onSuccess(Object response) {
				getEtcInfoOnline(response.toString());
				CardSDK.instance().stopICReadTask();
			}

			@Override
			public void onProgress(int code, String detail) {
				if (code == 176) {
					progress_content.setText("正在读卡，请把卡片插入读卡器");
				}
			}

			@Override
			public void onFailure(Object response) {
				// 与蓝牙读卡相同：JSON 表示卡未就绪，继续等待插卡
				try {
					new JSONObject(response.toString());
					progress_content.setText("正在读卡，请把卡片插入读卡器");
				} catch (JSONException e) {
					progress_layout.setVisibility(View.GONE);
					Common.showToast(this_context, "读卡失败");
				}
			}
		});
	}
}
