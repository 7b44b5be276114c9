/*
 * Holds the SDK's shared state in static fields behind a lazily created instance, and talks to the
 * platform server and CardSDK. iniGSETC stores the AuthParam and initialises CardSDK; it has to
 * run before checkApp, which reads authParam without a null check. checkApp authenticates once,
 * saving the token, user fields and orgids in statics and preferences. It also starts CardSDK
 * setup on a background thread and loads tip HTML into mapShipList, and while the token stays
 * non-empty later calls succeed at once. getEtcInfo builds on that session, and setDebug chooses
 * the hosts that later requests read.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.etcsdk.entity.AuthParam;
import com.garvimex.mobile.etcsdk.entity.ObjShip;
import com.garvimex.mobile.etcsdk.entity.RechargeEtcReq;
import com.garvimex.mobile.etcsdk.interfaces.MYRequestCallBack;
import com.garvimex.mobile.etcsdk.utils.GarvimexUtils;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.xinlian.cardsdk.CardSDK;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSETC {
	
	public static Activity mContext = null;
	private static GSETC instance = null;
	public static int cardNum = 0;// etc卡片总数量
	public static boolean is_Login = false;// 不用这个判断是否登陆
	public static String sharePhone = "";
	public static int ScreenWidth = 0;// 屏幕宽度
	public static int ScreenHeight = 0;// 屏幕高度

	/**
	 * 30 * 1000 gives 30000, the starting value of TIMEOUT, which is public and can be reassigned.
	 */
	private static final int TIME_OUT_LIMIT = 30 * 1000;
	public static int TIMEOUT = TIME_OUT_LIMIT;
	public static int newVersionCode = 0;// 新版本号
	public static String newVersionName = "";// 新版本名称

	public static final boolean HASETC = false;

	public static String APP_TYPE = "3";// 表示app的类型

	public static final String updateAppKey = "";

	public static AuthParam authParam;
	public static RechargeEtcReq recharge;

	public static String token = "";
	/**
	 * Keyed by businessCode from the tip response; a repeated code overwrites the earlier entry,
	 * and nothing in this class clears the map.
	 */
	public static Map<String, ObjShip> mapShipList = new HashMap<String, ObjShip>();
	public static boolean hasToDoQC = false;
	public static String orderNo = "";
	public static String terminalType = "";
	public static String blueThoothDeviceId = "";
	public static String orgids = "010174";
	
	public static final String BUILD_TIME = "2017-2-22";
	public static final String SDK_CODE = "1019";

	/**
	 * Lazily creates the instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GSETC getInstance(Activity context) {
		if (instance == null) {
			instance = new GSETC();

		}
		return instance;
	}

	public void iniGSETC(Context context,AuthParam params){
		// A CardSDK or phone-number failure (for example a SecurityException from getLine1Number
		// without phone-state permission) is logged and swallowed, so setup continues.
		try {
			CardSDK.instance().initContext(context);
			sharePhone = getNativePhoneNumber(context);
		} catch (Exception e) {
			Log.i("garvimex", e.toString());
		}
		// Clearing the token forces the next checkApp to authenticate again with the new params.
		token = "";
		// params must be non-null, since this line and the next two dereference it.
		authParam = params;
		APP_TYPE = authParam.getAppKey();
		orgids = authParam.getOrgids();
		
		
	}
	
	/**
	 * 设置充值参数
	 */
	public void setRechargeInfo(RechargeEtcReq rechargeInfo){
		// Rejected input leaves any earlier recharge value in place.
		if(rechargeInfo == null || rechargeInfo.getEtcOrder() == null){
			Common.showToast(mContext,"参数错误");
			return;
		}
		recharge = rechargeInfo;
	}

	/**
	 * The CardSDK calls run off the UI thread, while initData runs at once on the caller's thread.
	 */
	private void iniEtcSdk(final Activity context,String userName) {
		new Thread() {

			public void run() {
				super.run();
				// ETCURL is read when this thread runs, so setDebug must be called before checkApp
				// for the choice to take effect here.
				CardSDK.instance().setServerUrl(URLUtils.ETCURL);
				CardSDK.instance().checkUpdate(1, 1);
				CardSDK.instance().XLCheckCertSync(System.currentTimeMillis() + "", "garvimex", null);
			};
		}.start();
		initData(context);
	}

	public void setDebug(boolean isDebug) {
		// Flips the product flag and both base hosts together; requests read these statics when
		// they are built, so only calls made afterwards are affected.
		URLUtils.product = !isDebug;
		URLUtils.HOST = isDebug ? "http://203.0.113.10:7078/baseWeb" : "https://api.example/baseWeb";
		URLUtils.ETCURL = isDebug ? "http://card-test.example:8080/sdhwmcfe/" : "https://card.example:8081/sdhwmcfe/";
	}
	
	/**
	 * 请求了网络接口，存好token，和ETC的接口的URL
	 * @param context
	 *            调用activity
	 * @param myprogress
	 *            loading进度条
	 * @param state
	 *            结果回调
	 */
	public void checkApp(final Activity context,final LinearLayout myprogress,final MYRequestCallBack state) {
		// ScreenHeight stays 0 until initData has run once.
		if(ScreenHeight == 0){
			initData(context);
		}
		// A non-empty token means authentication already succeeded, so no request is sent.
		if(!"".equals(token)){
			state.onSuccess("");
			return;
		}
		String requestParam = "";
		try {
			requestParam = BusinessUtis.requestParams(new String[][] {
					{ "appKey", authParam.getAppKey() },
					{ "user", authParam.getUser() },
					{ "phone", authParam.getPhone() },
					{ "packageName", GarvimexUtils.getInstance().getPkgName(context) },
					{ "signInfo", GarvimexUtils.getInstance().getSignature(context) } }).toString();


		} catch (Exception e) {
			// Any failure while building the parameters, such as a null authParam, ends here as
			// "fail".
			state.onFailed("fail");
			return ;
		}
		try {
			HttpsUtils.sendHttpData(context, requestParam, URLUtils.HOST
					+ "/app/usercenter/platform/auththirdplatform",
					new CallBackParent(context,myprogress) {

						@Override
						public void Get_Result(String result) {
							try {
								// Started before the body is parsed, so CardSDK setup runs even
								// when parsing fails below.
								iniEtcSdk(context, authParam.getUser());

								JSONObject jsonObject = new JSONObject(result).getJSONObject("body");
								orgids = ParentFunction.myfunction.getString(jsonObject,
											"orgids");
								BaseApplication.userId = ParentFunction.myfunction.getString(jsonObject,"userId");
								BaseApplication.userName = ParentFunction.myfunction.getString(jsonObject,"loginName");
								token = ParentFunction.myfunction.getString(jsonObject,
										"token");
								BaseApplication.is_Login = true;
								SharePreferenceUtils.getInstance(context).writeConfig("username", BaseApplication.userName);
								SharePreferenceUtils.getInstance(context).writeConfig("token", token);
								HttpsUtils.iniHttp(context, myprogress, token, BaseApplication.userName);
								// The tip request only fills mapShipList; its outcome does not
								// change what state receives.
								getSdkShip(context,null,BusinessUtis.requestParams(new String[][] {
										{ "businessCode","ALL" },	}).toString(), new MYRequestCallBack() {

									@Override
									public void onSuccess(String resp) {
										Common.printLog(resp);
										try {
											JSONObject jsonObj = new JSONObject(resp);
											// Only a response whose state is "success" is read;
											// otherwise mapShipList stays as it was.
											if("success".equals(ParentFunction.myfunction.getString(jsonObj, "state"))){
												JSONArray jsonArray = jsonObj.getJSONArray("body");
												for(int i = 0; i < jsonArray.length(); i++){
													JSONObject jo = jsonArray.getJSONObject(i);
													Common.printLog(jo.toString());
													mapShipList.put(ParentFunction.myfunction.getString(jo, "businessCode"), new ObjShip(ParentFunction.myfunction.getString(jo, "headerHtmlCode"), ParentFunction.myfunction.getString(jo, "otherHtmlCode"), ParentFunction.myfunction.getString(jo, "footerHtmlCode")));
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailed(String resp) {
										Common.printLog(resp);
									}
								});
								// Reported as soon as the tip request is issued, without waiting
								// for its callback, so mapShipList may still be empty when the
								// caller continues.
								state.onSuccess("");
							} catch (JSONException e) {
								Log.e("garvimex",
										e.getMessage() + ", cause by "
												+ e.getClass());
								state.onFailed("fail");
							}
						}

						@Override
						public void Get_Result_faile(JSONObject jo) {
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
			state.onFailed("fail");
		} catch (IOException e) {
			Common.printLog(e.toString());
			state.onFailed("fail");
		}


	}

	public void getEtcInfo(final Activity context,final String etcNum,final MYRequestCallBack state){
		// Any checkApp failure reaches the caller as "fail", whatever its message.
		checkApp(context, null, new MYRequestCallBack() {
			
			@Override
			public void onSuccess(final String resp) {
				new Thread(){
					public void run() {
						super.run();
						// Spaces are stripped first, so "1234 5678" becomes "12345678". The
						// blocking query runs on this worker thread, and the answer is handed back
						// on the UI thread.
						final String resultJson = CardSDK.instance().onLineQuery(etcNum.replace(" ", ""));
						context.runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject jo = new JSONObject(resultJson);
									int result = Integer.valueOf(ParentFunction.myfunction.getString(jo, "result"));
									// A result of 0 means success, and the whole JSON goes to
									// onSuccess. Any other value reports desc, and a missing or
									// non-numeric result becomes "Invalid Data".
									if (result != 0) {
										state.onFailed(ParentFunction.myfunction.getString(jo,
												"desc"));
									} else {
										state.onSuccess(resultJson);
									}
								} catch (JSONException | NumberFormatException e) {
									state.onFailed("Invalid Data");
								}
							}
						});
					};
				}.start();
			}
			
			@Override
			public void onFailed(String resp) {
				state.onFailed("fail");
			}
		});
	}
	
	public void submitOpenEtcCard(final Activity context,final LinearLayout myprogress,String requestStr,final MYRequestCallBack state){
		try {
			HttpsUtils.sendHttpData(context, requestStr, URLUtils.HOST
					+ "/etc3rd/openCard",
					new CallBackParent(context,myprogress) {

						@Override
						public void Get_Result(String result) {
							state.onSuccess(result);
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							state.onFailed(msg);
						}
						
						// After the parent handler runs, the caller gets errmsg, a field inherited
						// from CallBackParent, rather than the raw JSON.
						public void Get_Result_faile(org.json.JSONObject jo) {
							super.Get_Result_faile(jo);
							state.onFailed(errmsg);
						};

					});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
			state.onFailed(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
			state.onFailed(e.toString());
		}
	}

	public void getSdkShip(final Activity context,final LinearLayout myprogress,String requestStr,final MYRequestCallBack state){
		try {
			HttpsUtils.sendHttpData(context, requestStr, URLUtils.HOST
					+ "/app/tip/get",
					new CallBackParent(context,myprogress) {

						@Override
						public void Get_Result(String result) {
							state.onSuccess(result);
						}
						
						// Only success and the server-failure callback are forwarded to state;
						// network failures go to CallBackParent's own onFailure.
						public void Get_Result_faile(org.json.JSONObject jo) {
							state.onFailed(jo.toString());
						};

					});
		} catch (ClientProtocolException e) {
			Common.printLog(e.toString());
			state.onFailed(e.toString());
		} catch (IOException e) {
			Common.printLog(e.toString());
			state.onFailed(e.toString());
		}
	}
	
	private void initData(Activity thisActivity) {
		DisplayMetrics dm = new DisplayMetrics();
		thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width is reduced by 20 pixels, so a 1080-pixel display gives 1060; both values are then
		// copied into BaseApplication.
		ScreenWidth = dm.widthPixels - 20;
		ScreenHeight = dm.heightPixels;
		BaseApplication.ScreenHeight = ScreenHeight;
		BaseApplication.ScreenWidth = ScreenWidth;

	}
	
	public String getNativePhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		// getLine1Number can return null when the number is unknown, which maps to an empty
		// string.
		if (NativePhoneNumber == null) {
			return "";
		}
		// Keeps the text from the first '1' onward, so "+86138..." gives "138...". With no '1',
		// indexOf returns -1 and Math.max keeps the whole string.
		return (NativePhoneNumber.substring(Math.max(0, NativePhoneNumber.indexOf("1"))));
	}
}
