/*
 * Wraps a TelephonyManager fetched once in the constructor. It reads the SIM's line number,
 * trimmed to start at its first 1, and maps the subscriber ID prefix to a carrier name.
 */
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
		// 没有存本机号码时为 ""; 去掉第一个 1 之前的部分 (如 +86), 没有 1 时原样返回
		if (NativePhoneNumber == null) {
			return "";
		}
		// For "+8613812345678", indexOf("1") is 3, giving "13812345678"; with no 1, max(-1, 0)
		// keeps the whole string.
		return NativePhoneNumber.substring(Math.max(NativePhoneNumber.indexOf("1"), 0));
	}

	public String getProvidersName() {
		String ProvidersName = null;
		// 返回唯一的用户ID;就是这张卡的编号神马的
		IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		// IMSI号前面3位460是国家，紧接着后面2位00 中国移动，01中国联通，03中国电信
		if (IMSI == null) {
			// 没有SIM卡
			return ProvidersName;
		}
		// 46000 and 46002 map to the same name; the checks run in order and stop at the first
		// match.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		// Returns null without a SIM card or for any other prefix.
		return ProvidersName;
	}
}
