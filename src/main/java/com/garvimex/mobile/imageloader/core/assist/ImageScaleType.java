package com.garvimex.mobile.imageloader.core.assist;

/**
 * 解码缩放方式
 */
public enum ImageScaleType {
	/** 按 ImageView 的大小以 2 的幂缩小解码，结果不小于视图 */
	EXACTLY
}
