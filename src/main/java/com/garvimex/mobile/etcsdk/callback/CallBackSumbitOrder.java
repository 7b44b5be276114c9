/*
 * Handles the reply to an order submission. It reads the order sequence number, the payable amount
 * and an ETC card number and plate from the reply, puts the sequence number in the shared static
 * GSETC.orderNo, and opens WalletPaySelect with these values before finishing the current
 * activity. submitOrder is a second path: it asks the card SDK for the stored order on a
 * background thread and then, back on the UI thread, opens the same screen with the partner,
 * signing and notify data the SDK returns. submitOrder reads the seqNo and payableAmount fields,
 * so those are null until Get_Result has filled them.
 */
package com.garvimex.mobile.etcsdk.callback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.etcsdk.activity.WalletPaySelect;
import com.garvimex.mobile.etcsdk.entity.RedPackage;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.config.SysConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallBackSumbitOrder extends CallBackParent implements SysConstant {
	
	/**
	 * Passed unchanged as the whichFunction extra to WalletPaySelect on both paths.
	 */
	private int whichFunction;			//判断是为了派发
	private RedPackage redPackage;		//红包数据实体
	private String	seqNo;				//订单号
	private String	payableAmount;		//支付金额
	private String etcNo;				//ETC代办业务办理的卡号
	private String plateNum;			//ETC代办业务办理的牌照
	
	public CallBackSumbitOrder(Activity context, LinearLayout myprogress,
			String interfaceType,int whichFunction) {
		super(context, myprogress, interfaceType);
		this.whichFunction=whichFunction;
	}

	@Override
	public void Get_Result(String result) {
		// The progress view is made visible even though the reply has arrived, and it stays on
		// through the screen change; a reply that cannot be read hides it again below.
		if (myprogress != null) {
			myprogress.setVisibility(View.VISIBLE);
		}
		JSONObject pare;
		try {
			pare = new JSONObject(result);
			JSONObject body = pare.getJSONObject("body");
			JSONArray items = body.getJSONArray("itemList");//解析数据包
			String etcNo="";//etc卡号
			String plateNum="";//车牌号
			// Only items whose type is exactly "etc" are read. If several match, the last one
			// wins; if none match, the card number and plate stay empty strings.
			for (int i = 0; i < items.length(); i++) {
				JSONObject jo = items.getJSONObject(i);
				if("etc".equals(jo.getString("type"))){
					etcNo=ParentFunction.myfunction.getString(jo, "etccode");
					plateNum=ParentFunction.myfunction.getString(jo, "plateNum");
				}
			}
			// seqNo and payableAmount go into fields as well as into the intent, because
			// submitOrder later sends them again from the fields.
			seqNo=ParentFunction.myfunction.getString(body, "seqNo");
			GSETC.orderNo=seqNo;
			payableAmount=ParentFunction.myfunction.getString(body, "payableAmount");
			Intent intent=new Intent(context,WalletPaySelect.class);
			intent.putExtra("whichFunction",whichFunction);
			intent.putExtra("type",10);
			intent.putExtra("seqNo",seqNo);
			intent.putExtra("style",1);
			intent.putExtra("redPackage",redPackage);
			intent.putExtra("amount",payableAmount);
			intent.putExtra("etcNo",etcNo);
			intent.putExtra("plateNum",plateNum);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing WalletPaySelect in the task to the top
			// and closes the activities above it. finish() then takes this screen off the back
			// stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			context.finish();
		} catch (JSONException e) {
			// 返回数据无法解析：隐藏进度条并提示
			if (myprogress != null) {
				myprogress.setVisibility(View.GONE);
			}
			Common.showToast(context, context.getString(R.string.invalid_data));
			return;
		}
		
		
	}

	@Override
	public void Get_Result_faile(JSONObject jo) {
		super.Get_Result_faile(jo);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		super.onFailure(error, msg);
	}

	/**
	 * Runs the blocking submitOrderSync off the UI thread, then returns to it with runOnUiThread,
	 * since toasts and the progress view are touched only there. A result of "0" continues into
	 * submitOrder; any other result shows the desc text and hides the progress view.
	 */
	private class TestPayThread implements Runnable {

        private String param;

        public TestPayThread(String params) {
            this.param = params;
        }

        @Override
        public void run() {
            try {
                // Any exception from the SDK call is caught here, so no toast appears and the
                // progress view keeps its current state.
                final  Map<String, Object> map = CardSDK.instance().submitOrderSync(param);

                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if ("0".equals(map.get("result").toString())) {
                                submitOrder();
                            } else {
                                Common.showToast(context, map.get("desc").toString());
                                myprogress.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    public void submitOrder() {
    	
        // The progress view is shown before the thread starts and hidden in the finally block on
        // the UI thread, so it is cleared on every branch, including a reply that cannot be
        // parsed.
        if (myprogress != null) {
			myprogress.setVisibility(View.VISIBLE);
		}
        new Thread() {
            @Override
            public void run() {
                super.run();
                // querySingleOrderSync blocks, so it runs on a new Thread; the result is final so
                // that the UI runnable can capture it.
                final String result = CardSDK.instance().querySingleOrderSync(seqNo);
                
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // Only a result of "0" counts as success. The data object then
                            // supplies partner_id, signKey, url (passed as offline_notify_url) and
                            // orderno (passed as order_id).
                            if ("0".equals(ParentFunction.myfunction.getString(jo, "result"))) {
                                //查询成功
                                JSONObject joData = jo.getJSONObject("data");
                                Intent intent =new Intent(context, WalletPaySelect.class);
    							intent.putExtra("whichFunction",whichFunction);
    							intent.putExtra("type",10);
    							intent.putExtra("log_partner_id", "");
    							intent.putExtra("partner_id", ParentFunction.myfunction.getString(joData, "partner_id"));
    							intent.putExtra("partner_name", "");
    							intent.putExtra("signKey", ParentFunction.myfunction.getString(joData, "signKey"));
    							intent.putExtra("offline_notify_url", ParentFunction.myfunction.getString(joData, "url"));
    							intent.putExtra("order_id", ParentFunction.myfunction.getString(joData, "orderno"));
    							intent.putExtra("card_action", "card_pay");
    							intent.putExtra("seqNo",seqNo);
    							intent.putExtra("amount", payableAmount);
    							intent.putExtra("name", "鲁通卡充值");
    							intent.putExtra("desc", "鲁通卡充值");
    							intent.putExtra("redPackage",redPackage);
    							intent.putExtra("etcNo",etcNo);
    							intent.putExtra("plateNum",plateNum);
    							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                context.finish();

                            } else {
                                Common.showToast(context, ParentFunction.myfunction.getString(jo, "desc"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON shows the invalid-data toast; any other
                            // exception is caught below with no message.
                            Common.showToast(context, context.getString(R.string.invalid_data));
                        } catch (Exception e) {

                        } finally {
                            myprogress.setVisibility(View.GONE);
                        }


                    }
                });

            }
        }.start();
    }
    /**
     * Formats the current time with the pattern yyyyMMddhhmmss, giving 14 digits, and returns an
     * empty string if formatting throws.
     */
    private String getTimestamp() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
            return formatter.format(new Date());
        } catch (Exception e) {

        }
        return "";
    }
}
