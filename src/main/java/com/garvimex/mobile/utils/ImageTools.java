/*
 * Loads, shrinks and stores bitmaps. readBitmapAutoSize decodes a file at a power-of-two subsample
 * that fits a box. compressImage re-encodes a bitmap as JPEG at falling quality until it fits a
 * size bound. savaPhotoToLocal writes a bitmap to a timestamped JPEG in app storage. The three are
 * independent, and a caller may chain them, e.g. read, compress, then save.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvimex.mobile.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读取、压缩、保存
 */
public class ImageTools {
	/** 压缩后的上限 100KB */
	private static final int MAX_KB = 100;

	/**
	 * 按最大宽高计算采样比例读取图片
	 */
	public static Bitmap readBitmapAutoSize(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before memory is spent.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both scaled sides fit. For 4000x3000 into 1024x1024: sample 1
		// gives 4000, 2 gives 2000, and 4 gives 1000 and 750, so the sample is 4.
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * JPEG 质量逐步降低，直到小于 100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down 100, 90, and so on to 10 at most; at 10 the loop stops even if the
		// output is still larger than MAX_KB. The size test uses whole kilobytes, so anything
		// under 101KB counts as 100 and passes.
		while (baos.size() / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// Returns a new bitmap decoded from the compressed bytes; the input bitmap is left as it
		// was.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 保存为 JPEG，返回文件路径；失败返回 null
	 */
	public static String savaPhotoToLocal(Bitmap bitmap) {
		Context context = BaseApplication.mContext;
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir can return null when shared storage is unavailable, so the internal
		// cache directory is used instead.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Uses a fixed quality of 80, separate from compressImage's loop.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			Common.printLog(e.toString());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
