/*
 * Runs the checkout screen for an ETC order. The launching intent supplies the order number, card,
 * plate and amount, the payable amount is the order amount minus a voucher discount, and the
 * server supplies which payment channels to list. Tapping a channel either opens a bank-card page
 * for a result, or asks the server for an Alipay signature and runs the Alipay SDK on a worker
 * thread whose result returns through mHandler. Outcomes that are not treated as cancellations go
 * through gotoOrderDetail, which waits two seconds, queries the order state, forwards to an ETC
 * page or the order-details page and closes this one. WeChat results arrive through the static
 * weixinHandler, which sets the static wxState that onResume reads when the user comes back.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garvimex.mobile.activity.MyWebView;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.adapter.PayChannelAdapter;
import com.garvimex.mobile.etcsdk.alipay.PayResult;
import com.garvimex.mobile.etcsdk.data.GetData;
import com.garvimex.mobile.etcsdk.entity.RedPackage;
import com.garvimex.mobile.etcsdk.utils.ActivityControl;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.utils.ToastManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台，选择支付渠道并可使用代金券抵扣
 */
public class WalletPaySelect extends ParentActivity implements View.OnClickListener {
	private ListView mylistview;//支付列表
	private TextView txtAmount, txtOrderAmount;//金额
    private TextView txtRedPackage;//代金券抵扣说明
    private CheckBox checkRedPackage;
	private TextView txtShip, txtHeadShip, txtCarNo, txtEtcNo;
    private ImageView btnHeadClose;
    private RelativeLayout layoutHeadShip;


	private TableRow tableRow3, tableRow4;
	TextView textView6;
	/**
	 * Sent as seqNo in every server request made here; filled from the seqNo extra in onCreate.
	 */
	String lsOrderNo = "";//订单号
	String orderAmount = "";//原订单金额
	/**
	 * Amount actually charged: orderAmount minus the voucher discount while the voucher is in use,
	 * otherwise equal to orderAmount; changeAmount recomputes it and the signing requests send it.
	 */
	String amount = "";//实际支付金额
	
	 private final String  CHART = "UTF-8";
	 private final String  cardAction ="card_pay";
	 Date  date = new Date();   
	Button backBtn ,btn,btn2,btn3;
	String mydate;
	String offline_notify_url;
	String order_id;
	String partner_id;
	String partner_name;
	String log_partner_id;
	int valid_num;
	int webbase;
	double totalAmount;
	byte[] myServer;
	String sign_data;
	Dialog progressdialog;
	Context context;
     private String redpackageId;
     private String orderSeqNo;
     private String etc;
     private String oldRedPacketId;
     /**
      * Discount as a decimal string; it stays "0" until changRedPackage gets a server reply, so
      * the first changeAmount call in onCreate leaves amount equal to orderAmount.
      */
     private String redpackageAmount = "0";
     private String  paidAmount;
     private RedPackage redPackage;
     private String etcNo,plateNum;
     private static final int ALIPAY = 0;
 	 private static final int XINLIAN_PAY = 3;
 	 private static final int WEIXIN_PAY = 2;
	 private static final int YINLIAN_PAY = 1;

     /**
      * Cleared just before the checkbox is reverted after a failed voucher request, so that the
      * listener skips the server call for that programmatic change; the listener sets it back to
      * true every time it fires.
      */
     private boolean isRequest = true;

     
 	/**
 	 * Result code the payment plug-in returns together with a status extra; any other result code
 	 * for CUSTOM_REQUESTCODE is handled as a cancellation.
 	 */
 	private static final int XL_SDK_RESULTCODE =22;
 	/**
 	 * Filled from the whichFunction extra; a value of 1 sends a confirmed payment to the
 	 * order-details page instead of the ETC flow.
 	 */
 	private int whichFuntion = 0;//来源页面标识
	 private static final int CUSTOM_REQUESTCODE = 600;//信联支付相关
	 private static final int YUNDA_PAY_REQUEST_CODE = 1;

	 /**
	  * Each holds its channel's paramValue once getEtcCardPay has parsed the reply; -1 means not
	  * loaded yet and 2 hides the channel. For Alipay only 1 lets a tap start payment, while 0
	  * shows a maintenance toast.
	  */
	 private int isBankCan = -1,isZhiFuBaoCan= -1,isWeChatCan= -1;  //银行可用，支付宝可用，微信可用，默认-1

     /**
      * Static so that the static weixinHandler can write it: -1 nothing pending, 0 WeChat paid, 2
      * failed or cancelled. onCreate resets it and onResume acts on it.
      */
     private static int wxState = -1;
 	private ArrayList<String> datalistTitle = new ArrayList<String>();//收款名字数组
 	private ArrayList<String> datablistContent = new ArrayList<String>();//内容数组
	private ArrayList<Integer> datalistDrawable = new ArrayList<Integer>();//图标数组
 	/**
 	 * Filled in the same order as the adapter lists, so a list position maps back to its channel
 	 * code in the item click handler.
 	 */
 	private ArrayList<String> datalistParamCode = new ArrayList<String>();//有效收款数组ParamCode


	//支付渠道状态为此值时不显示
 	private static final int ISVISIBILITYGONE = 2;
	/**
	 * 是否已获取了红包信息
	 */
	private boolean isgetRedPackage = false;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	@Override
	protected void iniView() {
        super.iniView();
		textView6 = (TextView)findViewById(R.id.textView6);
		mylistview = (ListView)findViewById(R.id.mylistview);
        txtAmount = (TextView)findViewById(R.id.txtAmount);
		txtRedPackage = (TextView)findViewById(R.id.txtRedPackage);
		txtOrderAmount = (TextView)findViewById(R.id.txtOrderAmount);
        checkRedPackage = (CheckBox)findViewById(R.id.checkRedPackage);
        txtShip = (TextView)findViewById(R.id.txtShip);
        txtHeadShip = (TextView)findViewById(R.id.txtHeadShip);

        txtEtcNo = (TextView)findViewById(R.id.txtEtcNo);
        txtCarNo = (TextView)findViewById(R.id.txtCarNo);
        btnHeadClose = (ImageView)findViewById(R.id.btnHeadClose);
        layoutHeadShip = (RelativeLayout)findViewById(R.id.layoutHeadShip);
        tableRow3 = (TableRow)findViewById(R.id.tableRow3);
        tableRow4 = (TableRow)findViewById(R.id.tableRow4);

        // Read here so that queryOrder can choose the next screen after payment.
        whichFuntion = getIntent().getIntExtra("whichFunction",0);
		//先默认不是PressShop
		SharePreferenceUtils.getInstance(this_context).writeIntConfig("isPressshop", 0);

        checkRedPackage.setChecked(true);//默认选中已有红包
        // A user toggle sends the voucher change to the server. When onFailed reverts the box,
        // isRequest is false, so this second callback only resets the flag.
        checkRedPackage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isRequest)
                changRedPackage(isChecked);
                isRequest = true;
            }
        });
        txtHeadShip.setText("请您在24小时内完成付款，逾期订单将自动关闭");
        btnHeadClose.setOnClickListener(this);
        txtShip.setOnClickListener(this);
        tableRow4.setOnClickListener(this);
	}

    /**
     * 更改红包
     */
    private void changRedPackage(final boolean isUse){
        // Sends "pay" to apply the voucher to this order or "cancel" to release it. On success the
        // body's discountAmount replaces redpackageAmount. The amounts are redrawn even if the
        // reply cannot be parsed, using the last known discount.
        GetData.getInstance().changeRedPackage(this_context, lsOrderNo, redpackageId, isUse?"pay":"cancel",progress_layout, new State() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // 抵扣金额以服务端的答复为准
                    redpackageAmount = getJsonString(new JSONObject(resp).getJSONObject("body"), "discountAmount");
                } catch (JSONException e) {
                    Common.printLog(e.toString());
                }
                changeAmount(isUse,orderAmount,redpackageAmount);
            }

            @Override
            public void onFailed(String resp) {
                Common.showToast(this_context, "请求失败，请重试");
                isRequest = false;
                // Restores the box to its prior state without another request, because isRequest
                // was cleared just above.
                checkRedPackage.setChecked(!isUse);
            }
        });

    }



	@Override
	protected void onResume() {
		super.onResume();
		//点击微信支付，打开微信客户端后，无法得知的“取消”状态，即微信支付时，直接按“返回”回来，这里要把订单取消
        if(wxState>-1){
            progress_layout.setVisibility(View.GONE);//当支付成功、取消后，把加载dialog去掉;
        }
        	// Success resets wxState before querying, so that a later resume does not query the
        	// order a second time; payType 4 is sent for WeChat.
        	if(wxState ==0){
				wxState = -1;
        		gotoOrderDetail("支付成功", "payed", 4);
        	}else if(wxState > 0){
        		cancalOrder();
        	}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any exception thrown here, for example when data or its extras are missing, is swallowed
		// and the screen stays as it is.
		try {

			// Request code 3 is the one the bank-card item uses to start WapPayActivity, and it
			// shares this branch with YUNDA_PAY_REQUEST_CODE. Result codes other than OK and
			// CANCELED do nothing.
			switch (requestCode) {
			case YUNDA_PAY_REQUEST_CODE:
			case 3:
				if (resultCode == RESULT_OK) {
					gotoOrderDetail("支付成功", "payed", YINLIAN_PAY);
				}else if(resultCode == RESULT_CANCELED){
					cancalOrder();
				}
				break;

			case CUSTOM_REQUESTCODE:
				if (resultCode == XL_SDK_RESULTCODE) {
					Bundle backParas = data.getExtras();
					// The status check ignores case for both SUCCESS and cancel. Any other status,
					// for example "fail", is reported as a failed payment but still goes through
					// the order query.
					if ("SUCCESS".equals(backParas.getString("status").toUpperCase())) {
						gotoOrderDetail("支付成功", "payed", YINLIAN_PAY);
					} else if ("cancel".equals(backParas.getString("status").toLowerCase())){
		            	cancalOrder();
					}else{
						gotoOrderDetail("支付失败", "fail", YINLIAN_PAY);
					}
				}else{
	            	cancalOrder();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wallet_pay_select);
        super.onCreate(savedInstanceState);
        try {
            wxState = -1;
            Intent intent = getIntent();
            style = intent.getIntExtra("style", 0);
            txtShip.setVisibility(View.GONE);
            tableRow3.setVisibility(View.GONE);
            tableRow4.setVisibility(View.GONE);
            // lsOrderNo and orderSeqNo hold the same seqNo value, and etcNo and etc hold the same
            // card number.
            lsOrderNo = intent.getStringExtra("seqNo");
            orderSeqNo  = intent.getStringExtra("seqNo");
            etcNo = intent.getStringExtra("etcNo");
            etc  = intent.getStringExtra("etcNo");
            plateNum = intent.getStringExtra("plateNum");
            orderAmount = intent.getStringExtra("amount");

            txtOrderAmount.setText(formatTwoAmount(orderAmount) + "元");

            txtEtcNo.setText(etcNo);
            txtCarNo.setText(plateNum);
            // With redpackageAmount still "0", this sets amount to orderAmount, for example
            // "50.00" minus 0 gives "50.00". If anything in this block throws, such as a missing
            // or non-numeric amount, the catch falls back to the raw orderAmount.
            changeAmount(true,orderAmount, redpackageAmount);
        } catch (Exception e) {
            amount = orderAmount;
        }
        setInitHeadStatus(true, false, true, "收银台", R.color.my_color_1, 0, 0, 1);
        // Loads the channel list; the list view has no adapter until that reply arrives.
        getEtcCardPay();
        textView6.setText(Html.fromHtml("<u>查看支持的银行及限额</u>"));
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentContent = new Intent(WalletPaySelect.this, MyWebView.class);
                intentContent.putExtra("url", URLUtils.WebUrl + "blanks.html");
                intentContent.putExtra("title", "支付限额");
                startActivity(intentContent);
            }
        });

        mylistview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to a channel code through datalistParamCode; codes other than
                // 101 and 102 do nothing.
                switch (datalistParamCode.get(position)) {
                   case "101":
                 // 银行卡支付
                 Intent intent = new Intent(this_context,WapPayActivity.class);
                 intent.putExtra("orderNo", lsOrderNo);
        		 intent.putExtra("amount", amount);
        		 // Request code 3 routes the result to the shared bank-card branch in
        		 // onActivityResult.
        		 startActivityForResult(intent, 3);

                 break;
           case "102":
              	 //支付宝支付
                 if(1 == isZhiFuBaoCan){
                   postAlipay();
                 }else if(isZhiFuBaoCan == 0){
                    ToastManager.getInstance().showToast(this_context, "此支付渠道暂时维护,请稍后重试");
               	 }
                   break;
                   }
            }
        }
    );
    }

    String merchant = "merchant";
    String selectPayType = "00";                            //00借贷  01 借  02贷  03多证
    String merNo;
    int style;
    private Spinner merList;
    private RadioGroup rdoGp_selectPay;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Computes amount = payableAmount - discountAmount with BigDecimal, for example "50.00" - "5"
     * = "45.00", and shows it with the applied-voucher text. When isUser is false it shows
     * payableAmount, presents the discount as available and resets amount to orderAmount. Both
     * strings must parse as decimals, otherwise NumberFormatException propagates to the caller.
     */
    private void changeAmount(boolean isUser,String payableAmount,String discountAmount) {


        BigDecimal bigorderAmount = new  BigDecimal(payableAmount);
        BigDecimal redAmount = new  BigDecimal(discountAmount);
        this.amount = ""+ bigorderAmount.subtract(redAmount);
        if(isUser){
            txtAmount.setText(formatTwoAmount(amount) + "元");//抵扣后支付金额
            txtRedPackage.setText("代金券已自动抵扣"+redpackageAmount+"元");
        } else {
            txtAmount.setText(formatTwoAmount(payableAmount) + "元");//原支付金额
            txtRedPackage.setText("使用代金券可抵扣"+redpackageAmount+"元");
            amount = orderAmount;
        }
    }

    // 获取本地IP函数
    public String getLocalIpAddress() {
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddress = inetAddress.getHostAddress().toString();
                    }
                }
            }
            return ipaddress;
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return ipaddress;
    }


    @Override
    public void onClick(View view) {
        // Only the banner close button is handled here; it hides the 24-hour payment notice.
        if(view == btnHeadClose){
            layoutHeadShip.setVisibility(View.GONE);
        }
    }

	/**
	 * Maps WeChat result codes to wxState: 0 means paid, and -1, -2 and -3 each set 2 and show a
	 * toast; other codes leave wxState unchanged. It only records the outcome; onResume acts on
	 * it.
	 */
	public static Handler weixinHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
                    wxState = 0;
					break;
                    case -3:
                        wxState = 2;
                        Common.showToast(this_context,"支付失败，请重试");
                        break;
                    case -2:
                        wxState = 2;
                        Common.showToast(this_context,"取消支付");
                        break;
                    case -1:
                        wxState = 2;
                        Common.showToast(this_context,"支付失败,请重新发起支付");
                        break;
			}
		}
	};
    
    /* (f) 9000 代表支付成功
(g) 8000 代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
(h) 4000 表示订单支付失败
(i) 5000 重复请求
(j) 6001 表示用户中途取消
(k) 6002 表示网络连接出错*/
 	public  Handler mHandler = new Handler() {
        // Created on the main thread along with the activity, so the Alipay result that postAlipay
        // posts from its worker thread is handled on the UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        gotoOrderDetail("支付成功", "payed", 2);
                    } else if (TextUtils.equals(resultStatus, "8000")){
                    	gotoOrderDetail("支付结果查询中", "pending", 2);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
							// 判断resultStatus 为非"9000"则代表可能支付失败
							cancalOrder();
                    } else if(TextUtils.equals(resultStatus, "6001")){
                    	cancalOrder();
                    } else{
                    	cancalOrder();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                   Common.showToast(this_context, "支付失败,请重新发起支付");
                    break;
                }
                default:
                    break;
            }
        };
    };
    
	/**
	 * Shows the progress overlay with msg and hands off to queryOrder. A failure to update the
	 * overlay is ignored so the query still runs, and the state string is sent to the server
	 * unchanged.
	 */
	private void gotoOrderDetail(String msg, String state , int payType) {
		
		try {
			progress_layout.setVisibility(View.VISIBLE);
			progress_content.setText(msg+",正在查询订单状态,请稍后");
		} catch (Exception e) {
			
		}
		queryOrder(payType,state);
	}

	private void queryOrder(final int payType,final String state) {
		
		// The query runs 2000 ms later on a Handler bound to the calling thread's looper, so this
		// must be called from a thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {

			
			@Override
			public void run() {
				String jsonStr  = BusinessUtis.requestParams(new String[][]{
						{"seqNo",lsOrderNo},
						{"payType",payType+""},
		            	{"state",state}
				}).toString();
				try {
					HttpsUtils.sendHttpData(this_context, jsonStr, URLUtils.HOST+"/app/order/details/query", new CallBackParent(this_context, null) {
						
						@Override
						public void Get_Result(String result) {
							
 							try {
 								JSONObject jsonObject = new JSONObject(result);
 								JSONObject jObj = jsonObject.getJSONObject("body");
    								
    								String orderState = ParentFunction.myfunction.getString(jObj,"state");
    									// Only a server state of "success" leads to the ETC flow,
    									// and only when the screen was not opened with
    									// whichFunction 1; every other state opens order details.
    									if("success".equals(orderState) && whichFuntion != 1)
    										gotoEtc();
    									else
    										gotoOrder(payType);
								
							} catch (JSONException e) {
								// 答复无法解析时同样去订单详情，不停留在收银台
								gotoOrder(payType);
							} finally{
								progress_layout.setVisibility(View.GONE);
							}
						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
							// A failed request still leaves the checkout and opens order details.
							gotoOrder(payType);
						}
						
					});
				} catch (ClientProtocolException e) {

				} catch (IOException e) {
				}
				
			}
		}, 2000);
	}

	private void gotoEtc() {
		// The etcType preference selects the next screen: 1 opens transfer info, 2 reads the card,
		// and 3 opens transfer info only when the shared reader is open, otherwise reads the card;
		// other values open nothing. The checkout is finished in every case.
		int etcType = SharePreferenceUtils.getInstance(this_context).readIntConfig("etcType", 0);
		Intent intent = null;
		switch (etcType) {
		case 2:
			ActivityControl.getInstance().gotoReadEtc(this_context, false);
			break;
		case 3:
			if(BaseApplication.mReader != null && BaseApplication.mReader.isOpened()){
				//etc如果已经连接了就去转账
				 intent = new Intent(this_context,EtcTranferInfoActivity.class);
				 intent.putExtra("type", 1);
				 startActivity(intent);
			}else 
			ActivityControl.getInstance().gotoReadEtc(this_context, false);
			break;
		case 1:
			intent = new Intent(this_context,EtcTranferInfoActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
 		default:
			break;
		}
		finish();
	}

	private void gotoOrder(int payType) {
		Intent intent = new Intent(this_context, EtcOrderDetailsActivity.class);
		// If an order-details activity is already in the task, CLEAR_TOP removes the activities
		// above it. orderState is always sent as "payed", whatever state was queried.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("seqNo", lsOrderNo);
		intent.putExtra("orderState", "payed");
		intent.putExtra("payType", payType);
		startActivity(intent);
		finish();
	}


	private void  getEtcCardPay(){
		progress_layout.setVisibility(View.VISIBLE);
		// The reply body is an array of channel objects. Only codes 101 and 102 are read; each
		// one's paramValue becomes its availability flag, and initDataList lists it unless that
		// flag is 2.
		GetData.getInstance().getETCCardPay(this, new LinearLayout(this_context),new HttpData() {

			@Override
			public void onSuccess(Object datalist) {
				try {
					datalistTitle.clear();
					datalistDrawable.clear();
					datablistContent.clear();
					JSONObject jsonObject = new JSONObject((String) datalist);
					JSONArray jsonArray = jsonObject.getJSONArray("body");
					for (int i=0;i<jsonArray.length();i++){
						JSONObject payObject = jsonArray.getJSONObject(i);
						String paramCode = payObject.getString("paramCode");


						if("102".equals(paramCode)) {
							isZhiFuBaoCan = Integer.valueOf(payObject.getString("paramValue"));
							initDataList(
									paramCode,
									isZhiFuBaoCan,
									R.drawable.zhifubao_ico,
									payObject,
									datalistTitle,
									datablistContent,
									datalistDrawable);
						}else if ("101".equals(paramCode)) {
							isBankCan = Integer.valueOf(payObject.getString("paramValue"));
							initDataList(
									paramCode,
									isBankCan,
									R.drawable.wallet_card_ico,
									payObject,
									datalistTitle,
									datablistContent,
									datalistDrawable);
						}
					}
					mylistview.setAdapter(new PayChannelAdapter(datalistTitle,datalistDrawable,datablistContent,WalletPaySelect.this));
					progress_layout.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String resp) {
				// On failure the overlay is hidden and the list view keeps no adapter.
				progress_layout.setVisibility(View.GONE);
			}
		});
	}

	// 判断支付渠道是否被禁用，未禁用则加入列表
		private void initDataList(String paramCode, int isCan,int drawableInt, JSONObject payObject,ArrayList<String> datalistTitle, ArrayList<String> datablistContent, ArrayList<Integer> datalistDrawable)
		{
			// Status 2 hides the channel, while any other value, including 0 for maintenance,
			// keeps it listed. The code is appended first so that its index lines up with the
			// icon, title and description.
			if(ISVISIBILITYGONE != isCan)
			{
				try {
					datalistParamCode.add(paramCode);
					datalistDrawable.add(drawableInt);
 					datalistTitle.add(payObject.getString("paramNameCn"));
 					datablistContent.add(payObject.getString("description"));//说明
				} catch (JSONException e) {
						e.printStackTrace();
				}
				
			}
		}
	// 支付宝支付，获取签名后调起支付宝
	private void postAlipay(){
		// Asks the server to sign the current amount for this order. Only a reply whose state is
		// "success" starts payment, and its body is passed to the SDK as it is.
		String jsonStr = BusinessUtis.requestParams(new String[][]{
				{"userId",BaseApplication.userId}, // userid,
				{"amount",amount}, // 支付金额
 				{"seqNo", lsOrderNo}, // 订单编号,
		}).toString();
		try {
			HttpsUtils.sendHttpData(this, jsonStr, URLUtils.HOST+"/etc3rd/alipay/getSign",
					new CallBackParent(this, progress_layout) {
						@Override
						public void Get_Result(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								String state = jo.getString("state");
								 // 获取签名信息
								if("success".equals(state)){
									final String payInfo = getJsonString(jo, "body");
									Common.printLog("服务端返回:"+payInfo);
									Runnable payRunnable = new Runnable() {
										
										@Override
										public void run() {
											// 构造PayTask 对象
											PayTask alipay = new PayTask(WalletPaySelect.this_context);
											// 调用支付接口，获取支付结果
											String result = alipay.pay(payInfo,true);

											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
									

									// PayTask.pay blocks until the Alipay flow ends, so it runs on
									// a new thread and the result string comes back through
									// mHandler tagged SDK_PAY_FLAG.
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 信联支付，获取签名后调起信联插件
		private void postUpPay(){
			// Sends the same signing request as postAlipay to the xlPay endpoint. The reply body
			// is itself a JSON string whose char_set, data, sign and sign_type fields are copied
			// into the bundle for the plug-in activity named below.
			String jsonStr = BusinessUtis.requestParams(new String[][]{
					{"userId",BaseApplication.userId}, // userid,
					{"amount",amount}, // 支付金额
	 				{"seqNo", lsOrderNo}, // 订单编号,
			}).toString();
			try {
				HttpsUtils.sendHttpData(this, jsonStr, URLUtils.HOST+"/etc3rd/xlPay/getSign",
						new CallBackParent(this, progress_layout) {
							@Override
							public void Get_Result(String result) {
								try {
									JSONObject jo = new JSONObject(result);
									String state = jo.getString("state");
									 // 获取签名信息
									if("success".equals(state)){
										JSONObject responseBody=new JSONObject(getJsonString(jo, "body"));
										 
											ComponentName componetName = new ComponentName(
													"com.garvimex.mobile.activity","com.sdhs.xlpay.sdk.UnionpayActivity");
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											 
											//非必传 订单上送系统类型 00：借贷 01：借 02:贷 03:多证 默认为00
		 									bundle.putString("select_pay_type", selectPayType);
		 									
											//非必传  报文编码 若无使用默认
											bundle.putString("charset",
													getJsonString(responseBody, "char_set"));

											//非必传  请求类型  与页面个别逻辑判断有关 缺省为提现  现在使用的 提现： withdraw_cash  商户支付： card_pay   注意: 反向接口 背传进来的类型为 back_trade_cash：密码银行卡增加        back_trade_add：完善资料
											bundle.putString("action", cardAction);
											
											//必传  加密发送的请求报文
											bundle.putString("req_data",
													 getJsonString(responseBody, "data"));
								
											//必传   密钥证书名称
											bundle.putString("req_cert",
													merchant);
											
											//必传  请求报文签名摘要
											bundle.putString("req_sign",
													 getJsonString(responseBody, "sign"));
									
											//必传  签名类型
											bundle.putString("sign_type",
													 getJsonString(responseBody, "sign_type"));
									
											//非必传	控制线下账单展示  0: 不显示网银 1:显示网银
											bundle.putInt("webbase",
													webbase);
											
											intent.putExtras(bundle); 
											intent.setComponent(componetName);
											// The plug-in's answer comes back to onActivityResult
											// under CUSTOM_REQUESTCODE, where its status extra
											// selects paid, cancelled or failed.
											startActivityForResult(intent, WalletPaySelect.CUSTOM_REQUESTCODE);
									}
								} catch (JSONException e) { 
									e.printStackTrace();
								}
							}
						});
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}



    private void cancalOrder() {
    }


    

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
