// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): no payment service is
// reachable here, so every pay() answers "user cancelled" (6001) and never reports success.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		// Ignores orderInfo and opens no Alipay payment page; it always answers with this fixed
		// cancel result.
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
