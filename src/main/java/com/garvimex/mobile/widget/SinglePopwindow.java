/*
 * Static factory that creates keyboard popups at full width and content height, recording each
 * one.
 */
package com.garvimex.mobile.widget;

import android.inputmethodservice.KeyboardView;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public final class SinglePopwindow {
	private SinglePopwindow() {
	}

	private static PopupWindow single = null;

	/**
	 * Every call adds an entry, and nothing here removes them.
	 */
	protected static final List<PopupWindow> popupWindowList = new ArrayList<PopupWindow>();

	// 静态工厂方法
	public static synchronized PopupWindow getInstance(KeyboardView mKeyboardView) {
        single = new PopupWindow(mKeyboardView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindowList.add(single);
		return single;
	}

}
