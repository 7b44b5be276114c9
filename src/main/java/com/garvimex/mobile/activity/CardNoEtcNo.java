/*
 * Lets the user enter or read an ETC card number, looks up the owner name and plate through
 * GetData.getEtcInfo, and then either adds the card or updates its remark. Card data comes from
 * the launching Intent in onCreate or from ReadNFCCard's result in onActivityResult, and iniData
 * handles both. whereViewCome comes from the Intent and is forced to 2 after an NFC read; onClick
 * uses it to choose save or saveEtcNote. ret is refreshed in onResume and decides whether
 * btnSubmit shows the NFC dialog or starts ReadNFCCard.
 */
package com.garvimex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.data.GetData;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustomCallDialog;
import com.xinlian.cardsdk.CardSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡备注
 */

@SuppressLint("NewApi")
public class CardNoEtcNo extends ParentActivity implements View.OnClickListener {
	TextView txtPlatNo, txtName;
	EditText editEtcno, editEtcnote;
	// 鲁通卡号最小长度
	private final static int ETCNOMLENTH = 16;
	// 读卡请求
	private final static int REQUEST_READETC = 0x01;
	/**
	 * The name, plate and remark rows become visible once iniData sees a card number or a lookup
	 * in the text watcher succeeds.
	 */
	private LinearLayout layoutAutoReadCard, layoutName, layoutPlatno,
			layoutRemark;
	private TextView btnSubmit;
	private Button btnSave;
	private CheckBox isDefault;
	/**
	 * Save mode: 1 updates only the remark and 2 adds the card. Any other value, such as the -1
	 * default when the extra is missing, makes the save button do nothing.
	 */
	private int whereViewCome;
	/**
	 * NFC status from CardSDK, refreshed on every onResume. A non-negative value shows the
	 * auto-read row, and exactly 0 makes btnSubmit show the NFC-off dialog instead of starting
	 * ReadNFCCard.
	 */
	int ret;
	@Override
	protected void iniView() {
		super.iniView();
		txtPlatNo = (TextView) findViewById(R.id.txtPlatNo);
		txtName = (TextView) findViewById(R.id.txtName);
		editEtcno = (EditText) findViewById(R.id.edit_etcno);
		layoutAutoReadCard = (LinearLayout) findViewById(R.id.layoutAutoReadCard);
		layoutPlatno = (LinearLayout) findViewById(R.id.layout_platno);
		layoutName = (LinearLayout) findViewById(R.id.layout_name);
		layoutRemark = (LinearLayout) findViewById(R.id.remarkLayout);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSave = (Button) findViewById(R.id.btnSave);
		editEtcnote = (EditText) findViewById(R.id.edit_etcnote);
		isDefault = (CheckBox) findViewById(R.id.isDefault);
		btnSave.setEnabled(false);
		btnSave.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == ParentActivity.RESULT_OK) {
			// 只处理读卡请求返回的数据
			if (requestCode == REQUEST_READETC) {
				iniData(data);

				// This must follow iniData, which sets whereViewCome to -1 because ReadNFCCard's
				// result carries no such extra. Setting 2 afterwards makes the save button add the
				// card that was read.
				whereViewCome = 2;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ret = CardSDK.instance().getNFCStatus(this_context);
		if(ret > -1){
			layoutAutoReadCard.setVisibility(View.VISIBLE);
		}
		// This runs after the NFC test, so a card number already in the field hides the auto-read
		// row whatever the NFC status.
		if (editEtcno.length() > 0) {
			layoutAutoReadCard.setVisibility(View.GONE);
		}
	}

	private void iniData(Intent intent) {
		try {
			txtPlatNo.setText(intent.getStringExtra("cardno"));
			editEtcno.setText(fomatEtcNo(intent.getStringExtra("etcno")));
			txtName.setText(intent.getStringExtra("name"));

			// Only a non-empty note replaces the remark field, so an absent extra leaves the
			// field's text alone.
			if (intent.getStringExtra("notetext") != null
					&& !"".equals(intent.getStringExtra("notetext"))) {
				editEtcnote.setText(intent.getStringExtra("notetext"));
			}
			whereViewCome = intent.getIntExtra("whereViewCome", -1);
			// 是否是默认卡
			if (intent.getBooleanExtra("isDefault", false)) {
				isDefault.setChecked(true);
			}

			// 更新卡信息
			if (editEtcno.length() > 0) {
				// A known card number switches the form to edit mode: the rows are shown, the
				// number is locked, the default checkbox is hidden and save is enabled.
				layoutName.setVisibility(View.VISIBLE);
				layoutPlatno.setVisibility(View.VISIBLE);
				layoutRemark.setVisibility(View.VISIBLE);
				isDefault.setVisibility(View.GONE);
				btnSave.setEnabled(true);
				editEtcno.setEnabled(false);
				isDefault.setEnabled(true);
			}
		} catch (Exception e) {
			Common.printLog(e.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cardetcno);
		super.onCreate(savedInstanceState);

		setInitHeadStatus(true, false, true, "ETC卡", R.color.my_color_1, 0, 0, 1);

		// A read-only launch locks the number field even when no number is passed; iniData locks
		// it again once a number is present.
		if (getIntent().getBooleanExtra("isReadOnly", false)) {
			editEtcno.setEnabled(false);
		}
		iniData(getIntent());

		editEtcno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("garvimex", this_context.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("garvimex", this_context.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 设置连续16数字加空格
				formatTextNumer(editEtcno, s.toString());

				// The lookup runs each time the formatted text reaches exactly 24 characters,
				// counting the spaces that formatTextNumer inserts. The spaced string is sent as
				// is.
				if (s.length() == 24) {
					// 输入完整etc号时查询用户名和车牌号
					GetData.getInstance().getEtcInfo(this_context,
							progress_layout, s.toString(), new State() {

								@Override
								public void onSuccess(String resp) {

									try {
										JSONObject jo = new JSONObject(resp)
												.getJSONObject("data");
										txtName.setText(getJsonString(jo,
												"username"));
										txtPlatNo.setText(getJsonString(jo,
												"vlp"));
										// A successful lookup enables save, but which save path
										// runs still depends on whereViewCome from the launching
										// Intent.
										btnSave.setEnabled(true);
										layoutName.setVisibility(View.VISIBLE);
										layoutPlatno
												.setVisibility(View.VISIBLE);
										layoutRemark
												.setVisibility(View.VISIBLE);
									} catch (JSONException e) {
										Common.printLog(e.toString());
									}
								}

								@Override
								public void onFailed(String resp) {
									// Splitting at the first colon shows only the message part:
									// "E01:not found" gives "not found", while a string without a
									// colon is shown whole.
									String respSplitArray[] = resp.split(":", 2);
									if (respSplitArray.length > 1) {
										Common.showToast(this_context,
												respSplitArray[1]);
									} else {
										Common.showToast(this_context, resp);
									}
									layoutName.setVisibility(View.GONE);
									layoutPlatno.setVisibility(View.GONE);
								}
							});
				}
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a status of exactly 0 shows the dialog. Any other value, negative included,
				// starts ReadNFCCard, whose result returns through onActivityResult with
				// REQUEST_READETC.
				if(ret == 0){
					notOpenNfc();
				}else{
					startActivityForResult(new Intent(this_context, ReadNFCCard.class)
			        	.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_READETC);
				}
			}
		});
	}

	/**
	 * Spaces are removed before checking, so "1234 5678 1234 5678" counts 16 characters and
	 * passes. "1234 5678" counts 8 and gets the error toast, and an empty string gets its own
	 * prompt.
	 */
	private boolean isTrueEtcno(String etcno) {
		if (etcno.indexOf(" ") != -1) {
			// 去空格
			etcno = etcno.replace(" ", "");
		}
		if (etcno.isEmpty()) {
			ToastManager.getInstance().showToast(this_context, "请继续填写鲁通卡卡号");
			return false;
		}
		if (etcno.length() < ETCNOMLENTH) {
			ToastManager.getInstance().showToast(this_context, "鲁通卡号错误");
			return false;
		}
		return true;
	}

	public void save() {
		// 输入不正确不能提交
		if (!isTrueEtcno(editEtcno.getText().toString())) {
			return;
		}
		// 关闭软键盘
		hideKeyboard();
		String editEtc = editEtcnote.getText().toString();
		if ("".equals(editEtcnote.getText().toString())) {
			editEtc = "可以添加卡片备注";
		}
		GetData.getInstance().addETCCard(this_context, editEtc,
				custTrim(editEtcno.getText().toString()),
				txtPlatNo.getText().toString(), txtName.getText().toString(),
				isDefault.isChecked(), progress_layout, new HttpData() {

					@Override
					public void onSuccess(Object datalist) {
						JSONObject jo;
						try {
							jo = new JSONObject(datalist.toString());
							// The card counts as added only when the response's state field equals
							// "success", ignoring case; then RESULT_OK is returned and the screen
							// closes. A JSON parse error only prints a stack trace.
							if ("success"
									.equalsIgnoreCase(getJsonString(jo, "state"))) {
								Common.showToast(this_context, "添加成功");
								setResult(RESULT_OK);
								finish();
							} else {
								Common.showToast(this_context, "添加失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailed(String resp) {
						Common.showToast(this_context, "添加失败，请重试");
					}
				});
	}

	private void saveEtcNote() {
		String editEtc = editEtcnote.getText().toString();
		if ("".equals(editEtcnote.getText().toString())) {
			editEtc = "可以添加卡片备注";

		}
		// Unlike save, no number check runs here, and replaceAll strips every space. Any onSuccess
		// is treated as saved without reading the response.
		GetData.getInstance().updatenoteETCCard(this,
				editEtcno.getText().toString().replaceAll(" ", ""), editEtc,
				progress_layout, new HttpData() {

					@Override
					public void onSuccess(Object datalist) {
						ToastManager.getInstance().showToast(CardNoEtcNo.this,
								"保存成功");
						InputMethodManager imm = (InputMethodManager) editEtcnote
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									editEtcnote.getApplicationWindowToken(), 0);
						}
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String resp) {
						ToastManager.getInstance().showToast(CardNoEtcNo.this,
								"保存失败,请重试");
					}
				});
	}

	private void notOpenNfc() {
		// The left confirm button dismisses the dialog and opens the system NFC settings; the
		// right cancel button only dismisses it.
		final CustomCallDialog dialognfc = new CustomCallDialog(this_context);
		dialognfc.setDisMiss(false);
		dialognfc.setlinecolor();
		dialognfc.setTitle("提示");
		dialognfc.setContentboolean(true);
		dialognfc.setDetial("NFC未打开，请先打开NFC功能");
		dialognfc.setLeftText("确认");
		dialognfc.setRightText("取消");
		dialognfc.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialognfc.dismiss();
				startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
			}
		});
		dialognfc.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialognfc.dismiss();
			}
		});
		dialognfc.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnSave) {
			if (whereViewCome == 1) {
				// 只更新备注
				saveEtcNote();
			} else if (whereViewCome == 2) {
				save();
			}
		}

	}

}
