/*
 * Reads an ETC card over NFC through CardSDK and returns its number, plate and owner name to the
 * activity that started it. onResume initialises NFC for action id 1001, enables foreground
 * dispatch and registers this activity as the SDK callback. onPause disables dispatch, so tags are
 * caught only while the screen is in front. A successful read triggers a getEtcInfo lookup, and
 * the lookup's result is sent back with RESULT_OK.
 */
package com.garvimex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.data.GetData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.IActionCallback;
import com.xinlian.cardsdk.config.SysConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadNFCCard extends ParentActivity implements IActionCallback,
		SysConstant {
	private CardSDK mCardSDK;
	private RelativeLayout layoutHead;
	private static final String TAG = "garvimex";
	private int joinState;
	private String joinOrgId;
	private String bankCardId;

	@Override
	protected void onNewIntent(Intent intent) {
		// New tag intents get the same action extras as in onResume, so the SDK handles them as
		// action 1001.
		intent.putExtra("ACTION_ID", 1001);
		intent.putExtra("ACTION_PARAMS", "");
		mCardSDK.onNewIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_readnfc);
		super.onCreate(savedInstanceState);
		/**
		 * 获取其实例
		 */
		mCardSDK = CardSDK.instance();
		layoutHead = (RelativeLayout)findViewById(R.id.layout_head);
		layoutHead.setVisibility(View.VISIBLE);
		setInitHeadStatus(true, false, true, "读卡", R.color.my_color_1,
				0, 0, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		intent.putExtra("ACTION_ID", 1001);
		intent.putExtra("ACTION_PARAMS", "");
		mCardSDK.onNFCInit(this, intent);
		mCardSDK.enableDispatch(this);
		mCardSDK.registerActionCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCardSDK.disableDispatch(this);
	}

	@Override
	public void onFailed(int actionId, String message) {
		analyData(message);
	}

	@Override
	public void onSuccess(int actionId, String message) {
		if (actionId == 1001) {
			JSONObject respObj = null;
			try {
				respObj = new JSONObject(message);

				final String strCardNo = respObj.optJSONObject("data").optString("cardfullno");
				final String strVlp = respObj.optJSONObject("data").optString("vlp");
				GetData.getInstance().getEtcInfo(this_context, progress_layout, strCardNo,
						new State() {
							
							@Override
							public void onSuccess(String resp) {
								try {
									JSONObject jo = new JSONObject(resp).getJSONObject("data");
									// The extras use the keys that CardNoEtcNo.iniData reads:
									// etcno for the card number, cardno for the plate and name for
									// the owner.
									Intent intent = new Intent(this_context, CardNoEtcNo.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("etcno", strCardNo)
									.putExtra("cardno", strVlp)
									.putExtra("name", getJsonString(jo, "username"));
									setResult(RESULT_OK, intent);
									finish();
								} catch (JSONException e) {
									Common.printLog(e.toString());
								}
							}
							
							@Override
							public void onFailed(String resp) {
								// Finishing without setResult leaves the default cancelled result,
								// which CardNoEtcNo's onActivityResult ignores.
								Common.showToast(this_context, resp);
								finish();
							}
						});


			} catch (JSONException e) {
				Common.printLog(e.toString());
			}
		}
	}

	@Override
	public void onTimeout(int actionId, String message) {
		// Timeouts are only logged; nothing is shown to the user.
		Log.i(TAG, message);
		System.out.println(message);
	}

	 private void analyData(String dataSource){
		JSONObject json;
		try {
			json = new JSONObject(dataSource);
			// A result of 0 is a normal read and shows nothing; any other value shows the desc
			// text as a toast.
			int result = Integer.valueOf(ParentFunction.myfunction.getString(json,"result"));
			if (result == 0) {
				//读取正常
			} else {
				Common.showToast(this, ParentFunction.myfunction.getString(json,"desc"));
			}

		} catch (JSONException e) {
			Common.printLog(e.toString());
		}
    }
}
