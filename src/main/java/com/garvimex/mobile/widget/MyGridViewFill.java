/*
 * A GridView that takes its full content height instead of scrolling, so every row shows inside an
 * outer scrolling container.
 */
package com.garvimex.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridViewFill extends GridView {//自适应高度的GridView

	public MyGridViewFill(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridViewFill(Context context) {
		super(context);
	}

	public MyGridViewFill(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits within MeasureSpec's size bits, and AT_MOST lets the grid grow to
		// fit all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
