/*
 * Static helpers for device environment data. They report whether external storage is mounted and
 * give its path, read the device ID or line number from TelephonyManager, and read the channel
 * name from the app's meta-data. The class also holds the log file name and size limit that
 * WriteLogFile reads, and a log directory path.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 功能：SD卡 渠道 设备号
 * 简单：设备信息
 *
 */
public class EnvironmentShare {

    /**
     * SD卡目录及日志文件
     */
    public static String SD_AbsoultDIR           = "/mnt/sdcard";
    /**
     * Built once at class load from SD_AbsoultDIR; assigning SD_AbsoultDIR later does not update
     * it.
     */
    public static String LOG_DIR         		 = SD_AbsoultDIR + "/myw/AndroidLog/";
    public static String LOG_FILENAME            = "syslog.log";
	// 日志最大大小
	private static final int BYTE_SIZE = 1024;
	private static final int CHAR_SIZE = 1024;
	private static final int MBYTE_SIZE = 10;
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes; WriteLogFile renames the log to a backup once its
	 * length reaches this value.
	 */
	public static int LOG_MAX_SIZE = BYTE_SIZE * CHAR_SIZE * MBYTE_SIZE;
	
	/**
	 * 功能：判断ＳＤ卡状态
	 * 简单：判断
	 * 详细：判断设备ＳＤ卡状态是否正常
	 * 
	 * @param context 上下文
	 */
	public static boolean haveSdCard(Context context) {
		// The context argument is not used; the result depends only on whether external storage
		// reports MEDIA_MOUNTED.
		boolean have = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			have = true;
		}
		return have;
	}

	/**
	 * 功能：获取ＳＤ卡绝对路径
	 * 简单：获取ＳＤ卡路径
	 * 详细：获取ＳＤ卡绝对路径
	 * 
	 * @param context 上下文
	 */
	public static String getSdCardAbsolutePath(Context context) {
		// Returns null, not an empty string, when storage is not mounted, so callers must check
		// the result before building paths from it.
		String path = null;
		if (haveSdCard(context)) {
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 功能：获取设备号或本机号码
	 * 简单：获取
	 * 详细：0 返回设备号，1 返回本机号码（为空时返回空字符串）
	 * 
	 * @param context 上下文
	 * @param intdata 常量标识
	 */
	public static String getIMEI(Context context, int intdata) {
		String imeiorneumber = null;
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 0 gives the device ID, which may be null; 1 gives the line number with null turned into
		// ""; any other value returns null.
		switch (intdata) {
		case 0:
			imeiorneumber = telephoneManager.getDeviceId();
			break;
		case 1:
			imeiorneumber = telephoneManager.getLine1Number();
			if (imeiorneumber == null || "".equals(imeiorneumber)) {
				imeiorneumber = "";
			}
			break;
		}
		
		return imeiorneumber;
	}
	
	/**
	 * 功能： 获取渠道
	 * 详细：从应用的meta-data里面获取渠道
	 * 
	 * @param context 上下文
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the key is absent from the meta-data; the "garvimex" fallback is
			// used only when the package lookup fails.
			return appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "garvimex";
	}
}
