package com.garvimex.mobile.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.garvimex.mobile.imageloader.cache.memory.MemoryCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 软引用内存缓存：内存紧张时图片可被回收，取到 null 就重新加载。
 */
public class SoftMemoryCache implements MemoryCache {

	private final Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

	@Override
	public synchronized void put(String key, Bitmap value) {
		map.put(key, new SoftReference<Bitmap>(value));
	}

	@Override
	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> ref = map.get(key);
		return ref == null ? null : ref.get();
	}
}
