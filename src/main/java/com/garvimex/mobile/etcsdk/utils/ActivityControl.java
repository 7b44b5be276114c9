/*
 * Opens the ETC card reading screen that matches the reader type stored in shared preferences.
 * getInstance lazily creates one shared instance, and gotoReadEtc reads the "etcType" setting and
 * starts one of four activities. Every branch passes the isRead flag and sets
 * FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the task, the activities above it are
 * closed.
 */
package com.garvimex.mobile.etcsdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.garvimex.mobile.etcsdk.activity.EtcTranferShip;
import com.garvimex.mobile.etcsdk.activity.ReadETCBlueTooth;
import com.garvimex.mobile.etcsdk.activity.ReadEtcNFC;
import com.garvimex.mobile.etcsdk.activity.ReadEtcUSB;
import com.garvimex.mobile.utils.SharePreferenceUtils;

public class ActivityControl {
	/**
	 * Shared instance; it stays null until the first getInstance call creates it inside the
	 * class-locked double check.
	 */
	public static ActivityControl myActivityControl;
	
	public static ActivityControl getInstance(){
		if (myActivityControl==null) {
			synchronized (ActivityControl.class) {
				if (myActivityControl==null) {
					myActivityControl=new ActivityControl();
				}
			}
		}
		return myActivityControl;
	}
	/**
	 * 去读取ETC卡,1NFC 2蓝牙 3USB,其他进入中转页面
	 */
	public void gotoReadEtc(Activity context,boolean isRead){
		// A missing setting reads as 0 and goes to the default branch (the transfer page). For
		// example, etcType 2 opens the Bluetooth reader, and any value other than 1, 2 or 3 opens
		// the transfer page.
		int etcType=SharePreferenceUtils.getInstance(context).readIntConfig("etcType", 0);
		switch (etcType) {
		case 1:
			context.startActivity(new Intent(context, ReadEtcNFC.class)
			.putExtra("isRead", isRead)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case 2:
			context.startActivity(new Intent(context, ReadETCBlueTooth.class)
			.putExtra("isRead", isRead)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case 3:
			context.startActivity(new Intent(context, ReadEtcUSB.class)
			.putExtra("isRead", isRead)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		default:
			context.startActivity(new Intent(context, EtcTranferShip.class)
			.putExtra("isRead", isRead)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
	}
}
