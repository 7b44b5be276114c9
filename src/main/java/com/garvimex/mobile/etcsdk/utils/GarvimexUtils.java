/*
 * Collects identifying data about the host app and device and launches the ETC home activity in a
 * separate package. iniManEtc gathers the package name, a WiFi MAC based id and an MD5 signature
 * string through the helper methods. It adds these with the app key, phone and user as intent
 * extras, and starts the activity by explicit component name.
 */
package com.garvimex.mobile.etcsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.tencent.mm.openapi.MD5;

public class GarvimexUtils {
	/**
	 * Shared instance created on demand by getInstance under a class lock.
	 */
	public static GarvimexUtils GarviMexEtc;
	public static GarvimexUtils getInstance(){
		if (GarviMexEtc==null) {
			synchronized (GarvimexUtils.class) {
				if (GarviMexEtc==null) {
					GarviMexEtc=new GarvimexUtils();
				}
			}
		}
		return GarviMexEtc;
	}
	public void iniManEtc(Context context,String appKey,String phone,String user){
		Intent intent=new Intent();
		// An explicit component in another package; startActivity throws ActivityNotFoundException
		// if that activity is not installed.
		ComponentName cn=new ComponentName("com.android.garvimex.sdk.etc", "com.android.garvimex.sdk.etc.EtcTranferHomeActivity");
		
		String packageName=getPkgName(context);
		String unicode=getLocalMacAddressFromWifiInfo(context);
		String sighInfo=getSignature(context);
		intent.putExtra("appKey", appKey);
		intent.putExtra("user", user);
		intent.putExtra("packageName", packageName);
		intent.putExtra("phone", phone);
		intent.putExtra("unicode", unicode);
		intent.putExtra("signInfo", sighInfo);
		// position is always sent as 0 from this entry point.
		intent.putExtra("position", 0);
		intent.setComponent(cn);
		
		Log.i("garvimex", "appKey:"+appKey+" packageName:"+packageName+" signInfo:"+sighInfo);
		context.startActivity(intent);
	}
	/**
	   * 获取签名
	   * 
	   */
	  public  String getSignature(Context context) {
			// Stays empty when no package info is found, so callers get "" rather than null.
			String lsSign = "";

			String pkgname = getPkgName(context);
			Signature[] asignature = getRawSignature(context, pkgname);
			if (asignature != null && asignature.length != 0) {
				for (int i = 0, k = asignature.length; i < k; i++) {
					String hexString = MD5
							.getMessageDigest(asignature[i].toByteArray());
					// Each signing certificate's bytes are MD5-hashed and the hex strings are
					// concatenated in array order. For example, two certificates give two digests
					// joined back to back.
					lsSign += hexString;
				}
				Log.i("garvimex", lsSign);
				return lsSign;
			} else {
				return lsSign;
			}
		}
	  /**
		 * 获取签名
		 * 
		 * @param context
		 * @param s
		 * @return
		 */
		public  Signature[] getRawSignature(Context context, String s) {
			PackageInfo packageinfo = null;
			try {
				PackageManager packagemanager = context
						.getPackageManager();
				// 64 is PackageManager.GET_SIGNATURES, so the returned PackageInfo carries the
				// signatures array.
				packageinfo = packagemanager.getPackageInfo(s, 64);
			} catch (PackageManager.NameNotFoundException namenotfoundexception) {
				namenotfoundexception.printStackTrace();
			}

			// A NameNotFoundException is only printed, so execution reaches this null check and
			// the method returns null.
			if (packageinfo == null) {
				System.out.println("err");
				return null;
			} else {
				return packageinfo.signatures;
			}

		}
		/**
		   * 获取包名
		   * 
		   * 
		   */
		  public String getPkgName(Context context) {
		    return context.getPackageName();
		  }
		  /**
			 * 获取本地主机的MAC地址
			 * 
			 * @param act
			 */
			public  String getLocalMacAddressFromWifiInfo(Context act) {
				try {
					WifiManager wifi = (WifiManager) act
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					String adress = info.getMacAddress();

					// An empty address is replaced with the current time in milliseconds, so the
					// id is not stable across calls. A null address is not equal to "" and is
					// returned as is.
					if ("".equals(adress)) {
						return "" + System.currentTimeMillis();
					}

					return adress;
				} catch (Exception e) {
					// Any exception, such as a null WifiManager or connection info, yields this
					// fixed string instead.
					return "1234567890";
				}
			}
}
