/*
 * Adapter contract for a pinned section header: for each position it reports one of three header
 * states, binds the header view and supplies a Filter.
 */
package com.garvimex.mobile.widget;

import android.view.View;
import android.widget.Filter;

/**
 * 悬浮头 处理接口
 */
public interface IPinnedHeader {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public int getPinnedHeaderState(int position);

	public void configurePinnedHeader(View header, int position);

	public Filter getFilter(int positon);
}
