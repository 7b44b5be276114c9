package com.garvimex.mobile.etcsdk.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡支付页：显示订单的支付网页，离开时查询订单状态，已付款返回 RESULT_OK，否则 RESULT_CANCELED
 */
public class WapPayActivity extends ParentActivity {
	private WebView webView;
	private String orderNo;
	private boolean isQuery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wap_pay);
		super.onCreate(savedInstanceState);
		setInitHeadStatus(true, false, true, "银行卡支付", R.color.my_color_1, 0, 0, 1);
		orderNo = getIntent().getStringExtra("orderNo");
		String amount = getIntent().getStringExtra("amount");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryOrder();
			}
		});
		webView = (WebView) findViewById(R.id.mywebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(URLUtils.HOST + "/etc3rd/xlPay/wapPay?seqNo=" + orderNo + "&amount=" + amount);
	}

	@Override
	public void onBackPressed() {
		queryOrder();
	}

	/**
	 * 查询订单状态后返回：payed、success 为已付款
	 */
	private void queryOrder() {
		if (isQuery) {
			return;
		}
		isQuery = true;
		String jsonStr = BusinessUtis.requestParams(new String[][] { { "seqNo", orderNo } }).toString();
		try {
			HttpsUtils.sendHttpData(this, jsonStr, URLUtils.HOST + "/app/order/details/query",
					new CallBackParent(this, progress_layout) {
						@Override
						public void Get_Result(String result) {
							String state = "";
							try {
								state = ParentFunction.myfunction.getString(
										new JSONObject(result).getJSONObject("body"), "state");
							} catch (JSONException e) {
								Common.printLog(e.toString());
							}
							back("payed".equals(state) || "success".equals(state));
						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
							back(false);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							back(false);
						}
					});
		} catch (Exception e) {
			Common.printLog(e.toString());
			back(false);
		}
	}

	private void back(boolean isPaid) {
		setResult(isPaid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
