/*
 * Shows a centered date dialog for picking a birthday, with selection capped at the current
 * moment. When an existing "year-month-day" value is passed, it preloads the picker and installs a
 * listener that resets the year once it leaves the range from 1949 to the current year. The picker
 * and both buttons are exposed as static fields for callers to read and wire.
 */
package com.garvimex.mobile.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.sdk.etc.R;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class CustomDialogDate extends Dialog {
	public static DatePicker datepicker;
	public static Button btn_ok;
	public static Button btn_cancle;
	Calendar calendar = Calendar.getInstance();
	Context context;

	public CustomDialogDate (Context context, String title, String birthday) {
		super(context, R.style.edit_AlertDialog_style);
		this.context = context;
		setContentView(R.layout.dialog_datetime);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (0.80 * BaseApplication.ScreenWidth);
		p.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(p);
		((TextView) findViewById(R.id.txt_title)).setText(title);
		datepicker = (DatePicker) findViewById(R.id.datePicker1);
		datepicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);// 禁止进行编辑
		// Caps the picker at this moment, so no future date can be chosen.
		datepicker.setMaxDate(System.currentTimeMillis());
		// A null or empty birthday leaves the picker on its default date and installs no range
		// listener.
		if (birthday == null || (birthday != null && "".equals(birthday))) {

		}else{
		// Splits on "-" and subtracts one from the month because DatePicker months are 0-based, so
		// "1990-05-12" gives year 1990, month index 4 and day 12. A non-numeric part throws
		// NumberFormatException, and fewer than three parts throws ArrayIndexOutOfBoundsException.
		datepicker.init(		
				Integer.parseInt(birthday.split("-")[0]),Integer.parseInt(birthday.split("-")[1]) - 1 , Integer.parseInt(birthday.split("-")[2]),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (isDateAfter(view)) {
							view.init(calendar.get(Calendar.YEAR), new Date()
									.getMonth() + 1, calendar
									.get(Calendar.DAY_OF_MONTH), this);
						}// 如果在今年以后
						if (isDateBefore(view)) {
							// Months here are 0-based, so 9 is October.
							view.init(1949, 9, 1, this);
						} // 如果小于最小时间
					}

					private boolean isDateBefore(DatePicker tempView) {
						// Only the year is compared, so any date in 1948 or earlier triggers the
						// reset.
						if (tempView.getYear() < 1949) {
							return true;
						}
						return false;
					}

					private boolean isDateAfter(DatePicker tempView) {
						if (tempView.getYear() > calendar.get(
								Calendar.YEAR)) {
							return true;
						}
						return false;

					}
				});
		}
		btn_ok = (Button) findViewById(R.id.custom_dialog_cancel);
		btn_ok.setText("确认");
		btn_cancle = (Button) findViewById(R.id.custom_dialog_ensure);
	}
}
