/*
 * Appends one timestamped line to a log file under the external storage root, and returns early
 * when storage is not mounted. Once the file reaches EnvironmentShare.LOG_MAX_SIZE, it is renamed
 * to a time-stamped backup, and a fresh file is created in its place before the write.
 */
package com.garvimex.mobile.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  
 * 功能：日志保存
 * 简单：日志保存
 * 详细：日志保存
 *
 */
public class WriteLogFile {

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat bakFilesnameDate = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat format_YYYmmddhhmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 *                            
	 * 功能：日志输出处理
	 * 简单：日志输出
	 * 详细：日志输出
	 *                         
	 * @param str 写入日志的内容
	 */
	public static void  writeFileToSD(String str) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Log.d("info", "SD card is not avaiable/writeable right now");
			return;
		}
		try {
			String pathName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myw/";

			String fileName = EnvironmentShare.LOG_FILENAME;
			File path = new File(pathName);
			File file = new File(pathName + fileName);
			Log.d("info", "file" + file.getName());
			// 超过最大大小时，按时间重命名备份
			if (file.length() >= EnvironmentShare.LOG_MAX_SIZE) {
				try {
					// The backup is named after the current local time in yyyyMMddHHmmss form,
					// followed by .log, in the same directory.
					file.renameTo(new File(pathName + bakFilesnameDate.format(new Date()) + ".log"));
				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			}
			// The directory must exist before createNewFile, which would otherwise throw into the
			// outer catch. A missing file has length 0, so the size check above is skipped on the
			// first write.
			if (!path.exists()) {
				path.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			// Each entry is the time, then :===, then the text, then a newline.
			str = format_YYYmmddhhmmss.format(new Date()) + ":===" + str + "\n";
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				// Seeking to the current length turns the rw write into an append;
				// try-with-resources closes the file even when the write fails.
				raf.seek(raf.length());
				// 按 UTF-8 文本行追加
				raf.write(str.getBytes("UTF-8"));
			} catch (Exception e) {
				Common.printLog(e.toString());
			}
		} catch (Exception e) {
			Log.e("info", "Error on writeFilToSD.");
			Common.printLog(e.toString());
		}
	}
}
