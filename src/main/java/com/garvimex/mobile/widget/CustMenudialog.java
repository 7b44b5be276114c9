/*
 * Builds a centered two-button dialog whose title, button labels and optional content come from a
 * string array. Its views are published through static fields so callers can attach listeners
 * after construction.
 */
package com.garvimex.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;

public class CustMenudialog extends Dialog {

	/**
	 * Static, so each new instance overwrites these fields and they point at the most recently
	 * built dialog.
	 */
	public static Button button1;
	public static Button button2;
	public static TextView text_1;
	public static TextView txt_content;
	public CustMenudialog(Context context, String[] text,  int wid,int hei) {
		super(context, R.style.edit_AlertDialog_style);
		setContentView(R.layout.cust_dialog_twobutton);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Width is used as given in pixels, while height always wraps the content.
		wl.width = wid;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(true);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		text_1 = (TextView) findViewById(R.id.text_1);
		txt_content = (TextView) findViewById(R.id.txt_content);
		try {
			text_1.setText(text[0]);
			button1.setText(text[1]);
			button2.setText(text[2]);
			// The content line is filled and shown only when there are exactly four entries.
			if (text.length == 4) {
				txt_content.setText(text[3]);
				txt_content.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// A null array or one with fewer than three entries ends here, and labels set before
			// the failure stay.
			Common.printLog(e.toString());
		}
		
	}
	
}
