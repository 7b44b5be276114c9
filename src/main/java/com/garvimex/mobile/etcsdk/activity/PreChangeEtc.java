/*
 * Builds the order form for topping up an ETC card: it loads the allowed amount range and preset
 * amounts from the server, and it takes a chosen grid amount or a typed amount. It fills the card,
 * contact and invoice fields from the app's stored profile, from a card handed over by
 * EtcTranferHomeActivity, or from picker activities that return through onActivityResult with
 * request codes 101 to 104. txtTotal holds the chosen amount as "￥" plus the number and is the
 * shared state between the grid, the input field and submit. On submit, onClick turns the form
 * into a list of maps: the card map first, then an optional invoice map. It checks the amount
 * against the range in judgeAmountText, then posts the order to /app/order/subscribe.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.callback.CallBackSumbitOrder;
import com.garvimex.mobile.etcsdk.data.GetData;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.lib.ViewUtils;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.NetWorkUtils;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.MyGridViewFill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreChangeEtc extends Fragment implements View.OnClickListener {

	private static final String TAG = "garvimex";

	MyGridViewFill myGridview;

	/**
	 * Index of the highlighted preset amount in the grid, or -1 for none. Grid clicks set it, and
	 * the manual input field resets it to -1 when it gains focus.
	 */
	int SELECTPOSITION = -1;

	// 取不到充值金额范围时为0
	private String maxAmount = "0.00";
	/**
	 * The range bounds stay as decimal strings and are parsed with Float.parseFloat and truncated
	 * to int wherever they are compared or shown, so "99.90" counts as 99.
	 */
	private String minAmount = "0.00";
	private TextView txtEtcTitle;
	private TextView txtEtcNo;
	private LinearLayout progressLayout;
	private TextView txtTotal;

	List<String> amountList = new ArrayList<String>();

	private AmountAdapter amountAdapter = new AmountAdapter();

	private LinearLayout layoutInvoice;

	private ToggleButton toggleInvoice;

	private ScrollView scrollView1;

	private RelativeLayout layoutEtcno;

	private TextView txtCarno;

	private TextView txtName;

	private TextView txtAddress;

	private TextView txtInvoice;

	private TextView textTip;

	private EditText edtOtherAmount;

	private LinearLayout linearOther;

	private Button btnSubmit;

	private ImageView imageDelete;
	
	private ImageView progressImage;
	/**
	 * lsMobile and lsName come from the profile or from the address picker (102). lsMobile is sent
	 * as the phone on a paper invoice. lsInvoice is the card's registered name and is compared
	 * with the invoice header on submit.
	 */
	String lsMobile, lsName, lsInvoice;
	/**
	 * Rebuilt on every submit: index 0 is the card map, and an invoice map follows only when the
	 * invoice toggle is on. Its size is passed to the order request as the item count.
	 */
	List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();

	private static final int POSTDELAYED_TWO_HUNDRED = 200;
	private static final String SDGS_ETCNO_HEAD = "";
	/**
	 * Text size in sp for the card number once a card is set; clearing the card drops it back to
	 * 16.
	 */
	private static final int TEXT_SIZE = 24;
	
	//此页面所处功能：无卡充值
	private int whichFunction = 0;
	// 无卡充值
	private static final int NOCARDCHARGE = 1;

	/**
	 * "1" means electronic invoice, "2" paper, and "0" is written on submit when no invoice is
	 * requested.
	 */
	private String ticketType = "1";// 默认为电子发票
	
	private RadioGroup radioGroupInvoice;
	private RadioButton radioZhizhi;
	private RadioButton radioDianzi;
	private TextView txtMobile;
	
	private ScrollView prechargeProgressRelative;
	private TextView iKowen;

	/**
	 * Binds every widget from the inflated layout and must run before any other method touches the
	 * fields. The card row is not wired here; onCreateView wires it only in the no-card mode.
	 */
	protected void iniView(View v) {
		
		prechargeProgressRelative = (ScrollView) v.findViewById(R.id.prechargeProgressRelative);
		iKowen = (TextView) v.findViewById(R.id.prechargeiKowenList);
		linearOther = (LinearLayout) v.findViewById(R.id.linear_other);
		edtOtherAmount = (EditText) v.findViewById(R.id.edt_other);
		textTip = (TextView) v.findViewById(R.id.txt_tip);
		myGridview = (MyGridViewFill) v.findViewById(R.id.my_gridview);
		txtEtcTitle = (TextView) v.findViewById(R.id.txt_etc_title);
		txtEtcNo = (TextView) v.findViewById(R.id.txt_etc_no);
		progressLayout = (LinearLayout) v.findViewById(R.id.progress_layout);
		txtTotal = (TextView) v.findViewById(R.id.txt_total);
		layoutInvoice = (LinearLayout) v.findViewById(R.id.layout_invoice);
		toggleInvoice = (ToggleButton) v.findViewById(R.id.switch1);
		scrollView1 = (ScrollView) v.findViewById(R.id.scrollView1);
		layoutEtcno = (RelativeLayout) v.findViewById(R.id.layout_etcno);
		txtCarno = (TextView) v.findViewById(R.id.txt_carno);
		txtName = (TextView) v.findViewById(R.id.txt_name);
		txtAddress = (TextView) v.findViewById(R.id.txt_address);
		txtInvoice = (TextView) v.findViewById(R.id.txt_invoice);
		btnSubmit = (Button) v.findViewById(R.id.btn_submit);
		progressImage = (ImageView)v.findViewById(R.id.progressImage);
		imageDelete = (ImageView) v.findViewById(R.id.imageDelete);
		// 发票类型的选择
		radioGroupInvoice = (RadioGroup) v.findViewById(R.id.radioGroupInvoice);
		radioZhizhi = (RadioButton) v.findViewById(R.id.radioZhizhi);
		radioDianzi = (RadioButton) v.findViewById(R.id.radioDianzi);
		txtMobile = (TextView) v.findViewById(R.id.txtMobile);

		btnSubmit.setEnabled(false);
		btnSubmit.setOnClickListener(this);
		txtInvoice.setOnClickListener(this);
		txtAddress.setOnClickListener(this);
		txtName.setOnClickListener(this);
		txtMobile.setOnClickListener(this);
		iKowen.setOnClickListener(this);
		imageDelete.setOnClickListener(this);

		// 发票类型
		radioGroupInvoice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Switching invoice type also swaps the fields that submit reads:
						// electronic shows only the mobile field, while paper shows the name and
						// address fields that submit requires.
						if (R.id.radioZhizhi == checkId) {

							ticketType = "2";
							radioZhizhi.setTextColor(getResources().getColor(
									R.color.my_color_1));
							radioDianzi.setTextColor(getResources().getColor(
									R.color.my_color_7));
							txtMobile.setVisibility(View.GONE);
							txtAddress.setVisibility(View.VISIBLE);
							txtName.setVisibility(View.VISIBLE);

						} else if (R.id.radioDianzi == checkId) {

							ticketType = "1";
							radioZhizhi.setTextColor(getResources().getColor(
									R.color.my_color_7));
							radioDianzi.setTextColor(getResources().getColor(
									R.color.my_color_1));
							txtMobile.setVisibility(View.VISIBLE);
							txtAddress.setVisibility(View.GONE);
							txtName.setVisibility(View.GONE);

						}
					}
				});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; a cancelled picker leaves the form unchanged.
		switch (resultCode) {

		// 响应按钮结果
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 101:
				// A successful card pick with no data closes the whole host activity rather than
				// leaving the form without a card.
				if (data == null) {
					getActivity().finish();
					break;
				}
				txtEtcNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
				// The card number is space-formatted, then its first N characters are dropped,
				// where N is the current length of the title text. The next line stores the plate,
				// and a selected card enables submit.
				txtEtcNo.setText(ParentFunction.myfunction
						.formatStringAddSpace(
								data.getStringExtra("etcno")).substring(
								txtEtcTitle.length()));

				txtCarno.setText(data.getStringExtra("carno"));
				btnSubmit.setEnabled(true);

				lsInvoice = data.getStringExtra("name");

				txtInvoice.setText(lsInvoice);
				break;
			case 102:
				// The address picker returns phone, name and address; any exception while reading
				// them is only logged.
				try {
					lsMobile = data.getStringExtra("phone");
					lsName = data.getStringExtra("name");
					txtName.setText(lsName + "  " + lsMobile);
					txtAddress.setText(data.getStringExtra("address"));

				} catch (Exception ex) {
					Common.printLog(ex.toString());
				}

				break;
			case 103:
				txtInvoice.setText(data.getStringExtra("content"));

				break;
			case 104:
				txtMobile.setText(data.getStringExtra("content"));

			default:
				break;
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.precharge_etc_new, container, false);
		ViewUtils.inject(this, v);
		// The intent extra "noCardCharge" equal to 1 selects no-card mode. Only then is the guide
		// panel shown, the card row made clickable to open the card list, and the delete icon
		// shown.
		whichFunction = getActivity().getIntent().getIntExtra("noCardCharge", 0);
		iniView(v);
		if (NOCARDCHARGE == whichFunction) {

			prechargeProgressRelative.setVisibility(View.VISIBLE);
			progressImage.setVisibility(View.GONE);
			layoutEtcno.setOnClickListener(this);
			imageDelete.setVisibility(View.VISIBLE);
		} else {
			prechargeProgressRelative.setVisibility(View.GONE);
			imageDelete.setVisibility(View.GONE);
			progressImage.setVisibility(View.VISIBLE);
		}

		/**
		 * 监听开票选项是否被选中
		 */
		toggleInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if (isCheck) {
					layoutInvoice.setVisibility(View.VISIBLE);
					// 开票时发票类型随单选按钮
					ticketType = radioZhizhi.isChecked() ? "2" : "1";
					// The scroll to the bottom is delayed 200 ms so the invoice section just made
					// visible has been laid out before fullScroll measures it.
					new Handler().postDelayed(new Runnable() {
						public void run() {

							scrollView1.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, POSTDELAYED_TWO_HUNDRED);

				} else {
					layoutInvoice.setVisibility(View.GONE);

				}
			}
		});
		// The amount request is asynchronous, so iniData fills the card and contact fields while
		// the grid is still empty.
		loadAmount();
		iniData();
		return v;
	}

	/**
	 * 初始化参数
	 */
	private void iniData() {
		try {
			// 默认联系人及地址
			if (null != BaseApplication.myinfoobj.getContactPerson()
					&& !"".equals(BaseApplication.myinfoobj.getContactPerson())) {

				txtName.setText(BaseApplication.myinfoobj.getContactPerson()
						+ "  " + BaseApplication.myinfoobj.getTele());
				txtAddress
						.setText(BaseApplication.myinfoobj.getAddress());
				lsMobile = BaseApplication.myinfoobj.getTele();
				lsName = BaseApplication.myinfoobj
						.getContactPerson();
			}
			// 选择默认卡号
			if (!"".equals(BaseApplication.defaultEtc.getetcCode())
					&& null != BaseApplication.defaultEtc.getetcCode()) {

				txtEtcNo.setText(ParentFunction.myfunction
						.formatStringAddSpace(
								BaseApplication.defaultEtc.getetcCode())
						.substring(txtEtcTitle.length()));
				txtCarno.setText(BaseApplication.defaultEtc.getPlateNum());
				txtEtcNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
				btnSubmit.setEnabled(true);
				lsInvoice = BaseApplication.defaultEtc.getName();

				txtInvoice.setText(lsInvoice);
			}

			// 卡转卡功能：从卡转卡跳过来直接存入卡信息
			if (!"".equals(EtcTranferHomeActivity.tempEtcNo)) {
				txtEtcNo.setText(ParentFunction.myfunction
						.formatStringAddSpace(
								EtcTranferHomeActivity.tempEtcNo).substring(
								txtEtcTitle.length()));
				txtCarno.setText(EtcTranferHomeActivity.tempCardNo);
				txtEtcNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);

				btnSubmit.setEnabled(true);
				lsInvoice = EtcTranferHomeActivity.tempName;

				txtInvoice.setText(lsInvoice);
			}
		} catch (Exception ex) {
			Common.printLog(ex.toString());
		}
	}

	/**
	 * 获取充值金额
	 */
	private void loadAmount() {

		// On success the reply's body object supplies minAmount, maxAmount and an amounts array.
		// On failure only the status is logged, and the range keeps its "0.00" defaults.
		GetData.getInstance().getAmount(getActivity(), progressLayout,
				new State() {
					@Override
					public void onSuccess(String responseContent) {
						try {
							// 解析服务器返回的金额
							JSONObject jObj = new JSONObject(responseContent);
							JSONObject jsonBody = jObj
									.getJSONObject("body");
							minAmount = jsonBody.getString("minAmount");
							maxAmount = jsonBody.getString("maxAmount");

							// 充值金额范围为空时置为0
							if (("").equals(minAmount)
									&& ("").equals(maxAmount)) {
								minAmount = "0.00";
								maxAmount = "0.00";
							}
							textTip.setText("充值金额范围："
									+ (int) Float.parseFloat(minAmount)
									+ "元 ~ "
									+ (int) Float.parseFloat(maxAmount)
									+ "元之间且满足100的整数倍");
							edtOtherAmount
									.setHint("您输入的最低充值金额≥"
											+ (int) Float
													.parseFloat(minAmount)
											+ "元");

							// 获取json文件中的“金额”定义加载金额列表
							JSONArray arrAmount = jsonBody.getJSONArray("amounts");
							// Each preset is appended to amountList, which the grid adapter reads
							// directly.
							for (int i = 0; i < arrAmount.length(); i++) {
								amountList.add(arrAmount.getString(i));
							}

							// The manual input row and its listeners appear only when the server
							// sent at least one preset amount.
							if (!amountList.isEmpty()) {
								linearOther.setVisibility(View.VISIBLE);
								dealOtherAmountInput();
							}
							myGridview.setAdapter(amountAdapter);

						} catch (JSONException e) {
							Common.printLog(e.toString());
						}
					}
					@Override
					public void onFailed(String status) {
						Log.i(TAG, status);
					}
				});

	}

	/**
	 * 处理手工输入金额
	 */
	private void dealOtherAmountInput() {
		// Mirrors the typed amount into txtTotal with ".00" appended, so typing 300 shows
		// "￥300.00". A lone leading "0" is wiped as it is typed; the setText call re-enters the
		// watcher with empty text and stops there.
		edtOtherAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				Log.i(TAG, "This is onTextChanged");
				if (s.length() == 1) {
					if (s.toString().equals("0")) {
						edtOtherAmount.setText("");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i(TAG, "This is beforeTextChanged");

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					txtTotal.setText("￥" + s.toString() + ".00");
				} else
					txtTotal.setText("￥0.00");
			}
		});

		// Gaining focus revalidates any text already typed, which can raise a toast, and clears
		// the grid highlight so only one amount source is active. Losing focus restores the plain
		// border and grey text.
		edtOtherAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focused) {
				if (focused) {
					if(!"".equals(edtOtherAmount.getText().toString())){
						 judgeAmountText(edtOtherAmount.getText().toString(), false);
					} else {
						txtTotal.setText("￥0.00");
					}
					v.setBackgroundResource(R.drawable.layout_border_circle_green_border);
					SELECTPOSITION = -1;
					amountAdapter.notifyDataSetChanged();
				} else {
					edtOtherAmount
							.setBackgroundResource(R.drawable.layout_border_circle);
					edtOtherAmount.setTextColor(0xFFa6a6a6);
				}
			}
		});
	}

	/**
	 * 临时响应手工输入金额
	 * 
	 * @param amountStr
	 */
	private boolean judgeAmountText(String amountStr, boolean isTotleAmount) {
		if (isTotleAmount) {
			amountStr = amountStr.substring(1, amountStr.length());
		}
		int totleMoney = (int) Float.parseFloat(amountStr);
		int minMoney = (int) Float.parseFloat(minAmount);
		int maxMoney = (int) Float.parseFloat(maxAmount);
		if (totleMoney == 0) {

			ToastManager.getInstance().showToast(getActivity(), "请选择或输入充值金额!");
		} else if (totleMoney >= minMoney && totleMoney <= maxMoney) {// 充值金额介于最小值和最大值之间
			if ((totleMoney % 100) == 0) {// 满足100的整数倍
				txtTotal.setText("￥" + totleMoney + ".00");
				return true;
			} else {
				ToastManager.getInstance().showToast(getActivity(),
						"对不起,您输入的充值金额必须是100的整数倍,请重新输入!");
			}

		} else if (totleMoney < minMoney) {// 充值金额小于最小值

			ToastManager.getInstance().showToast(
					getActivity(),
					"对不起，您输入的最低充值金额小于" + minAmount + "元，请重新输入!");
		} else {
			ToastManager.getInstance().showToast(
					getActivity(),
					"对不起，您输入的最大充值金额不得大于" + maxAmount
							+ "元，请重新输入！");
		}
		return false;
	}

	/**
	 * 金额适配器
	 * 
	 */
	private class AmountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return amountList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Button btn = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.amount_item, null);
				btn = (Button) convertView.findViewById(R.id.button_amount);
				convertView.setTag(btn);
			} else {
				btn = (Button) convertView.getTag();
			}
			if (position == SELECTPOSITION) {
				btn.setBackgroundResource(R.drawable.layout_border_circle_green);
				btn.setTextColor(0xffffffff);
			} else {
				btn.setBackgroundResource(R.drawable.layout_border_circle);
				btn.setTextColor(0xffa6a6a6);
			}
			btn.setText(amountList.get(position));
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the typed amount fires afterTextChanged, which writes "￥0.00". The
					// next line must come after it so the grid amount is what stays in txtTotal.
					if (!"".equals(edtOtherAmount.getText().toString())) {
						edtOtherAmount.setText("");
					}
					txtTotal.setText("￥" + amountList.get(position));
					Log.i(TAG, amountList.get(position));
					SELECTPOSITION = position;
					notifyDataSetChanged();

					// 将焦点移出输入框并收起键盘
					txtEtcTitle.setFocusable(true);
					txtEtcTitle.setFocusableInTouchMode(true);
					txtEtcTitle.requestFocus();
					hideKeyboard();
				}
			});
			return convertView;
		}

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binds the grid to a new adapter over the shared amountList. Both this adapter and
		// amountAdapter read the same list and SELECTPOSITION.
		myGridview.setAdapter(new AmountAdapter());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@SuppressLint("NewApi")
	protected void hideKeyboard() {
		// Uses the decor view's window token, so the keyboard is hidden whichever view in the
		// window holds focus.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click. Requests 101 to 104 come back through onActivityResult: card
		// list, address list (102), invoice header text (103) and mobile text (104).
		if (v == layoutEtcno) {
			startActivityForResult(
					new Intent(getActivity(), ETCList.class).putExtra("type", 2),
					101);
		} else if (v == txtInvoice) {
			startActivityForResult(
					new Intent(getActivity(), InputAutoEditText.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
									"type", 103).putExtra("content",
									txtInvoice.getText().toString()), 103);
		} else if (v == txtMobile) {
			startActivityForResult(
					new Intent(getActivity(), InputAutoEditText.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
									"type", 104).putExtra("content",
									txtMobile.getText().toString()), 104);
		} else if (v == txtAddress || v == txtName) {
			Intent intent = new Intent(getActivity(), AddressList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("request", "quancun");
			intent.putExtra("userid", BaseApplication.userId);
			startActivityForResult(intent, 102);

		} else if (v == btnSubmit) {
			// The amount is taken from txtTotal minus its first character, the currency sign, so
			// it may be "500" from a grid button or "500.00" from typed input. The same string is
			// sent as both payable and total amount.
			String totalMoneyStr = txtTotal.getText().toString();
			String totleMoney = totalMoneyStr.substring(1,totalMoneyStr.length());
			selectedList.clear();

			 HashMap<String, String> mapEtcInfo = new HashMap<String, String>();
			mapEtcInfo.put("ETCCode", ParentFunction.myfunction.formatStringNoSpace( txtEtcNo.getText()
					.toString()));
			mapEtcInfo.put("plateNum", txtCarno.getText().toString());
			mapEtcInfo.put("payableAmount", totleMoney);
			selectedList.add(mapEtcInfo);

			if (toggleInvoice.isChecked()) {
				try {
					// A header that differs from the card's registered name only raises a warning;
					// the order still goes ahead.
					if (!lsInvoice.equals(txtInvoice.getText()
							.toString())) {
						Common.showToast(getActivity(),
								"您的开票抬头名称与卡登记名称不符，请及时前往助手-ETC专用发票上传证明资料");
					}
					Map<String, String> map = new HashMap<String, String>();
					if ("1".equals(ticketType)) { // 选择的是电子发票
						map.put("phone", txtMobile.getText().toString());
					} else { // 选择的是纸质发票
						// A paper invoice needs both name and address. If either is empty, submit
						// stops here before the amount check or any request.
						if (txtAddress.length() <= 0 || txtName.length() <= 0) {
							Common.showToast(getActivity(),
									"请填写发票信息");
							return;
						}
						map.put("postAddress", ParentFunction.myfunction
								.StringFilter(txtAddress.getText()
										.toString()));// 邮寄地址
						map.put("phone", lsMobile);
						map.put("addressee", txtName.getText()
								.toString());
					}
					map.put("invoiceHeader", txtInvoice.getText()
							.toString());
					map.put("payableAmount", totleMoney);
					map.put("amount", totleMoney);
					map.put("type", "etcInvoice");
					map.put("ticketType", ticketType);
					selectedList.add(map);
				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			} else {
				// With no invoice requested the type becomes "0"; switching the invoice on sets it
				// back to "1" or "2" from the radio buttons.
				ticketType = "0";
			}

			// Amount validation runs after the invoice maps are built. On failure the typed amount
			// is cleared and nothing is sent.
			if (judgeAmountText(txtTotal.getText().toString(), true)) {

				// Shows a warning about recharging over a 2G connection before the order is sent;
				// sending still goes ahead.
				NetWorkUtils.getInstance()
						.showNetInfoShip(
								getActivity(),
								"您正在使用2G网络，存在充值/写卡失败的风险。请更换3G/4G/WIFI网络环境进行充值/写卡");
				String jsonStr = null;
				try {
					// 调用提交订单接口
					jsonStr = BusinessUtis.requestSubmitOrder(toggleInvoice.isChecked(),
							BaseApplication.userId, ParentFunction.myfunction.formatStringNoSpace(txtEtcNo.getText()
									.toString()), totleMoney, totleMoney,
							"0", 10, selectedList.size(), GSETC.blueThoothDeviceId,
							selectedList);

					// The callback receives the progress layout and whichFunction, so it can tell
					// which flow the order came from.
					HttpsUtils.sendHttpData(
							getActivity(),
							jsonStr,
							URLUtils.HOST
									+ "/app/order/subscribe",
							new CallBackSumbitOrder(getActivity(), progressLayout, "/app/order/subscribe", 
									whichFunction));

				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			} else {
				edtOtherAmount.setText("");
			}

		}
		else if (v == imageDelete) {
			// Clears the chosen card and disables submit until a card is picked again from the
			// card list.
			txtEtcNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtEtcNo.setText("");
			txtCarno.setText("");
			btnSubmit.setEnabled(false);

		} else if (v.getId() == R.id.prechargeiKowenList) { // 我知道了
			prechargeProgressRelative.setVisibility(View.GONE);
		}
	}
}
