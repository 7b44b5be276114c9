package com.garvimex.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListViewFill extends ListView {//自适应高度的ListView

	public MyListViewFill(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListViewFill(Context context) {
		super(context);
	}

	public MyListViewFill(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The height becomes the sum of all rows. The >> 2 keeps the bound within a MeasureSpec's size
	 * bits, below its two mode bits.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same as MyGridViewFill: a very large AT_MOST bound makes the list as tall as all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
