package com.garvimex.mobile.imageloader.core;

import android.content.Context;

import com.garvimex.mobile.imageloader.cache.memory.MemoryCache;

/**
 * 图片加载器配置，目前只有内存缓存一项
 */
public class ImageLoaderConfiguration {

	final MemoryCache memoryCache;

	private ImageLoaderConfiguration(Builder builder) {
		memoryCache = builder.memoryCache;
	}

	public static class Builder {
		private MemoryCache memoryCache;

		/** context 目前不用 */
		public Builder(Context context) {
		}

		public Builder memoryCache(MemoryCache memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
