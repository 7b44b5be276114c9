/*
 * Builds JSON request bodies from plain values. requestParams turns key/value rows into an object,
 * and requestSubmitOrder assembles an order with totals and an itemJsons array of ETC recharge and
 * invoice items. submitCoordinate wraps two corner points into a bounding box object.
 * requestSubmitOrder reads the app key from GSETC.authParam, which must be set before it is
 * called.
 */
package com.garvimex.mobile.http;

import com.garvimex.mobile.etcsdk.activity.GSETC;
import com.garvimex.mobile.utils.Common;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUtis {

	public static JSONObject requestParams(String[][] param) {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < param.length; i++) {
			try {
				// Each row is used as [key, value]; extra columns are ignored. A row shorter than
				// two throws ArrayIndexOutOfBoundsException, which this catch does not handle.
				obj.put(param[i][0], param[i][1]);
			} catch (JSONException e) {

				Common.printLog(e.toString());
			}
		}
		return obj;

	}



	/**
	 * 组装提交订单的数据
	 * @throws JSONException 
	 */
	public static String requestSubmitOrder(boolean isInvoice,String userId,
							  String etcCode,String paidAmount,String payableAmount,String discountAmount,int type,int itemNum,String deviceSn,List<Map<String, String>> carList) throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("appKey", GSETC.authParam.getAppKey());
		obj.put("userId", userId);
		obj.put("paidAmount",paidAmount);
		obj.put("payableAmount",payableAmount);
		obj.put("discountAmount",discountAmount);
		obj.put("itemNum", itemNum);
		obj.put("type",type);
		obj.put("etcCode", etcCode);
		obj.put("deviceSn", deviceSn);
		//------carList
		JSONArray itemJsons = new JSONArray();
		int count = 0;
		Map<String, String> hm = null;
		JSONObject json = null;
		
		// Without an invoice, every car entry is sent as an "etc" item. With an invoice, each
		// entry's own "type" decides whether it becomes an invoice item or an etc item.
		if(!isInvoice){
			count = carList.size();
			for (int i = 0; i < count; i++) {
				hm = carList.get(i);
				json = new JSONObject();
				json.put("ETCCode", hm.get("ETCCode"));
				json.put("plateNum", hm.get("plateNum"));
				json.put("payableAmount", hm.get("payableAmount"));
				json.put("userId", userId);
				json.put("type", "etc");
				// Each item is added as a JSON string, not a nested object, so the array holds
				// escaped strings.
				itemJsons.put(json.toString());
			}
		}else{
			count = carList.size();
			for (int i = 0; i < count; i++) {
				hm = carList.get(i);
				json = new JSONObject();
				if("etcInvoice".equals(hm.get("type"))){
					// Only ticketType "2" carries the postal address and addressee. Other ticket
					// types send both fields as empty strings.
					if("2".equals(hm.get("ticketType"))){
						json.put("postAddress", hm.get("postAddress"));
						json.put("addressee", hm.get("addressee"));
					}else{
						json.put("postAddress", "");
						json.put("addressee", "");
					}
					json.put("invoiceHeader", hm.get("invoiceHeader"));
					json.put("amount", hm.get("amount"));
					json.put("payableAmount", hm.get("payableAmount"));
					json.put("userId", userId);
					json.put("type", "etcInvoice");
					json.put("phone", hm.get("phone"));
					json.put("ticketType", hm.get("ticketType"));
				}else{
					json.put("ETCCode", hm.get("ETCCode"));
					json.put("plateNum", hm.get("plateNum"));
					json.put("payableAmount", hm.get("payableAmount"));
					json.put("userId", userId);
					json.put("type", "etc");
				}
				itemJsons.put(json.toString());
			}
		
		}
		obj.put("itemJsons", itemJsons);
		return obj.toString();
	}
	/**
	 * Produces {"topLeft":{"x":x,"y":y},"lowerRight":{"x":x1,"y":y1}}. If a put fails, for example
	 * on NaN, the error is logged and the partly filled object is returned.
	 */
	public static JSONObject submitCoordinate(double x,double y,double x1,double y1){
		JSONObject jObj = new JSONObject();
		try {
			JSONObject topLeft=new JSONObject();
			topLeft.put("x",x);
			topLeft.put("y",y);
			jObj.put("topLeft",topLeft);
			JSONObject lowerRight=new JSONObject();
			lowerRight.put("x",x1);
			lowerRight.put("y",y1);
			jObj.put("lowerRight",lowerRight);
		} catch (JSONException e) {
			Common.printLog(e.toString());
		}
		
		return jObj;
		
	}
}
