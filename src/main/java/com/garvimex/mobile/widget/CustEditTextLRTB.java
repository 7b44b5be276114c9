/*
 * Compound input field: a LinearLayout that creates one EditText as its first child and forwards
 * text, hint, input type, enabling, colours and touch listening to it. Only android:hint is read
 * from the layout attributes for the child. Other attributes apply to the outer layout through the
 * superclass constructor.
 */
package com.garvimex.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 输入框外壳：LinearLayout 里放一个 EditText，文字、提示、输入类型都落在这个子输入框上。
 * android:hint 写在布局里时交给子输入框。
 */
public class CustEditTextLRTB extends LinearLayout {

	private EditText editText;

	public CustEditTextLRTB(Context context) {
		this(context, null);
	}

	public CustEditTextLRTB(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (attrs != null) {
			// Resolves only the hint attribute; index 0 of the returned array matches the single
			// requested attribute.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
			CharSequence hint = a.getText(0);
			a.recycle();
			if (hint != null) {
				editText.setHint(hint);
			}
		}
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setChildText(CharSequence text) {
		editText.setText(text);
	}

	public void setChildHint(String hint) {
		editText.setHint(hint);
	}

	/**
	 * 子输入框的提示文字，没有时返回 ""
	 */
	public String getHint() {
		CharSequence hint = editText.getHint();
		return hint == null ? "" : hint.toString();
	}

	/**
	 * Callers pass 0, i.e. EditorInfo.TYPE_NULL: no soft keyboard, the field is only filled in
	 * code or by a picker.
	 */
	public void setInputTypeAndMax(int inputType, int max) {
		editText.setInputType(inputType);
		// Replaces any filters on the child with one length filter, so max caps the number of
		// characters.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void setEnable(boolean enable) {
		editText.setEnabled(enable);
		// Clearing focusability along with enabled stops a disabled field from taking focus or
		// raising the keyboard.
		editText.setFocusable(enable);
		editText.setFocusableInTouchMode(enable);
	}

	public void updateColor(int hintColor, int textColor) {
		editText.setHintTextColor(hintColor);
		editText.setTextColor(textColor);
	}

	/**
	 * 触摸监听挂在子输入框上，否则子输入框吃掉触摸，外层收不到（地址选择靠它弹出）。
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// The outer layout itself never receives the listener, so touches must reach the child
		// EditText to fire it.
		editText.setOnTouchListener(l);
	}
}
