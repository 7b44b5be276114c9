/*
 * Shared base for card-reading screens; the concrete subclass (ReadEtcNFC, ReadETCBlueTooth or
 * ReadEtcUSB) is detected with instanceof. onResume stores a matching etcType in preferences,
 * initializes CardSDK with action id 1001 and enables dispatch; for NFC it also registers this
 * activity as the callback, and onNewIntent forwards new intents to CardSDK. A successful 1001
 * callback fills map with card fields, runs the online query on a worker thread and passes the
 * reply to analyData, which chooses the next screen. Failures and timeouts go straight to
 * analyData, and onStop stops the read task.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.data.GetData;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.widget.CustomCallDialog;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.IActionCallback;
import com.xinlian.cardsdk.config.SysConstant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseReadEtc extends ParentActivity  implements IActionCallback,SysConstant{
	/**
	 * Set from the isRead extra; when true, the no-card and ship views are hidden and a successful
	 * read opens the info screen with type 3.
	 */
	protected boolean isRead;
	private View viewLine;
	private ImageView image_ship;
	private TextView noCardCharge; 
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears GSETC.orderNo each time a reading screen is created.
		GSETC.orderNo="";
		getEtcCardError();
		isRead = getIntent().getBooleanExtra("isRead",false);
		if(isRead){
			viewLine = findViewById(R.id.viewLine);
			image_ship = (ImageView) findViewById(R.id.image_ship);
			noCardCharge = (TextView) findViewById(R.id.noCardCharge);
			viewLine.setVisibility(View.GONE);
			image_ship.setVisibility(View.GONE);
			noCardCharge.setVisibility(View.GONE);
		}
		// If either view is absent from the layout, the exception is swallowed and the rest of the
		// listener setup is skipped.
		try {
			// Looked up again here, so the click listener is attached even when isRead hid this
			// view above.
			TextView noCardCharge = (TextView) findViewById(R.id.noCardCharge);
			noCardCharge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(this_context, EtcTranferHomeActivity.class).putExtra("noCardCharge", 1).putExtra("position", 0)
							.putExtra("packageName", "com.garvimex.mobile.etc")
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
			TextView changeDevice = (TextView) findViewById(R.id.changeDevice);
			changeDevice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passes isRead on to EtcTranferShip and closes this reader.
					startActivity(new Intent(this_context, EtcTranferShip.class).putExtra("isRead", isRead).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			});
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the NFC reader hands new intents to CardSDK, tagged with the same action id 1001
		// that onSuccess checks.
		if (this instanceof ReadEtcNFC) {
			Common.printLog(this.getClass().getName());
			intent.putExtra("ACTION_ID",1001);
			intent.putExtra("ACTION_PARAMS","");
			CardSDK.instance().onNewIntent(intent);
		}
		if (this instanceof ReadETCBlueTooth) {
			Common.printLog(this.getClass().getName());
		}
		if (this instanceof ReadEtcUSB) {
			Common.printLog(this.getClass().getName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stays 0 when the activity is none of the three subclasses; NFC stores 1, Bluetooth 2 and
		// USB 3.
		int etcType = 0;
		if (this instanceof ReadEtcNFC) {
			etcType = 1;
			CardSDK.instance().registerActionCallBack(this);
		}
		if (this instanceof ReadETCBlueTooth) {
			etcType = 2;
		}
		if (this instanceof ReadEtcUSB) {
			etcType = 3;
		}
		SharePreferenceUtils.getInstance(this_context).writeIntConfig(
				"etcType", etcType);
		Common.printLog(this.getClass().getName());
		Intent intent = getIntent();
		intent.putExtra("ACTION_ID",1001);
		intent.putExtra("ACTION_PARAMS","");
		// Runs on every resume for every subclass, with the activity's intent tagged 1001 as in
		// onNewIntent.
		CardSDK.instance().onNFCInit(this_context, intent);
		CardSDK.instance().enableDispatch(this);
	}

	@Override
	public void onFailed(int arg0, String resp) {
		analyData(resp);
	}

	/**
	 * Collects card fields across steps: getEtcInfoOnline puts vlp, balance, cardno and
	 * cardfullno, analyData adds storemoney, adjustmoney and username, and the whole map is then
	 * passed on as the data extra.
	 */
	final HashMap<String,String> map = new HashMap<String,String>();
	@Override
	public void onSuccess(int actionId, String resp) {
		// The progress view stays visible until the online query reply or an error hides it.
		progress_layout.setVisibility(View.VISIBLE);
		if (actionId == 1001) {// 联机交易
			getEtcInfoOnline(resp);
		}
	}

	@Override
	public void onTimeout(int arg0, String resp) {
		analyData(resp);
	}
	
	protected void getEtcInfoOnline(String resp){
		JSONObject respObj = null;
		try {
			respObj = new JSONObject(resp);
			// A result other than "0" hides the progress view and shows the desc field as a toast.
			if ("0".equals(respObj.optString("result"))) {
				respObj = respObj.optJSONObject("data");
				map.put("vlp", respObj.optString("vlp"));
				map.put("balance", respObj.optString("balance"));
				final String strCardNo = respObj.optString("cardno");
				map.put("cardno", strCardNo);
				map.put("cardfullno", respObj.optString("cardfullno"));
				// onLineQuery returns its reply directly, so it runs off the main thread; the
				// reply comes back through runOnUiThread because views and activity starts must be
				// handled on the main thread.
				new Thread(){
					public void run() {
						super.run();
						final String resp = CardSDK.instance().onLineQuery(strCardNo);
						runOnUiThread(new Runnable() {
							public void run() {
								progress_layout.setVisibility(View.GONE);
								analyData(resp);
							}
						});
					};
				}.start();
			} else {
				progress_layout.setVisibility(View.GONE);
				Common.showToast(this,
						ParentFunction.myfunction.getString(respObj, "desc"));
			}
		} catch (JSONException e) {
			progress_layout.setVisibility(View.GONE);
		}
	}

	private void analyData(String dataSource) {
		try {
			JSONObject json = new JSONObject(dataSource);
			// A result that is not numeric throws NumberFormatException, which is caught below
			// like a JSONException.
			int result = Integer.valueOf(ParentFunction.myfunction.getString(
					json, "result"));
			// A nonzero result only shows desc; no screen is opened.
			if (result != 0) {
				Common.showToast(this, ParentFunction.myfunction.getString(
						json, "desc"));
			} else {
				json = json.optJSONObject("data");
				String storemoney = ParentFunction.myfunction.getString(json, "storemoney");
				map.put("storemoney", storemoney);
				map.put("adjustmoney", ParentFunction.myfunction.getString(json, "adjustmoney"));
				map.put("username", ParentFunction.myfunction.getString(json, "username"));
				// Example: when not isRead, storemoney "150" opens the info screen with type 2,
				// while "0" opens the home screen after copying vlp, cardfullno and username into
				// its static temp fields.
				if (isRead) {
					Intent intent = new Intent(this,EtcTranferInfoActivity.class);
					intent.putExtra("data", map);
					intent.putExtra("type", 3);
					startActivity(intent);
					finish();
				} else {
					if (Integer.valueOf(storemoney)>0) {
						Intent intent = new Intent(this,EtcTranferInfoActivity.class);
						intent.putExtra("data", map);
						intent.putExtra("type", 2);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(this_context, EtcTranferHomeActivity.class).putExtra("position", 0)
								.putExtra("packageName", "com.garvimex.mobile.etc")
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						EtcTranferHomeActivity.tempCardNo = map.get("vlp");
						EtcTranferHomeActivity.tempEtcNo = map.get("cardfullno");
						EtcTranferHomeActivity.tempName = map.get("username");
						startActivity(intent);
						finish();
					}
				}
			}
		} catch (JSONException | NumberFormatException e) {
		}
	}
	
	 /**
     * 设备错误提示信息
     */
    private void getEtcCardError() {
		GetData.getInstance().getETCCardError(this, new LinearLayout(this_context), new HttpData() {
			
			@Override
			public void onSuccess(Object datalist) {
				// Only a non-empty error text opens the dialog.
				if (!"".equals(datalist)) {
					showDialog((String)datalist);
				}
			}
			
			@Override
			public void onFailed(String resp) {
			}
		});
    }
    

	private void showDialog(String errorString) {
		// The left button dismisses the dialog and stays on this screen; the right button finishes
		// the activity.
		final CustomCallDialog dialog = new CustomCallDialog(this_context);
		dialog.setTitle(errorString);
		dialog.setRightText("退出");
		dialog.setLeftText("继续");
		dialog.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Stops CardSDK's reading when the screen is no longer visible; any exception is
			// ignored so onStop always completes.
			CardSDK.instance().stopICReadTask();
		} catch (Exception e) {
		}
	}
}
