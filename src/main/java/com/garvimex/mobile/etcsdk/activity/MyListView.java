/*
 * Shows the signed-in user's ETC recharge orders as a paged, pull-to-refresh list that three tabs
 * filter by order state. Every reload goes through dealWithData, which starts a GetDataOrderList
 * thread. That thread picks the endpoint and parameters from orderState and page. Its callback
 * parses the body array into ObjOrder rows, then on the UI thread replaces (page 1) or extends
 * dataList and notifies MyAdapter. Tab clicks, pull-to-refresh, a detail screen returning
 * RESULT_OK and a successful cancel all reset page to 1 before reloading, and each request sets
 * isTasking, which its callbacks clear.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivityListview;
import com.garvimex.mobile.etcsdk.entity.ObjOrder;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.Constants;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustomCallDialog;
import com.xinlian.cardsdk.CardSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表界面
 * 
 */
@SuppressLint("NewApi")
public class MyListView extends ParentActivityListview {
	/**
	 * List mode read from the "style" extra in onCreate; only Constants.ORDERLIST starts a
	 * request, sets up the tabs and item clicks, and binds rows.
	 */
	int TYPE = 1;
	MyAdapter adapter = new MyAdapter();
	/**
	 * True for the first 500 ms after onCreate; while true, list requests pass progress_layout to
	 * their callback so the first load shows the progress view, and later loads pass null.
	 */
	private boolean isFirstLoadding =  true;
	
	//	按订单状态筛选
	private LinearLayout layoutOrderPendding;// 待支付
	private TextView txtOrderPendding;

	private LinearLayout layoutOrderPrecharge;// 充值中
	private TextView txtOrderPrecharge;

	private LinearLayout layoutOrderAll;// 全部订单
	private TextView txtOrderAll;

	/**
	 * Bar holding the three filter tabs; made visible only in ORDERLIST mode.
	 */
	private LinearLayout layoutOrderState;
	
	/**
	 * Shown in place of the list when page 1 comes back empty or the request fails.
	 */
	private RelativeLayout emptyLayout;
	/**
	 * Binds the filter tabs and the empty view and routes tab clicks to onClick.
	 */
	@Override
	protected void iniView() {
		super.iniView();
		
		//	按订单状态筛选
		txtOrderPendding = (TextView) findViewById(R.id.txt_order_pendding);// 待支付
		txtOrderPrecharge = (TextView) findViewById(R.id.txt_order_precharge);// 充值中
		txtOrderAll = (TextView) findViewById(R.id.txt_order_all);// 全部订单
		layoutOrderPendding = (LinearLayout) findViewById(R.id.layout_order_pendding);// 待支付
		layoutOrderPrecharge = (LinearLayout) findViewById(R.id.layout_order_precharge);// 充值中
		layoutOrderAll = (LinearLayout) findViewById(R.id.layout_order_all);// 全部
		layoutOrderState = (LinearLayout) findViewById(R.id.layout_order_state);
		emptyLayout=(RelativeLayout) findViewById(R.id.emptyLayout);
		layoutOrderPendding.setOnClickListener(this);
		layoutOrderAll.setOnClickListener(this);
		layoutOrderPrecharge.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从订单详情返回后重新加载第一页
		if(resultCode == RESULT_OK && requestCode == 10){
			page = 1;
			dealWithData();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tab turns its own text and bottom border green, greys the other two, sets the
		// orderState filter and reloads from page 1; "pending" and "payed" are sent as the state
		// parameter, while "" leaves state out and asks for all orders.
		if(v == layoutOrderPendding){
			txtOrderPendding.setTextColor(0xff41b880);
			txtOrderPrecharge.setTextColor(0xffa6a6a6);
			txtOrderAll.setTextColor(0xffa6a6a6);
			
			layoutOrderPendding.setBackgroundResource(R.drawable.layout_border_bottom_green_tab_trans);
			layoutOrderPrecharge.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			layoutOrderAll.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			orderState = "pending";
			page = 1;
			dealWithData();
		}else if(v == layoutOrderPrecharge){
			txtOrderPendding.setTextColor(0xffa6a6a6);//未支付
			txtOrderPrecharge.setTextColor(0xff41b880);//充值中 - 绿色
			txtOrderAll.setTextColor(0xffa6a6a6);//全部订单
			
			layoutOrderPendding.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			layoutOrderPrecharge.setBackgroundResource(R.drawable.layout_border_bottom_green_tab_trans);
			layoutOrderAll.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			orderState = "payed";
			page = 1;
			dealWithData();
		}else if(v == layoutOrderAll){
			txtOrderPendding.setTextColor(0xffa6a6a6);
			txtOrderPrecharge.setTextColor(0xffa6a6a6);//充值中
			txtOrderAll.setTextColor(0xff41b880);//全部订单 -  绿色
			
			layoutOrderPendding.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			layoutOrderPrecharge.setBackgroundResource(R.drawable.layout_border_bottom_tab_trans);
			layoutOrderAll.setBackgroundResource(R.drawable.layout_border_bottom_green_tab_trans);
			orderState = "";
			page = 1;
			dealWithData();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views used below already exist when the
		// parent's setup runs.
		setContentView(R.layout.cust_listview);
		super.onCreate(savedInstanceState);
		// Without the login flag the screen closes at once, and the return skips all list setup.
		if (!BaseApplication.is_Login) {
			Common.showToast(this_context,"请先初始化ETC" );
			finish();
			return;
		}
		// Defaults to 1 when the "style" extra is missing.
		TYPE = getIntent().getIntExtra("style", 1);
	
		listView.setAdapter(adapter);
		
		switch (TYPE) {
		case Constants.ORDERLIST:
			layoutOrderPendding.setOnClickListener(this);
			layoutOrderPrecharge.setOnClickListener(this);
			layoutOrderAll.setOnClickListener(this);
			
			layoutOrderState.setVisibility(View.VISIBLE);
			// Pull-to-refresh clears progress_layout, so later list, cancel and pay requests show
			// no progress view; it also resets page to 1 and sets lb_working before reloading.
			listView.setonRefreshListener(new com.garvimex.mobile.widget.MyListView.OnRefreshListener() {
				public void onRefresh() {
					progress_layout = null;
					page = 1;
					lb_working = true;
					dealWithData();
				}
			});
			listView.setDivider(null);
			// The initial filter comes from the "state" extra: "undo" selects the
			// unfinished-orders endpoint, "" selects all orders, and any other value is sent as
			// state.
			orderState = getIntent().getStringExtra("state");
			setInitHeadStatus(true, false, true, "我的ETC充值",
					R.color.my_color_1, 0, 0, 1); // 显示标题栏
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long itemId) {
					// 列表带有下拉刷新头部，位置需减一
					final ObjOrder objOrder = (ObjOrder) dataList.get(position-1);
					// Integer.valueOf throws NumberFormatException for a non-numeric type; only
					// type 10 opens the detail screen, and it uses request code 10 so
					// onActivityResult can reload.
					int _type = Integer.valueOf(objOrder.getType());
					switch (_type) {
					case 10:
						
						Intent intent = new Intent(MyListView.this,EtcOrderDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("seqNo", objOrder.getSeqNo());
						startActivityForResult(intent, 10);
						
						break;

					default:
						break;
					}
				}
			});
		}
		// The first page loads here; the delayed runnable ends the first-load window 500 ms later,
		// whether or not the request has finished.
		dealWithData();
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isFirstLoadding = false;
			}
		}, 500);
		
		
	}
	
	/**
	 * 获取数据
	 */
	@Override
	public void dealWithData() {

		// Set before the request thread starts and cleared in the success or failure callback on
		// the UI thread.
		isTasking = true;
		// Only ORDERLIST starts a request thread; the call returns at once and results arrive
		// through that thread's callbacks.
		switch (TYPE) {
		case Constants.ORDERLIST:
			new GetDataOrderList().start();
			break;
		}
		// Every page-1 load scrolls to the top; for a later page the scroll is skipped only while
		// isToTop is false, and that skip sets isToTop, so the next later-page load scrolls.
		if (!isToTop && page != 1) {
			isToTop = true;
		} else {
			// 将列表滚动到顶部
			listGoTop();
		}
	}
	/**
	 * Filter read by the request thread: "undo", "", or a state value such as "pending" or
	 * "payed".
	 */
	private String orderState = null;
	/**
	 * Sent as the type parameter; nothing in this class changes it from 0.
	 */
	private int orderType=0;
	/**
	 * Builds the request body from orderState, page and orderType, then sends it through
	 * HttpsUtils with callbacks that fill dataList and update the views.
	 */
	private class GetDataOrderList extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				String url = null;
				String jsonStr = null;
				// The unfinished-orders query takes only userId, so it is not paged.
				if ("undo".equals(orderState) ) {
					url = URLUtils.HOST + "/app/order/unfinished/query";
					jsonStr = BusinessUtis.requestParams(
							new String[][] { 
									{ "userId", BaseApplication.userId },}
					).toString();
				}
				else {
					url = URLUtils.HOST + "/app/order/query";
					// All orders: the state key is left out; both paged branches send pageNum =
					// page and pageSize 10.
					if ("".equals(orderState)) {
						jsonStr = BusinessUtis.requestParams(
								new String[][] { 
										{ "userId", BaseApplication.userId }, 
										{ "pageNum", page + "" }, 
										{ "pageSize", "" + 10 },
										{ "type", orderType + ""},
									}
						).toString();
					} else {
						jsonStr = BusinessUtis.requestParams(
								new String[][] { 
										{ "state", orderState },
										{ "userId", BaseApplication.userId },
										{ "pageNum", page + "" }, 
										{ "pageSize", "" + 10 },
										{ "type", orderType + ""},
									}
						).toString();
					}
				}			
				// The progress view is handed over only during the first-load window.
				HttpsUtils.sendHttpData(this_context, jsonStr, url, new CallBackParent(MyListView.this, isFirstLoadding?progress_layout:null) {

							@Override
							public void Get_Result(final String result) {

								// Rows are parsed on the calling thread and then passed to the UI
								// thread; a JSONException keeps the rows parsed before it, and a
								// missing body leaves the list empty.
								final List<ObjOrder> data = new ArrayList<ObjOrder>();
								try {
									JSONObject jo = new JSONObject(result);

									JSONArray array = jo.getJSONArray("body");
									JSONObject o;
									for (int i = 0; i < array.length(); i++) {
										o = array.getJSONObject(i);
										data.add(new ObjOrder(
												getJsonString(o, "id"),// ID
												getJsonString(o, "seqNo"),// 订单号
												getJsonString(o, "state"),// 订单状态
												getJsonString(o, "paidAmount"),// 实际支付金额
												getJsonString(o, "payableAmount"),// 订单金额
												getJsonString(o, "discountAmount"),// 订单优惠金额
												getJsonString(o, "type"),// 订单类型
												getJsonString(o, "description"),// 订单描述
												getJsonString(o, "userRedPacket"),// 用户充值红包
												getJsonString(o, "createTime")));// 订单创建时间
										o = null;
									}
									jo = null;
								} catch (JSONException e) {
									Common.printLog(e.toString());
								}
								runOnUiThread(new Runnable() {
									public void run() {
										// On page 1 the empty view and the list swap visibility
										// and the old rows are dropped; later pages only append.
										if (page == 1) {
											if (data.size() == 0) {
												emptyLayout.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
											} else {
												listView.setVisibility(View.VISIBLE);
												emptyLayout.setVisibility(View.GONE);
											}
											dataList.clear();
										}
										isTasking = false;
										lb_working = true;
										// A page with no rows sets lb_working false, and a page
										// with rows leaves it true; listSize then matches the new
										// dataList size.
										if (data == null || data.isEmpty()) {
											lb_working = false;

										} else {
											dataList.addAll(data);
										}
										listSize = dataList.size();
										listView.onRefreshComplete();
										adapter.notifyDataSetChanged();
										
									}
								});
								
							}
							@Override
							public void onFailure(HttpException error,
									String msg) {
								super.onFailure(error, msg);
								// A failure on page 1 hides the list, but the rows already in
								// dataList stay in memory and lb_working keeps its value.
								if (page == 1) {
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								// 失败也结束刷新并清除忙标记
								isTasking = false;
								listView.onRefreshComplete();
							}
							// A failure body is handled like onFailure, except that the parent's
							// handler is not called.
							@Override
							public void Get_Result_faile(JSONObject jo) {
								// 一般异常
								if (page == 1) {
									emptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								isTasking = false;
								listView.onRefreshComplete();
							}
						});	
				 
			} catch (ClientProtocolException e) {
				// Errors from building or sending the request are only logged, and no callback
				// runs.
				Common.printLog(e.toString());
			} catch (IOException e) {
				Common.printLog(e.toString());
			}
		}
	}
	/**
	 * Adapter over the parent's dataList; getItem and getItemId return placeholders, so rows are
	 * read from dataList by position.
	 */
	class MyAdapter extends BaseAdapter {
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MyHolder myholder = null;
			// Adapter positions start at 0, while item-click positions count the refresh header.
			final ObjOrder objOrder = (ObjOrder) dataList.get(position);
			switch (TYPE) {
			case Constants.ORDERLIST: {
				// A new row is inflated and its views are cached in a MyHolder tag; a recycled row
				// reuses that holder.
				if (convertView == null) {
					myholder = new MyHolder();
					convertView = LayoutInflater.from(this_context).inflate(R.layout.layout_quancun_order_query_item, null);

					myholder.status = (TextView) convertView.findViewById(R.id.status);
					myholder.order_no = (TextView) convertView.findViewById(R.id.order_no);
					myholder.address = (TextView) convertView.findViewById(R.id.address);
					myholder.details = (TextView) convertView.findViewById(R.id.details);
					myholder.cancel = (Button) convertView.findViewById(R.id.cancel);
					myholder.pay = (Button) convertView.findViewById(R.id.pay);
					myholder.txtOrderAmount = (TextView) convertView.findViewById(R.id.txtOrderAmount);
					myholder.txtActualPaymentAmount = (TextView) convertView.findViewById(R.id.txtActualPaymentAmount);
					myholder.line2 = convertView.findViewById(R.id.line2);
					
					convertView.setTag(myholder);
				} else {
					myholder = (MyHolder) convertView.getTag();
				}
				// Types 10 and 20 show the mapped state text; for any other type the status text
				// is not set here.
				int _type = Integer.valueOf(objOrder.getType());
				switch (_type) {
				case 10:
					myholder.status.setText(Common.orderState(objOrder.getState()));
					break;


				case 20:
					myholder.status.setText(Common.orderState(objOrder.getState()));
				
					break;
				}
				
				
				myholder.order_no.setText("订单号：" + objOrder.getSeqNo());
				myholder.address.setText(objOrder.getDescription());
				myholder.txtOrderAmount.setText("订单金额:￥" + formatTwoAmount(objOrder.getPayableAmount()));//订单金额
				myholder.txtActualPaymentAmount.setText("实付金额:￥" + formatTwoAmount(objOrder.getPaidAmount()));//实付金额
				
				// Both action buttons and their divider are hidden on every row, yet their
				// listeners are still attached each time the row is bound.
				myholder.cancel.setVisibility(View.GONE);

				myholder.pay.setVisibility(View.GONE);
				myholder.line2.setVisibility(View.GONE);
				myholder.cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Asks for confirmation: the left button sends the cancel request, and the
						// right one only closes the dialog.
						final CustomCallDialog dialog = new CustomCallDialog(MyListView.this);
						dialog.setlinecolor();
						dialog.setTitle("提示");
						dialog.setContentboolean(true);
						dialog.setDetial( "您正在申请取消订单，是否继续？");
						dialog.setLeftText("继续");
						dialog.setRightText("取消");
						dialog.setLeftOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String jsonStr = null;
								try {
									jsonStr = BusinessUtis.requestParams(
											new String[][] { 
													{ "seqNo", objOrder.getSeqNo() }
													}
											).toString();
									// On success a toast appears and the list reloads from page 1;
									// a failure body is only logged.
									HttpsUtils.sendHttpData(this_context, jsonStr, URLUtils.HOST + "/app/order/cancel", new CallBackParent(this_context, progress_layout) {

									@Override
									public void Get_Result(final String result) {
											ToastManager.getInstance().showToast(this_context, "订单取消成功");
											page = 1;
											dealWithData();
										}

										@Override
										public void Get_Result_faile(JSONObject jo) {
											
											Log.i("garvimex", jo.toString());
										}
									});
									
								} catch (Exception e) {
									Common.printLog(e.toString());
									return;
								}
								// The dialog closes once the request is sent, not when it
								// completes; if building or sending throws, the return leaves it
								// open.
								dialog.dismiss();
							}
						});
						dialog.setRightOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});

				myholder.pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only type 10 orders have a pay action.
						int _type = Integer.valueOf(objOrder.getType());
						switch (_type) {
						case 10:
							if (progress_layout != null) {
								progress_layout.setVisibility(View.VISIBLE);
							}
							new Thread(){
								@Override
								public void run() {
									super.run();
									// querySingleOrderSync blocks, so it runs on its own thread;
									// parsing and the next screen happen back on the UI thread.
									final String result = CardSDK.instance().querySingleOrderSync(objOrder.getSeqNo());
									this_context.runOnUiThread(new Runnable() {
										public void run() {
											try {
												JSONObject jo = new JSONObject(result);
												// A result of "0" passes the SDK's partner, signing,
												// notify and order fields to WalletPaySelect along
												// with the local order data; any other result shows
												// the desc text.
												if("0".equals(ParentFunction.myfunction.getString(jo, "result"))){
													JSONObject joData = jo.getJSONObject("data");
													Intent intent = new Intent(this_context, WalletPaySelect.class);
													intent.putExtra("type",10);
													intent.putExtra("createTime", objOrder.getCreateTime());
													intent.putExtra("log_partner_id", "");
													intent.putExtra("partner_id", ParentFunction.myfunction.getString(joData, "partner_id"));
													intent.putExtra("partner_name", "");
													intent.putExtra("signKey", ParentFunction.myfunction.getString(joData, "signKey"));
													intent.putExtra("offline_notify_url", ParentFunction.myfunction.getString(joData, "url"));
													intent.putExtra("order_id", ParentFunction.myfunction.getString(joData, "orderno"));
													intent.putExtra("card_action", "card_pay");
													intent.putExtra("seqNo", objOrder.getSeqNo());
													intent.putExtra("amount", objOrder.getPaidAmount());
													intent.putExtra("name", "鲁通卡充值");
													intent.putExtra("desc", objOrder.getDescription());
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
												}else{
													Common.showToast(this_context, ParentFunction.myfunction.getString(jo, "desc"));
												}
											} catch (JSONException e) {
												Common.printLog(e.toString());
											} catch(Exception e) {
												Common.printLog(e.toString());
											}
											// Hidden on every path, including parse errors.
											if (progress_layout != null) {
												progress_layout.setVisibility(View.GONE);
											}
										}
									});
								};
							}.start();
							
							break;

						default:
							break;
						}
					}
				});

				
			}
				break;
				
			}
			return convertView;
		}
		/**
		 * Caches a row's views; getView binds only the fields from status to line2.
		 */
		class MyHolder {
			
			RelativeLayout layout_1;
			TextView txt_1;
			TextView txt_2;
			TextView txt_3;
			TextView txt_4;
			ImageView image_1;
			View line1;
			
			TextView status;
			TextView order_no;
			TextView address;
			TextView txtOrderAmount;		//	订单金额
			TextView	txtActualPaymentAmount;//实付金额
			TextView details;
			Button cancel;
			Button pay;
			View line2;
		}

	}

	/**
	 * 将列表滚动到顶部
	 */
	private void listGoTop() {
			// Waits 200 ms before jumping to the first row; the delay does not wait for the load
			// to finish.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					listView.setSelection(0);
				}
			}, 200);
	}
	
}
