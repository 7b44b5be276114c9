package com.garvimex.mobile.imageloader.cache.memory;

import android.graphics.Bitmap;

/**
 * 内存缓存，以图片地址为键
 */
public interface MemoryCache {

	void put(String key, Bitmap value);

	/** 没有或已被回收时返回 null */
	Bitmap get(String key);
}
