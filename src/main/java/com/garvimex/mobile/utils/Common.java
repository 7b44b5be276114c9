/*
 * Static helpers shared across screens: info-level log lines under one fixed tag, short toasts,
 * and order-state text. orderState maps server state codes to display labels. stateOrderContent
 * builds an HTML sentence from the same codes and falls back to orderState for any state it does
 * not phrase itself.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 公共方法：日志、提示、订单状态文字
 */
public class Common {
	private static final String TAG = "garvimex";

	public static void printLog(String msg) {
		Log.i(TAG, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 订单状态转中文
	 */
	public static String orderState(String state) {
		// Several codes share a label: canceled and cancel map to the same text, as do failed,
		// fail and failure. equals is called on the literal, so a null state reaches the last line
		// without a NullPointerException.
		if ("pending".equals(state)) {
			return "待付款";
		} else if ("paying".equals(state)) {
			return "支付中";
		} else if ("payed".equals(state)) {
			return "充值中";
		} else if ("success".equals(state)) {
			return "充值成功";
		} else if ("canceled".equals(state) || "cancel".equals(state)) {
			return "已取消";
		} else if ("drawback".equals(state)) {
			return "已退款";
		} else if ("failed".equals(state) || "fail".equals(state) || "failure".equals(state)) {
			return "交易失败";
		}
		// Unknown codes pass through unchanged, e.g. "refunding" is returned as is; null becomes
		// an empty string.
		return state == null ? "" : state;
	}

	/**
	 * 订单状态说明（html），extra 为写卡状态或快递单号
	 */
	public static String stateOrderContent(String state, String extra) {
		String content;
		if ("pending".equals(state)) {
			content = "订单待付款，请在24小时内完成付款";
		} else if ("paying".equals(state)) {
			content = "订单支付中，请稍后查询";
		} else if ("payed".equals(state)) {
			content = "订单已付款，正在充值";
		} else if ("success".equals(state)) {
			content = "订单已完成";
		} else if ("canceled".equals(state) || "cancel".equals(state)) {
			content = "订单已取消";
		} else if ("drawback".equals(state)) {
			content = "订单已退款";
		} else {
			// States without their own sentence get the orderState label behind the prefix, e.g.
			// failed gives the prefix plus the failure label, and null gives the prefix alone.
			content = "订单" + orderState(state);
		}
		if (extra != null && !"".equals(extra)) {
			// The markup only takes effect when the caller renders the string as HTML. A null or
			// empty extra adds no line break.
			content += "<br/><font color=\"#41b880\">" + extra + "</font>";
		}
		return content;
	}
}
