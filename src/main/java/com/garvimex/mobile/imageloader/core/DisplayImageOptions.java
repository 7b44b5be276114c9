package com.garvimex.mobile.imageloader.core;

import android.graphics.Bitmap;

import com.garvimex.mobile.imageloader.core.assist.ImageScaleType;

/**
 * 单次显示的选项：占位图、失败图、空地址图、是否进内存缓存、解码方式。
 */
public class DisplayImageOptions {

	final int imageOnLoading;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final boolean resetViewBeforeLoading;

	private DisplayImageOptions(Builder builder) {
		imageOnLoading = builder.imageOnLoading;
		imageForEmptyUri = builder.imageForEmptyUri;
		imageOnFail = builder.imageOnFail;
		cacheInMemory = builder.cacheInMemory;
		imageScaleType = builder.imageScaleType;
		bitmapConfig = builder.bitmapConfig;
		resetViewBeforeLoading = builder.resetViewBeforeLoading;
	}

	public static class Builder {
		private int imageOnLoading;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean cacheInMemory;
		private ImageScaleType imageScaleType;
		private Bitmap.Config bitmapConfig;
		private boolean resetViewBeforeLoading;

		public Builder showImageOnLoading(int resId) {
			imageOnLoading = resId;
			return this;
		}

		public Builder showImageForEmptyUri(int resId) {
			imageForEmptyUri = resId;
			return this;
		}

		public Builder showImageOnFail(int resId) {
			imageOnFail = resId;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		/** 没有磁盘缓存，此项不起作用 */
		public Builder cacheOnDisk(boolean cacheOnDisk) {
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
			this.resetViewBeforeLoading = resetViewBeforeLoading;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
