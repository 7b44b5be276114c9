/*
 * Singleton client for the ETC card operations. addETCCard and updatenoteETCCard build form
 * parameters with BusinessUtis.requestParams, post them to paths under URLUtils.HOST through
 * HttpsUtils, and pass the raw response text from CallBackParent.Get_Result to HttpData.onSuccess.
 * getEtcInfo calls the card SDK's online query on a worker thread, then parses the JSON reply on
 * the UI thread and reports through State.onSuccess or onFailed. The requests include the static
 * BaseApplication.userId, so they send whatever session value is current.
 */
package com.garvimex.mobile.data;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.http.BusinessUtis;
import com.garvimex.mobile.http.HttpsUtils;
import com.garvimex.mobile.http.URLUtils;
import com.garvimex.mobile.interf.CallBackParent;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.interf.State;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ParentFunction;
import com.xinlian.cardsdk.CardSDK;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData {
    public static GetData GetData;

    /**
     * Lazy creation with a second null check inside the lock, so two first callers cannot both
     * construct an instance.
     */
    public static GetData getInstance() {
        if (GetData == null) {
            synchronized (GetData.class) {
                if (GetData == null) {
                    GetData = new GetData();
                }
            }
        }
        return GetData;
    }

    /**
     * 增加etc卡
     *
     * @param note
     * @param ETCCode
     * @param plateNum
     */
    public void addETCCard(Activity context, String note, String ETCCode, String plateNum, String name, final Boolean isDefaut, final LinearLayout myprogress,
                           final HttpData state) {

        // isDefaut is unboxed here, so a null value throws NullPointerException; true sends "1",
        // false sends "0".
        String listParams = BusinessUtis.requestParams(new String[][]{
                        {"userId", BaseApplication.userId}, {"etcCode", ETCCode},
                        {"plateNum", plateNum}, {"note", note}, {"name", name},
                        {"isDefault", isDefaut ? "1" : "0"}
                }
        ).toString();
        try {
            // The progress layout is handed to CallBackParent; if sending throws, the exception is
            // only logged and state gets no callback.
            HttpsUtils.sendHttpData(context, listParams, URLUtils.HOST + "/app/etccard/add", new CallBackParent(context, myprogress) {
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
   * ETCCode etc卡号
   * etcNote  etc卡备注
     */
    public void updatenoteETCCard(Activity context, String ETCCode, String etcNote, final LinearLayout myprogress,
                                  final HttpData state) {

        // Only note can change; etcCode picks the card for the current userId.
        String listParams = BusinessUtis.requestParams(new String[][]{
                        {"userId", BaseApplication.userId}, {"note", etcNote},
                        {"etcCode", ETCCode}
                }
        ).toString();
        try {
            HttpsUtils.sendHttpData(context, listParams, URLUtils.HOST + "/app/etccard/updatenote", new CallBackParent(context, myprogress) {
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
     * etc卡上的信息读取
     *
     * @param context
     * @param progress_layout
     * @param etcNum
     * @param callBack
     */
    public void getEtcInfo(final Activity context, final LinearLayout progress_layout, final String etcNum, final State callBack) {
        // Shown on the calling thread, so getEtcInfo must be called from the UI thread.
        progress_layout.setVisibility(View.VISIBLE);

        new Thread() {
            @Override
            public void run() {
                super.run();
                // The online query blocks, so it runs off the UI thread; the card number is first
                // passed through custTrim.
                final String resp = CardSDK.instance().onLineQuery(ParentActivity.custTrim(etcNum));
                //取消进度条
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(resp);
                            // result is parsed as an integer: {"result":"0"} passes the whole
                            // reply to onSuccess, while {"result":"3","desc":"x"} calls
                            // onFailed("x").
                            int result = Integer.valueOf(ParentFunction.myfunction.getString(jo, "result"));
                            if (result != 0) {
                                callBack.onFailed(ParentFunction.myfunction.getString(jo, "desc"));
                            } else {
                                callBack.onSuccess(resp);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // 答复不是 JSON 或 result 不是数字
                            Common.printLog(e.toString());
                            callBack.onFailed("数据异常");
                        } finally {
                            // Runs on every path, so the progress bar hides on success, failure
                            // and parse errors alike.
                            progress_layout.setVisibility(View.GONE);
                        }
                    }


                });

            }

        }.start();

    }


}
