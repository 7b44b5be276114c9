/*
 * A mix of helpers reached through the shared static instance myfunction, which holds no state.
 * They cover null-safe JSON reads, device and package info, and a card lookup that turns GetData's
 * raw response into an ObjETC for an HttpData callback. They also cover a customer-service dial
 * dialog, yuan-to-fen conversion, mapping a Bluetooth box name to a MAC, and string formatting
 * that delegates to ParentActivity.
 */
package com.garvimex.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.data.GetData;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.widget.CustomCallDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法，用 ParentFunction.myfunction 调用
 */
public class ParentFunction {
	public static ParentFunction myfunction = new ParentFunction();

	/** 取字符串，json 为 null 或没有该键时返回 "" */
	public String getString(JSONObject json, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, so neither case
		// yields the text "null".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/** 把 json 中 key 的值显示到 view */
	public void setTextView(JSONObject json, String key, TextView view) {
		view.setText(getString(json, key));
	}

	/** ANDROID_ID，取不到时为 "" */
	public String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 版本号 */
	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 联机查询卡信息，成功时回调 ObjETC（卡号、车牌 vlp、持卡人 username）
	 */
	public void getEtcInfo(Activity context, LinearLayout progress, final HttpData callBack, final String etcNo) {
		// The progress view is handed to GetData unchanged; this method only adapts the result.
		// The card number in ObjETC is the trimmed etcNo the caller passed, not a value from the
		// response.
		GetData.getInstance().getEtcInfo(context, progress, etcNo, new State() {
			@Override
			public void onSuccess(String resp) {
				try {
					// A response without a data object throws JSONException and is reported as a
					// data error instead of reaching onSuccess.
					JSONObject data = new JSONObject(resp).getJSONObject("data");
					// A missing vlp or username becomes an empty string through getString. The
					// last two constructor arguments are fixed as an empty string and false.
					callBack.onSuccess(new ObjETC(ParentActivity.custTrim(etcNo), getString(data, "vlp"),
							getString(data, "username"), "", false));
				} catch (JSONException e) {
					callBack.onFailed("数据异常");
				}
			}

			@Override
			public void onFailed(String msg) {
				callBack.onFailed(msg);
			}
		});
	}

	/** 客服电话，tele 为 null 时用 Constants.TELE */
	public void Call_kefu(final Activity context, String tele) {
		// Only null falls back to the default number; an empty string is shown and dialled as is.
		final String phone = tele == null ? Constants.TELE : tele;
		final CustomCallDialog dialog = new CustomCallDialog(context);
		dialog.setTitle("客服电话");
		dialog.setContentboolean(true);
		dialog.setDetial(phone);
		dialog.setLeftText("取消");
		dialog.setRightText("呼叫");
		dialog.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in and needs no call
				// permission; the user still places the call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		dialog.show();
	}

	/** 元转分，如 10.5 -> "1050" */
	public String changeY2F(double yuan) {
		// BigDecimal.valueOf works from the double's shortest decimal text, so 0.29 gives exactly
		// 29 rather than 28 from binary rounding. A third decimal is rounded half up, e.g. 1.005
		// becomes 100.5 and then 101.
		return String.valueOf(BigDecimal.valueOf(yuan).movePointRight(2)
				.setScale(0, RoundingMode.HALF_UP).longValue());
	}

	/**
	 * 蓝牙盒子号转 MAC：盒子号为 JL/ZF/JY/GV 加6位十六进制，如 JL1A2B3C -> 37:01:00:1A:2B:3C，
	 * ZF223344 -> 5A:46:00:22:33:44，JY/GV 前缀为 00:00:00；其它返回 ""
	 */
	public String getBlueThoothMac(String deviceName) {
		// The pattern demands exactly one of the four two-letter prefixes followed by six
		// uppercase hex digits. Lowercase hex, extra characters or null all give an empty string.
		if (deviceName == null || !deviceName.matches("(JL|ZF|JY|GV)[0-9A-F]{6}")) {
			return "";
		}
		String prefix;
		if (deviceName.startsWith("JL")) {
			prefix = "37:01:00";
		} else if (deviceName.startsWith("ZF")) {
			prefix = "5A:46:00";
		} else {
			prefix = "00:00:00";
		}
		// The six hex digits are split into three pairs and appended to the prefix, giving six
		// colon-separated octets.
		return prefix + ":" + deviceName.substring(2, 4) + ":" + deviceName.substring(4, 6) + ":"
				+ deviceName.substring(6, 8);
	}

	/** 每4位加一个空格 */
	public String formatStringAddSpace(String str) {
		return ParentActivity.fomatEtcNo(str);
	}

	/** 去掉空格 */
	public String formatStringNoSpace(String str) {
		return ParentActivity.custTrim(str);
	}

	/** 去掉特殊字符 */
	public String StringFilter(String str) {
		// Removes every listed ASCII and full-width punctuation mark wherever it occurs, then
		// trims surrounding whitespace. Letters, digits, inner spaces, - and _ are kept. A null
		// str throws.
		return str.replaceAll("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\]", "").trim();
	}
}
