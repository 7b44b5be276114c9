/*
 * Activity that adds or edits one address and posts it to the server. onCreate reads the id, style
 * and request extras and hands them to dealStyle, which prefills the inputs in edit mode and, in
 * both modes, makes the city field open CityActivity; the picked city returns through
 * onActivityResult into gsAddress. btnSubmitClick picks the add or update endpoint and refuses an
 * unchanged edit, then AddAndUpdate validates, sends JSON and on success may update
 * BaseApplication.myinfoobj before closing. The is* fields are shared: they hold the intent values
 * for the change check until AddAndUpdate overwrites them with the submitted input.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvimex.mobile.activity.CityActivity;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustEditTextLRTB;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class AddressDetail extends ParentActivity {

	/**
	 * Request code matched in onActivityResult for the city picker.
	 */
	private static final int SELECTCITY = 1;
	private static final int STYLE_ADD = 1;
	private static final int STYLE_EDIT = 2;
	/**
	 * Raw '@'-separated city value from the last CityActivity result; it is empty until a city is
	 * picked, and while it is empty isAddressCity is used instead.
	 */
	String gsAddress = "";
	private static final String CONTENT = "content";
	Button btnSubmit;
	private CheckBox checkBox1;
	private CustEditTextLRTB editName;
	private CustEditTextLRTB editTele;
	private CustEditTextLRTB editAddress;
	private CustEditTextLRTB editFullAddress;
	private CustEditTextLRTB editPostCode;
	/**
	 * Sent as isDefault and always 'Y' or 'N'; it is kept in step with checkBox1 by the listener
	 * set in onCreate and by dealStyle in edit mode.
	 */
	private String defaultFlag = "N";
	String isName;
	String isTele;
	String isAddressCity;
	String isFullAddress;
	String isPostCode;
	/**
	 * Default flag passed in by the caller in edit mode; it is compared with defaultFlag to detect
	 * an unchanged edit.
	 */
	private String isDefault;
	String addressId; // 地址id
	int style = STYLE_ADD;
	/**
	 * Value of the request extra; quancun relabels the submit button in add mode and makes a
	 * successful save return the address to the caller.
	 */
	private String type;

	/**
	 * Copies the inputs into the is* fields, keeping isAddressCity unless a new city was picked.
	 * It then checks name and phone, city, full address and postcode in that order, stopping at
	 * the first failure, before posting.
	 */
	private void AddAndUpdate(String url){
		isName = editName.getText().toString();
		isTele = editTele.getText().toString();
		if(! "".equals(gsAddress)){
			isAddressCity = gsAddress;
		}

		isFullAddress = editFullAddress.getText().toString();
		isPostCode = editPostCode.getText().toString();
		if(isUsername(isName) 
				&& isMobileNO(isTele)){
			// In add mode isAddressCity starts null, so this stops the submit until a city has
			// been picked.
			if (isAddressCity == null || "".equals(isAddressCity)) {
				ToastManager.getInstance().showToast(this, "地址信息不能为空");
				return;
			}
			if("".equals(isFullAddress)) {
				ToastManager.getInstance().showToast(
						this, "详细地址信息不能为空");
				return;
			}
			if(!isPostNo(isPostCode)){
				return;
			}
			
			try{
				// id is the id extra from the intent, null when the caller sent none; address is
				// the raw '@'-separated city value, not the text shown in editAddress.
				String[][] array = new String[][]{
						{"userId",BaseApplication.userId},
						{"id",addressId},
						{"name",isName},
						{"mobile",isTele},
						{"postCode",isPostCode},
						{"address",isAddressCity},
						{"fullAddress",isFullAddress},
						{"isDefault", defaultFlag}
				};
				String jsonStr=BusinessUtis.requestParams(array).toString();
				try {
					HttpsUtils.sendHttpData(this_context,jsonStr, URLUtils.HOST+url, new CallBackParent(this_context,progress_layout) {
						@Override
						public void Get_Result(String result) {
							// The profile copy uses the displayed city text plus the full address,
							// not the raw value sent to the server.
							if(checkBox1.isChecked()){
								BaseApplication.myinfoobj.setAddress(editAddress.getText() + isFullAddress);
								BaseApplication.myinfoobj.setTele(isTele);
								BaseApplication.myinfoobj.setContactPerson(isName);
							}
							// For quancun, the entered name, phone and displayed address go back
							// to the caller with RESULT_OK; otherwise the screen just closes.
							if("quancun".equals(type)){
								Intent intent = new Intent();
								intent.putExtra("name",isName);
								intent.putExtra("phone",isTele);
								intent.putExtra("address",editAddress.getText() + isFullAddress);
								setResult(RESULT_OK, intent);
								finish();
							}else{
								finish();
							}
						}
						@Override
						public void Get_Result_faile(JSONObject jo) {
							Common.showToast(this_context, ParentFunction.myfunction.getString(jo, "errMsg"));
						}
					});
				} catch (ClientProtocolException e) {
					Common.printLog(e.toString());
				} catch (IOException e) {
					Common.printLog(e.toString());
				}
			}catch(Exception e){
				Common.printLog(e.toString());
			}
		}
	}

	public void btnSubmitClick(View view) {
		hideKeyboard();
		String url = "";
		switch (style) {
		// 1为添加地址访问的url
		case STYLE_ADD:
			url = "/app/usercenter/address/add";
			break;
		// 2为修改地址访问的url
		case STYLE_EDIT:
			// The edit counts as unchanged only when every input matches its is* value, the city
			// was either not re-picked or re-picked to the same value, and the default flag is the
			// same; for example, changing only the phone makes this false, so the update is sent.
			if (isName.equals(editName.getText().toString())
					&& (isAddressCity.equals(gsAddress) || "".equals(gsAddress))
					&& isFullAddress.equals(editFullAddress.getText().toString())
					&& isTele.equals(editTele.getText().toString())
					&& isPostCode.equals(editPostCode.getText().toString())
					&& isDefault.equals(defaultFlag)) {
				ToastManager.getInstance().showToast(this,
						"未做修改,无需保存！");
				return;
			}
			url = "/app/usercenter/address/update";
			break;
		default:
			break;
		}
		// 公用的接口
		
		AddAndUpdate(url);
		
	}

	private void dealStyle(Intent intent, int style) {
		switch (style) {
		case STYLE_ADD:
			editAddress.setOnTouchListener(new CustEditTextLRTB.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Style 21 and the current city are passed to CityActivity; the result comes
					// back under SELECTCITY. 只在抬起时打开，一次点击只打开一个选择器
					if (event.getAction() == MotionEvent.ACTION_UP)
					startActivityForResult(
							new Intent(AddressDetail.this,
								CityActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
							"style",
							21)
							.putExtra(
									CONTENT,
									"".equals(gsAddress) ? isAddressCity
											: gsAddress), SELECTCITY);
					return false;
				}
			});
			if("quancun".equals(type)){
				btnSubmit.setText("保存并使用");
			}
			break;
		default:
			// Handles every style other than STYLE_ADD and prefills the inputs from the intent
			// extras.
			isDefault = intent.getStringExtra("isDefault");
			isName = intent.getStringExtra("name");
			isTele = intent.getStringExtra("tele");
			isAddressCity = intent.getStringExtra("city");
			isFullAddress = intent.getStringExtra("full_address");
			isPostCode = intent.getStringExtra("postcode");
			editName.setChildText(isName);
			editTele.setChildText(isTele);
			// Only the even-indexed '@' pieces are displayed, so A@1@B@2 shows AB, while
			// isAddressCity keeps the full string for submission.
			String[] array = isAddressCity.split("@");
			StringBuilder lsAddress = new StringBuilder();
			for(int i = 0; i < array.length; i ++){
				if(i % 2 == 0){
					lsAddress.append(array[i]);
				}
			}
			editAddress.setChildText(lsAddress.toString());
			editFullAddress.setChildText(isFullAddress);
			editPostCode.setChildText(isPostCode);
			editAddress.setInputTypeAndMax(0, 50);
			editAddress.setOnTouchListener(new CustEditTextLRTB.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// 只在抬起时打开，一次点击只打开一个选择器
					if (event.getAction() == MotionEvent.ACTION_UP)
					startActivityForResult(new Intent(AddressDetail.this,
							CityActivity.class).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
											"style",
											21)
											.putExtra(
													CONTENT,
													"".equals(gsAddress) ? isAddressCity
															: gsAddress), SELECTCITY);
					return false;
				}
			});
			// Setting the box also fires its listener only after onCreate registers it, so
			// defaultFlag is set here directly.
			if ("Y".equals(isDefault)) {
				checkBox1.setChecked(true);
				defaultFlag = "Y";
			}
			break;
		}
	}
	@Override
	protected void iniView() {
		super.iniView();
		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
		checkBox1 = (CheckBox) this.findViewById(R.id.checkBox1);

		editName = (CustEditTextLRTB) this.findViewById(R.id.edit_1);
		editTele = (CustEditTextLRTB) this.findViewById(R.id.edit_2);
		editAddress = (CustEditTextLRTB) this.findViewById(R.id.edit_3);
		editFullAddress = (CustEditTextLRTB) this.findViewById(R.id.edit_4);
		editPostCode = (CustEditTextLRTB) this.findViewById(R.id.edit_5);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the SELECTCITY request is handled; a cancelled picker leaves
		// gsAddress and the shown city unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case SELECTCITY:
				gsAddress = data.getStringExtra(CONTENT);
				// Decoded the same way as in dealStyle, so the field shows only the even-indexed
				// pieces.
				String[] array = gsAddress.split("@");
				StringBuilder isAddress = new StringBuilder();
				for(int i = 0; i < array.length; i ++){
					if(i % 2 == 0){
						isAddress.append(array[i]);
					}
				}
				editAddress.setChildText(isAddress);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; dealStyle below uses the views looked up in
		// iniView, so those must already exist by then.
		setContentView(R.layout.address_detail);
		super.onCreate(savedInstanceState);
		setInitHeadStatus(true, false, true, "地址信息", R.color.my_color_1, 0, 0,
				1);

		Intent intent = getIntent();
		addressId = intent.getStringExtra("id");
		// Without a style extra the screen opens in add mode.
		style = intent.getIntExtra("style", STYLE_ADD);
		type = intent.getStringExtra("request");
		dealStyle(intent, style);
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				if (flag) {
					defaultFlag = "Y";
				}else {
					defaultFlag = "N";
				}
			}
		});

	}
}
