/*
 * Wraps the SDK's HTTP calls to URLUtils.HOST. Each method builds a JSON request body with
 * BusinessUtis.requestParams, or uses an empty body, and sends it through HttpsUtils.sendHttpData.
 * An anonymous CallBackParent then turns the reply into a call on the caller's State or HttpData
 * listener. Requests tied to a user read the shared static BaseApplication.userId, so it must be
 * set before those calls. A ClientProtocolException or IOException thrown while sending is only
 * logged, and then the listener gets no call. Which reply paths reach the listener differs per
 * method and depends on which callbacks each one overrides.
 */
package com.garvimex.mobile.etcsdk.data;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.entity.ObjEtcRecord;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData {
	
	/**
	 * Holds the one instance that getInstance creates on first use; because the field is public,
	 * other code can also replace it directly.
	 */
	public static GetData GetData;
	
	public static GetData getInstance(){
		// The outer null check avoids locking once the instance exists. The inner check stops two
		// threads that both passed the outer check from each creating an instance.
		if(GetData == null){
			synchronized (GetData.class) {
				if(GetData == null){
					GetData = new GetData();
				}
			}
		}
		return GetData;
	}
	
	/**
	 * 获取金额
	 */
	public void getAmount(final Activity context,final LinearLayout myprogress,final State state){
		// Sends an empty body. The raw reply text goes to onSuccess and a failed reply goes to
		// onFailed as JSON text. onFailure is not overridden, so network errors stay with
		// CallBackParent and the State is never told.
		try {
			HttpsUtils.sendHttpData(context, "", URLUtils.HOST+"/etcEXT/etcAmount", new CallBackParent(
					context, myprogress) {
				@Override
				public void Get_Result(String result) {
					state.onSuccess(result);
				}
				
				@Override
				public void Get_Result_faile(JSONObject jo) {
					state.onFailed(jo.toString());
				}

			});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}
	
	/**
	 *  验证app
	 */
	public void checkApp(final Activity context,final LinearLayout myprogress,String appKey,String user,String packageName,String phone,String unicode,String signInfo,final HttpData state){
		// The six pairs below make up the request body; the result reaches the HttpData listener
		// as a JSONObject, not as text.
		final String requestParam = BusinessUtis.requestParams(new String[][] {
				{"appKey",appKey},
				{"user",user},
				{"packageName", packageName},
				{"phone", phone},
				{"signInfo", signInfo},
				{"unicode", unicode},
		}).toString();
		try {
			HttpsUtils.sendHttpData(context, requestParam,URLUtils.HOST+"/app/usercenter/platform/auththirdplatform",new CallBackParent(context, myprogress) {
				@Override
				public void Get_Result(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Only the "body" object is passed on; a reply without it is logged and
						// reported as a failure.
						state.onSuccess(object.getJSONObject("body"));
					} catch (JSONException e) {
						Common.printLog(e.toString());
						Log.e("garvimex", e.getMessage()+", cause by "+e.getClass());
						state.onFailed(e.toString());
					}
				}
				
				@Override
				public void Get_Result_faile(JSONObject jo) {
					state.onFailed(jo.toString());
				}

			});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}
	
	/**
	 * 选择红包
	 */
	public void changeRedPackage(final Activity context,String orderSeqNo,String id,String state,final LinearLayout myprogress,final State callback){
		// The state argument is sent as redPacketPay. Network errors reach callback.onFailed with
		// an empty string after CallBackParent's own handling, but a failed reply is handled only
		// by the base class and never reaches callback.
		final String jsonStr = BusinessUtis.requestParams(new String[][] {
				{"redPacketId",id},
				{"orderSeqNo",orderSeqNo},
				{"redPacketPay", state},
				}).toString();
		
		try {
			HttpsUtils.sendHttpData(context, jsonStr,URLUtils.HOST+"/app/redPacket/user/discountRedPacket/pay",new CallBackParent(context, myprogress) {
				@Override
				public void Get_Result(String result) {
					callback.onSuccess(result);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					callback.onFailed("");
				}

			});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}
	
	/**
	 * 获取ETC卡片列表 /app/etccard/query
	 */
	public void getETCCardList(final Activity context,int page,final LinearLayout myprogress,final State state){
		// pageSize is fixed at 10, the caller chooses pageNum, and the user comes from the shared
		// BaseApplication.userId.
		final String jsonStr = BusinessUtis.requestParams(new String[][] {
				{"userId",BaseApplication.userId},
				{"pageNum",String.valueOf(page)},
				{"pageSize","10"},
				}).toString();
			
			try {
				HttpsUtils.sendHttpData(context, jsonStr,URLUtils.HOST+"/app/etccard/query",new CallBackParent(context, myprogress) {
					@Override
					public void Get_Result(String result) {
						state.onSuccess(result);
					}

					// 请求失败也告诉调用方, 列表才能结束刷新
					@Override
					public void Get_Result_faile(JSONObject jo) {
						// The base class's failure handling runs first, and only then is the
						// caller told.
						super.Get_Result_faile(jo);
						state.onFailed(jo.toString());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						state.onFailed(msg);
					}
				});
			} catch (ClientProtocolException e) {
				Common.printLog(e.toString());
			} catch (IOException e) {
				Common.printLog(e.toString());
			}
	}
	
	/**
	 * 删除ETC卡片
	 */
	public void deleteETCCard(final Activity context,String ETCCode,final LinearLayout myprogress,final HttpData state){
		// Only a successful reply reaches the HttpData listener, as raw text; failed replies and
		// network errors are handled only by CallBackParent.
		final String jsonStr = BusinessUtis.requestParams(new String[][] {
				{"userId",BaseApplication.userId},
				{"etcCode",ETCCode},
				}).toString();
			
			try {
				HttpsUtils.sendHttpData(context, jsonStr,URLUtils.HOST+"/app/etccard/delete",new CallBackParent(context, myprogress) {
					@Override
					public void Get_Result(String result) {
						state.onSuccess(result);
					}
				});
			} catch (ClientProtocolException e) {
				Common.printLog(e.toString());
			} catch (IOException e) {
				Common.printLog(e.toString());
			}
	}
	
	/**
	 * 更新ETC卡片
	 */
	public void updateETCCard(final Activity context,String ETCCode,final LinearLayout myprogress,final HttpData state){
		// Sends the same userId/etcCode body as deleteETCCard, but to the updatedefault path; only
		// success reaches the listener.
		final String jsonStr = BusinessUtis.requestParams(new String[][] {
				{"userId",BaseApplication.userId},
				{"etcCode",ETCCode},
				}).toString();
			
			try {
				HttpsUtils.sendHttpData(context, jsonStr,URLUtils.HOST+"/app/etccard/updatedefault",new CallBackParent(context, myprogress) {
					@Override
					public void Get_Result(String result) {
						state.onSuccess(result);
					}
				});
			} catch (ClientProtocolException e) {
				Common.printLog(e.toString());
			} catch (IOException e) {
				Common.printLog(e.toString());
			}
	}
	
	/**
	 * 上报充值ETC记结果 /app/etc/creditForLoad/add
	 */
	public void postEtcRecord(final Activity context,final ObjEtcRecord objEtcRecord,final LinearLayout myprogress,final HttpData state){
		// With a null record the body stays an empty string, and the request is still sent.
		String jsonStr = "";
		if(objEtcRecord!=null){
			// Values are turned into text by appending "", so a null object is sent as the text
			// "null". deviceSystem joins SDK_INT and RELEASE with '&': SDK 30 with release 11
			// gives "30&11".
			jsonStr = BusinessUtis.requestParams(new String[][] {
					{"appKey",objEtcRecord.getAppKey()},
					{"etcCode",objEtcRecord.getEtcCode()},
					{"loadNo",objEtcRecord.getLoadNo()},
					{"terminalType",objEtcRecord.getTerminalType()},
					{"terminalNo",objEtcRecord.getTerminalNo()},
					{"userId",objEtcRecord.getUserId()},
					{"balance",objEtcRecord.getBalance()+""},
					{"balanceBeforeLoad",objEtcRecord.getBalanceBeforeLoad()+""},
					{"loadAmount",objEtcRecord.getLoadAmount()+""},
					{"status",objEtcRecord.getStatus()+""},
					{"failReason",objEtcRecord.getFailReason()+""},
					{"deviceType",Build.MODEL+""},
					{"deviceSystem",Build.VERSION.SDK_INT+"&"+Build.VERSION.RELEASE+""},
					{"orgChildId","010174"},
					}).toString();
		}
			
			try {
				HttpsUtils.sendHttpData(context, jsonStr,URLUtils.HOST+"/app/etc/creditForLoad/add",new CallBackParent(context, myprogress) {
					@Override
					public void Get_Result(String result) {
						state.onSuccess(result);
					}
				});
			} catch (ClientProtocolException e) {
				Common.printLog(e.toString());
			} catch (IOException e) {
				Common.printLog(e.toString());
			}
	}
	
	/*
	 * 获取ETC卡服务状态
	 */
	public void getETCCardError(final Activity context,final LinearLayout myprogress,final HttpData state){
		try {
			HttpsUtils.sendHttpData(context, "", URLUtils.HOST+"/app/order/service/disable/check", new CallBackParent(
					context, myprogress) {
				@Override
				public void Get_Result(String result) {
					// Only the reply's body field is passed on, read as a string through
					// ParentFunction.myfunction.getString. A reply that is not JSON reaches
					// onFailed with the exception text.
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultState = ParentFunction.myfunction.getString(jsonObject, "body");
						state.onSuccess(resultState);
					} catch (JSONException e) {
						e.printStackTrace();
						state.onFailed(e.toString());
					}
				}
				
				@Override
				public void Get_Result_faile(JSONObject jo) {
					state.onFailed(jo.toString());
				}

			});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}
	
	/*
	 * 查询对应渠道是否开启
	 */
	public void getETCCardPay(final Activity context,final LinearLayout myprogress,final HttpData state){
		try {
			HttpsUtils.sendHttpData(context, "", URLUtils.HOST+"/app/order/paychanel/query", new CallBackParent(
					context, myprogress) {
				// The whole reply text goes to onSuccess unparsed, so the caller parses it itself.
				@Override
				public void Get_Result(String result) {
					state.onSuccess(result);
				}
				
				// Failed replies are passed on as the raw JSON text.
				@Override
				public void Get_Result_faile(JSONObject jo) {
					state.onFailed(jo.toString());
				}

			});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
		}
	}
}
