package com.garvimex.mobile.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;
	private String IMSI;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getNativePhoneNumber() {
		String NativePhoneNumber=null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		// Throws if the number is null; with no "1" in it, indexOf returns -1 and substring
		// throws.
		return NativePhoneNumber.substring(NativePhoneNumber.indexOf("1"));
	}

	public String getProvidersName() {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号神马的
		IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		// IMSI号前面3位460是国家，紧接着后面2位00 中国移动，01中国联通，03中国电信
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		// Returns null for any other prefix.
		return ProvidersName;
	}
}
