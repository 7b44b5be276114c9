package com.garvimex.mobile.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.AppManager;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.ToastManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

/**
 * 父Activity：标题栏、进度条和常用的格式化、校验方法。
 * 子类先 setContentView 再调用 super.onCreate。
 */
public class ParentActivity extends Activity {
	/** 当前界面，所有界面共用 */
	public static Activity this_context;
	public LinearLayout progress_layout;
	public TextView progress_content;
	public TextView head_title;
	public View btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this_context = this;
		AppManager.getAppManager().addActivity(this);
		progress_layout = (LinearLayout) findViewById(R.id.progress_layout);
		progress_content = (TextView) findViewById(R.id.progress_content);
		head_title = (TextView) findViewById(R.id.title);
		btn_back = findViewById(R.id.left_btn);
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		iniView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本界面时重新指向自己
		this_context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	/** 子类在此查找控件 */
	protected void iniView() {
	}

	/** 子类在此加载数据 */
	protected void getData() {
	}

	/**
	 * 标题栏：返回键、标题文字（null 不改）、背景色
	 */
	public void setInitHeadStatus(boolean showBack, boolean showRight, boolean showTitle,
			String title, int bgColor, int a, int b, int c) {
		if (btn_back != null) {
			btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		}
		if (head_title != null) {
			head_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
			if (title != null) {
				head_title.setText(title);
			}
		}
		View layoutHead = findViewById(R.id.layout_head);
		if (layoutHead != null && bgColor != 0) {
			layoutHead.setBackgroundResource(bgColor);
		}
	}

	/** 取字符串，没有时返回 "" */
	public String getJsonString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/** 金额保留两位小数，如 "12.5" -> "12.50" */
	public String formatTwoAmount(String amount) {
		return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 分转元，如 "1250" -> 12.50 */
	public BigDecimal changeF2Y(String fen) {
		return new BigDecimal(fen).movePointLeft(2);
	}

	/** ETC卡号每4位加一个空格，如 20 位卡号变成 24 个字符 */
	public static String fomatEtcNo(String etcNo) {
		String no = custTrim(etcNo);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < no.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(no.charAt(i));
		}
		return sb.toString();
	}

	/** 去掉所有空格 */
	public static String custTrim(String str) {
		if (str == null) {
			return "";
		}
		return str.replace(" ", "");
	}

	/** [start,end) 的文字设为 sp 字号和颜色 */
	public void setTextViewSpan(TextView view, int sp, int start, int end, int color) {
		SpannableString span = new SpannableString(view.getText());
		span.setSpan(new AbsoluteSizeSpan(sp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(span);
	}

	/** 关闭软键盘 */
	public void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 输入框内容按4位一组加空格，光标放到最后；内容不变时不 setText，避免 afterTextChanged 循环
	 */
	public void formatTextNumer(EditText edit, String text) {
		String lsText = fomatEtcNo(text);
		if (!lsText.equals(text)) {
			edit.setText(lsText);
			edit.setSelection(edit.length());
		}
	}

	/** 收货人姓名：2-20个汉字或字母 */
	public boolean isUsername(String name) {
		if (name == null || "".equals(name)) {
			ToastManager.getInstance().showToast(this, "收货人姓名不能为空");
			return false;
		}
		if (!name.matches("[\\u4e00-\\u9fa5a-zA-Z]{2,20}")) {
			ToastManager.getInstance().showToast(this, "请输入正确的收货人姓名");
			return false;
		}
		return true;
	}

	/** 手机号：1开头的11位数字 */
	public boolean isMobileNO(String mobile) {
		if (mobile == null || "".equals(mobile)) {
			ToastManager.getInstance().showToast(this, "手机号不能为空");
			return false;
		}
		if (!mobile.matches("1\\d{10}")) {
			ToastManager.getInstance().showToast(this, "请输入正确的手机号");
			return false;
		}
		return true;
	}

	/** 邮编：6位数字 */
	public boolean isPostNo(String postNo) {
		if (postNo == null || !postNo.matches("\\d{6}")) {
			ToastManager.getInstance().showToast(this, "请输入正确的邮政编码");
			return false;
		}
		return true;
	}

	/** ETC卡号：去空格后16位或20位数字 */
	public boolean checkEtcNo(String etcNo) {
		return custTrim(etcNo).matches("\\d{16}|\\d{20}");
	}
}
