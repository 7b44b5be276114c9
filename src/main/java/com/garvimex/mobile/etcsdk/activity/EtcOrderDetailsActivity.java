/*
 * Shows one ETC order fetched from the server and lets the user pay it, cancel it or, once it has
 * succeeded, move on to card writing or a new recharge. iniView reads the order number, state and
 * pay type from the launching intent, builds the request and posts it with a delay. The response
 * callback fills the header, the invoice block and dataList, which LTKAdapter renders as one row
 * per ETC item. The server's orderState is then shared by changeUI, submitOrder and submitCancel
 * to choose what the two buttons do. tempEtcNo and tempCardNo carry the card and plate numbers to
 * the pay and recharge screens.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.entity.ObjOrder;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustMenudialog;
import com.garvimex.mobile.widget.CustomCallDialog;
import com.garvimex.mobile.widget.MyListViewFill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtcOrderDetailsActivity extends ParentActivity {
	TextView userName;
	TextView bill;
	TextView billinfo;
	TextView nobill;
	TextView content;
	AutoCompleteTextView invoiceHeader;
	TextView tvLine;
	RelativeLayout relat1;
	TextView bottomtv;
	MyListViewFill listView;
	/**
	 * Created with the activity but only attached to listView at the end of iniView; it reads
	 * dataList directly, so rows appear only after notifyDataSetChanged in the details callback.
	 */
	LTKAdapter ltkAdapter = new LTKAdapter();
	RelativeLayout footerView;
	TextView cardSize;
	TextView totalMoney;
	TextView state;
	TextView mianOrderNo;
	TextView createTime;
	TextView stateContent;
	TextView userPhone;
	TextView address;
	LinearLayout linearBtn;
	ScrollView scrolayoutContent;
	private Button btnCancel;
	private Button btnPay;

	public static final int CANCEL_RESULT = 1; // 取消订单
	public static final int REQUEST_DETAILS_RESULT = 2; // 请求订单详情

	/**
	 * Filled only by the details callback, with one entry per item of type "etc"; nothing here
	 * clears it, so each response appends to what is already there.
	 */
	private List<ObjOrder> dataList = new ArrayList<ObjOrder>();;

	/**
	 * Starts as the intent's value, then is replaced by the server's state in the details
	 * callback; every button decision reads this field.
	 */
	private String orderState = "";
	String orderNo;
	String orderTotalAmount;
	String lsCreateTime;
	/**
	 * Only the value 33 has meaning here: combined with a "success" state it opens the write-card
	 * prompt automatically.
	 */
	int style;
	int payType = 1;

	private static final String SEQNO = "seqNo";
	private static final String STATE = "state";
	private static final String PAYABLEAMOUNT = "payableAmount";
	private static final String PLATENUM = "plateNum";
	private static final String ETCCODE = "ETCCode";

	private static final int POST_DELAYED_ONETHOUSAND = 1000;

	/**
	 * Both hold the codes of the last "etc" item in the response and stay empty if there is none;
	 * gotoPay and gotoPreChangeETC forward them unchanged.
	 */
	private String tempEtcNo = "";
	private String tempCardNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before the superclass onCreate runs, and the progress layout is
		// made visible at once; it is also handed to the request callbacks.
		setContentView(R.layout.layout_order_details);
		super.onCreate(savedInstanceState);
		progress_layout.setVisibility(View.VISIBLE);
		// Moving focus to the back button keeps it off the invoice-header text field when the page
		// opens.
		btn_back.setFocusable(true);
		btn_back.setFocusableInTouchMode(true);
		btn_back.requestFocus();
	}

	protected void iniView() {
		super.iniView();
		userName = (TextView) findViewById(R.id.user_name);
		bill = (TextView) findViewById(R.id.fapiaoinfo);
		billinfo = (TextView) findViewById(R.id.billinfo);
		nobill = (TextView) findViewById(R.id.nobill);
		content = (TextView) findViewById(R.id.content);
		invoiceHeader = (AutoCompleteTextView) findViewById(R.id.auto);
		tvLine = (TextView) findViewById(R.id.tv_line);
		relat1 = (RelativeLayout) findViewById(R.id.relat1);
		bottomtv = (TextView) findViewById(R.id.bottomtv);
		listView = (MyListViewFill) findViewById(R.id.listview1);
		cardSize = (TextView) findViewById(R.id.card_size);
		totalMoney = (TextView) findViewById(R.id.total_money);
		state = (TextView) findViewById(R.id.state);
		mianOrderNo = (TextView) findViewById(R.id.mianOrderNo);
		createTime = (TextView) findViewById(R.id.createTime);
		stateContent = (TextView) findViewById(R.id.state_content);
		userPhone = (TextView) findViewById(R.id.user_phone);
		address = (TextView) findViewById(R.id.address);
		linearBtn = (LinearLayout) findViewById(R.id.layout_button);
		btnCancel = (Button) findViewById(R.id.cancel);
		btnPay = (Button) findViewById(R.id.pay);
		scrolayoutContent = (ScrollView) findViewById(R.id.scrolayout_content);

		setInitHeadStatus(true, false, true, "订单详情", R.color.my_color_1, 0, 0, 1);

		// 取参数
		Intent intent = getIntent();
		// style defaults to 0 and payType to 1 when the extras are absent; a null orderState
		// becomes "" so the length check below cannot throw.
		style = intent.getIntExtra("style", 0);
		orderNo = intent.getStringExtra(SEQNO);
		orderState = (intent.getStringExtra("orderState") == null) ? ""
				: intent.getStringExtra("orderState");
		payType = intent.getIntExtra("payType", 1);

		try {
			final String jsonStr;
			// With a known state, the request also carries state and payType; for example,
			// orderState "pending" and payType 2 send seqNo, state "pending" and payType "2",
			// while an empty state sends seqNo alone.
			if (orderState.length() > 0) {
				jsonStr = BusinessUtis.requestParams(
						new String[][] { { SEQNO, orderNo },
								{ STATE, orderState },
								{ "payType", String.valueOf(payType) } })
						.toString();
			} else {
				jsonStr = BusinessUtis.requestParams(
						new String[][] { { SEQNO, orderNo } }).toString();
			}
			// The Handler is created here on the UI thread, so the runnable and the views it
			// touches run on that thread.
			// The details request starts 1000 ms after iniView instead of straight away.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// 请求数据
						HttpsUtils.sendHttpData(
								EtcOrderDetailsActivity.this.this_context,
								jsonStr, URLUtils.HOST + "/app/order/details/query", new CallBackParent(
										EtcOrderDetailsActivity.this.this_context,
										EtcOrderDetailsActivity.this.progress_layout) {
									@Override
									public void Get_Result(String result) {
										try {
											// 页面数据赋值
											JSONObject jObj = new JSONObject(
													result)
													.getJSONObject("body");

											// The server's state overwrites the one from the
											// intent, so changeUI and the buttons follow the
											// response rather than the caller.
											orderState = ParentFunction.myfunction
													.getString(jObj, STATE);
											String strLoadState = ParentFunction.myfunction
													.getString(jObj,
															"loadState");
											// Only loadState "1" counts as written; any other
											// value, including a missing one, reads as 未写卡.
											strLoadState = "1"
													.equals(strLoadState) ? "写卡完成"
													: "未写卡";
											stateContent
													.setText(Html
															.fromHtml(Common
																	.stateOrderContent(
																			orderState,
																			strLoadState)));
											state.setText(Common
													.orderState(orderState));
											mianOrderNo
													.setText("订单号:"
															+ ParentFunction.myfunction
																	.getString(jObj,
																			"seqNo"));
											createTime
													.setText("成交时间:"
															+ ParentFunction.myfunction
																	.getString(jObj,
																			"createTime"));
											// Kept in a field because gotoPay sends it to the
											// payment screen as "amount"; the header shows it
											// through formatTwoAmount with 元 appended.
											orderTotalAmount = ParentFunction.myfunction
													.getString(jObj,
															"paidAmount");
											totalMoney
													.setText(formatTwoAmount(orderTotalAmount)
															+ "元");
											changeUI();

											// 设置列表项
											JSONArray itemOrderArray = jObj
													.getJSONArray("itemList");

											// An order with no items cannot be shown, so the user
											// gets a toast and the activity closes; the return
											// skips the list refresh and the write-card prompt.
											if (itemOrderArray.length() == 0) {
												Common.showToast(
														EtcOrderDetailsActivity.this.this_context,
														"获取订单信息失败，请重试");
												EtcOrderDetailsActivity.this.this_context
														.finish();
												return;
											}
											int size = 0;
											for (int i = 0; i < itemOrderArray
													.length(); i++) {
												JSONObject joObject = itemOrderArray
														.getJSONObject(i);
												// Each item's "description" is itself a JSON string
												// that is parsed a second time; if it is not valid
												// JSON the JSONException ends this whole callback
												// and leaves the page partly filled.
												JSONObject obData = new JSONObject(
														ParentFunction.myfunction
																.getString(
																		joObject,
																		"description"));

												if ("etc".equals(ParentFunction.myfunction
														.getString(joObject,
																"type"))) {
													HashMap<String, String> map = new HashMap<String, String>();
													tempEtcNo = ParentFunction.myfunction
															.getString(obData,
																	ETCCODE);
													tempCardNo = ParentFunction.myfunction
															.getString(obData,
																	PLATENUM);
													map.put(PAYABLEAMOUNT,
															ParentFunction.myfunction
																	.getString(
																			joObject,
																			PAYABLEAMOUNT));
													map.put(PLATENUM,
															tempCardNo);
													map.put(ETCCODE, tempEtcNo);

													map.put(STATE,
															ParentFunction.myfunction
																	.getString(
																			joObject,
																			STATE));
													// Each row takes the paid, payable and discount
													// amounts and the state from the order body jObj,
													// and only the card and plate numbers from the item,
													// so several ETC items show the same totals.
													dataList.add(new ObjOrder(
															getJsonString(jObj,
																	"paidAmount"),
															getJsonString(jObj,
																	"payableAmount"),
															getJsonString(jObj,
																	"discountAmount"),
															getJsonString(
																	obData,
																	ETCCODE),
															getJsonString(
																	obData,
																	PLATENUM),
															getJsonString(jObj,
																	STATE)));
													// size counts ETC items only, so an order with one
													// ETC item and one invoice item shows 1 in cardSize.
													size++;
													billinfo.setVisibility(View.VISIBLE);
													nobill.setVisibility(View.VISIBLE);
												} else if ("etcInvoice"
														.equals(ParentFunction.myfunction
																.getString(
																		joObject,
																		"type"))) {
													// An invoice item fills the recipient fields, locks
													// them, and switches the page from the no-invoice
													// hint to the invoice block.
													ParentFunction.myfunction
															.setTextView(obData,
																	"invoiceHeader",
																	invoiceHeader);
													ParentFunction.myfunction
															.setTextView(obData,
																	"addressee",
																	userName);
													ParentFunction.myfunction
															.setTextView(obData,
																	"postAddress",
																	address);
													ParentFunction.myfunction
															.setTextView(obData,
																	"phone",
																	userPhone);
													invoiceHeader
															.setEnabled(false);
													userPhone
															.setEnabled(false);
													address.setEnabled(false);
													content.setVisibility(View.VISIBLE);
													invoiceHeader
															.setVisibility(View.VISIBLE);
													tvLine.setVisibility(View.VISIBLE);
													relat1.setVisibility(View.VISIBLE);
													bottomtv.setVisibility(View.GONE);
													billinfo.setVisibility(View.GONE);
													nobill.setVisibility(View.GONE);
													bill.setVisibility(View.VISIBLE);
													// This replaces the status text set earlier, passing
													// the courier number where the load-state text was
													// passed before.
													stateContent
															.setText(Html
																	.fromHtml(Common
																			.stateOrderContent(
																					orderState,
																					ParentFunction.myfunction
																							.getString(
																									obData,
																									"courierNo"))));
												}
											}
											cardSize.setText(String
													.valueOf(size));
											ltkAdapter.notifyDataSetChanged();
											// Scrolls to the top after the list grows so the order
											// header, not the list, is in view.
											scrolayoutContent.scrollTo(0, 0);
											// The write-card dialog appears by itself only for a
											// successful order opened with style 33.
											if ("success".equals(orderState)
													&& style == 33) {
												showEtc();
											}
										} catch (JSONException e) {
											// Parse failures are only logged, and failure
											// responses below are only logged as well; the
											// progress layout is left to CallBackParent.
											Common.printLog(e.toString());
										}
									}

									@Override
									public void Get_Result_faile(JSONObject jo) {
										Log.i("garvimex", jo.toString());
									}
								});

					} catch (ClientProtocolException e) {
						Common.printLog(e.toString());
					} catch (IOException e) {
						Common.printLog(e.toString());
					}
				}
			}, POST_DELAYED_ONETHOUSAND);

		} catch (Exception e) {
			Common.printLog(e.toString());
			return;
		}
		listView.setAdapter(ltkAdapter);
	}

	/**
	 * pending and success show the button bar, with success relabelling both buttons; the other
	 * five listed states hide it. Any unlisted state leaves the bar as the layout set it.
	 */
	private void changeUI() {
		if ("pending".equals(orderState)) { // 待付款
			linearBtn.setVisibility(View.VISIBLE);
		} else if ("payed".equals(orderState)) {
			linearBtn.setVisibility(View.GONE);
		} else if ("canceled".equals(orderState)) {
			linearBtn.setVisibility(View.GONE);
		} else if ("paying".equals(orderState)) {
			linearBtn.setVisibility(View.GONE);
		} else if ("success".equals(orderState)) {
			btnCancel.setText("再次充值");
			btnPay.setText("返回首页");
			linearBtn.setVisibility(View.VISIBLE);
		} else if ("drawback".equals(orderState)) {
			linearBtn.setVisibility(View.GONE);
		} else if ("failed".equals(orderState)) {
			linearBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Branches on the server state: a successful order goes to card writing, and any other state
	 * goes to payment.
	 */
	public void submitOrder(View view) {
		if ("success".equals(orderState)) {
			gotoEtc();
		} else {
			gotoPay();
		}
	}

	// 去写卡
	private void gotoEtc() {
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target from the back
		// stack and closes the activities above it.
		startActivity(new Intent(this_context, EtcTranferShip.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

	}

	private void gotoPay() {
		// The payment screen receives the order number, the paid amount and the last ETC item's
		// card and plate numbers; these stay empty if the details response never arrived.
		Intent intent = new Intent(this_context, WalletPaySelect.class);
		intent.putExtra(SEQNO, orderNo);
		intent.putExtra("amount", orderTotalAmount);
		intent.putExtra("etcNo", tempEtcNo);
		intent.putExtra("plateNum", tempCardNo);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Same branching as submitOrder: a successful order starts a new recharge, and any other state
	 * asks to cancel.
	 */
	public void submitCancel(View view) {
		if ("success".equals(orderState)) {
			gotoPreChangeETC();
		} else {
			cancleOrder();
		}
	}

	private void gotoPreChangeETC() {
		// The card and plate numbers go into static fields of the target activity before it
		// starts, instead of being passed as intent extras.
		EtcTranferHomeActivity.tempEtcNo = tempEtcNo;
		EtcTranferHomeActivity.tempCardNo = tempCardNo;
		Intent intent = new Intent(this_context, EtcTranferHomeActivity.class)
				.putExtra("position", 0).putExtra("noCardCharge", 1)
				.putExtra("packageName", "com.garvimex.mobile.etc")
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}

	/**
	 * Binds dataList rows to R.layout.tlayout_order_details_itme; getItem is not used by this
	 * code, which reads dataList by position.
	 */
	class LTKAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler = null;

			// A new row view is inflated and its child views stored in a ViewHodler tag; a
			// recycled view gets its holder back from the tag, so findViewById runs once per row
			// view.
			if (convertView == null) {
				convertView = LayoutInflater.from(this_context).inflate(
						R.layout.tlayout_order_details_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.cardNo = (TextView) convertView
						.findViewById(R.id.card_no);
				viewHodler.cph = (TextView) convertView.findViewById(R.id.cph);
				viewHodler.txtOrderAmount = (TextView) convertView
						.findViewById(R.id.txtOrderAmount);
				viewHodler.txtRedPackageAmount = (TextView) convertView
						.findViewById(R.id.txtRedPackageAmount);
				viewHodler.txtActualPaymentAmount = (TextView) convertView
						.findViewById(R.id.txtActualPaymentAmount);
				viewHodler.stateImage = (ImageView) convertView
						.findViewById(R.id.imageState);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			final ObjOrder obj = dataList.get(position);
			viewHodler.cph.setText(obj.getPlateNum());
			viewHodler.cardNo.setText(fomatEtcNo(obj.getETCCode()));
			viewHodler.txtOrderAmount.setText("订单金额:"
					+ formatTwoAmount(obj.getPayableAmount()));
			Log.i("garvimex", obj.getDiscountAmount());
			// This is an exact string match: "0.0" hides the discount line, while "0" or "0.00"
			// leave it visible with a zero amount. The text is set in both cases.
			if ("0.0".equals(obj.getDiscountAmount())) {
				viewHodler.txtRedPackageAmount.setVisibility(View.GONE);
			} else {
				viewHodler.txtRedPackageAmount.setVisibility(View.VISIBLE);
			}
			viewHodler.txtRedPackageAmount.setText("红包优惠:"
					+ formatTwoAmount(obj.getDiscountAmount()));
			viewHodler.txtActualPaymentAmount.setText("实付金额:"
					+ formatTwoAmount(obj.getPaidAmount()));

			// 设置支付结果状态图标
			String state = obj.getState();
			// Only failed, success and payed set an icon; for any other state a recycled row keeps
			// the icon of the row it showed before.
			if ("failed".equals(state)) {
				viewHodler.stateImage
						.setImageResource(R.drawable.recharge_result_failure);
			} else if ("success".equals(state)) {
				viewHodler.stateImage
						.setImageResource(R.drawable.recharge_result_success);
			} else if ("payed".equals(state)) {
				viewHodler.stateImage
						.setImageResource(R.drawable.rechargeing_ico);
			}
			return convertView;
		}

		class ViewHodler {
			private TextView cph;
			private TextView cardNo;
			private TextView txtOrderAmount;
			private TextView txtRedPackageAmount;
			private TextView txtActualPaymentAmount;
			private ImageView stateImage;
		}
	}

	/**
	 * Asks for confirmation first; only the 继续 button sends the cancel request, and 取消 just closes
	 * the dialog.
	 */
	private void cancleOrder() {
		final CustomCallDialog dialog = new CustomCallDialog(this);
		dialog.setlinecolor();
		dialog.setTitle("提示");
		dialog.setContentboolean(true);
		dialog.setDetial("您正在申请取消订单，是否继续？");
		dialog.setLeftText("继续");
		dialog.setRightText("取消");
		dialog.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The cancel request carries only the order number, whatever the current state.
				String jsonStr = BusinessUtis.requestParams(
						new String[][] { { SEQNO, orderNo } }).toString();
				try {
					HttpsUtils.sendHttpData(EtcOrderDetailsActivity.this,
							jsonStr, URLUtils.HOST + "/app/order/cancel", new CallBackParent(
									EtcOrderDetailsActivity.this,
									EtcOrderDetailsActivity.this.progress_layout) {
								@Override
								public void Get_Result(String result) {
									ToastManager
											.getInstance()
											.showToast(
													EtcOrderDetailsActivity.this.this_context,
													"取消订单成功！");
									// RESULT_OK tells the caller the order was cancelled; a failed
									// cancel is only logged and the activity stays open.
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void Get_Result_faile(JSONObject jo) {
									Log.i("garvimex", jo.toString());
								}
							});
				} catch (Exception e) {
					Common.printLog(e.toString());
				}
			}
		});
		dialog.setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showEtc() {
		// Both sizes come from the screen width: 80% wide and 50% high, so a 1080-pixel screen
		// gives a 864 × 540 dialog.
		int width = (int) (0.8 * BaseApplication.ScreenWidth);
		int height = (int) (0.5 * BaseApplication.ScreenWidth);
		final CustMenudialog dialog = new CustMenudialog(this, new String[] {
				"提示", "是", "否", "您的充值订单已经完成,是否进行写卡？" }, width, height);
		// button1 opens card writing and closes the dialog; button2 only closes it.
		dialog.button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoEtc();

				dialog.dismiss();
			}
		});
		dialog.button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
