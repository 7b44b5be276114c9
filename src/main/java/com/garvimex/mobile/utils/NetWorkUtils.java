/*
 * Lazily created singleton that reports the carrier name and a coarse connection class, and shows
 * a toast warning only on 2G links. showNetInfoShip relies on getNetworkClass, which reads the
 * active network from ConnectivityManager.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络信息：运营商、网络类型
 */
public class NetWorkUtils {
	private static NetWorkUtils instance;

	private NetWorkUtils() {
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NetWorkUtils getInstance() {
		if (instance == null) {
			instance = new NetWorkUtils();
		}
		return instance;
	}

	/** 运营商名称 */
	public String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service gives an empty name instead of null.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	/** 网络类型：WIFI、2G、3G、4G，未连接为 "" */
	public String getNetworkClass(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, reports an empty string, so showNetInfoShip
		// stays silent while offline.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Mobile subtypes not listed here, including unknown ones, fall through to the default and
		// are reported as 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	/** 2G 网络时提示 */
	public void showNetInfoShip(Context context, String message) {
		if ("2G".equals(getNetworkClass(context))) {
			Common.showToast(context, message);
		}
	}
}
