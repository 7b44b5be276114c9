/*
 * Base class for string HTTP callbacks that shows a progress layout while a request runs and hides
 * it when the request ends. Each response body is parsed as JSON. A state of "success" hands the
 * raw body to the subclass's Get_Result. Any other state goes to Get_Result_faile, which reads
 * errCode and errMsg into the shared fields and shows errMsg; the login-timeout code also clears
 * the login state in BaseApplication and finishes all activities. Transport failures go to
 * onFailure, which shows a network error toast.
 */
package com.garvimex.mobile.interf;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.garvimex.mobile.application.AppManager;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.lib.exception.HttpException;
import com.garvimex.mobile.lib.http.ResponseInfo;
import com.garvimex.mobile.lib.http.callback.RequestCallBack;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能：网络请求回调基类，统一处理进度条和错误提示
 * 简单：封装了一些经常用的方法，相当于工具包的作用
 * 详细：集中管理
 *
 */ 
public abstract class CallBackParent extends RequestCallBack<String> {
    
    /** 网络加载等待进度条 */
    protected LinearLayout myprogress;
    /** 当前活动上下文 */
    public Activity context;
    
    /** 错误码，默认为一个空字符串 */
    protected String errcode = "";
    /** 错误信息，默认为一个空字符串 */
    protected String errmsg = "";
    /** 接口地址，默认为一个空字符串 */
    private String interfaceName = "";

    public CallBackParent(Activity context,LinearLayout myprogress) {
    	this.myprogress = myprogress;
    	this.context = context;
    }
    
    /**
     * interfaceName is only compared against one path in onSuccess; the two-argument constructor
     * leaves it empty, so that check never matches for those callbacks.
     */
    public CallBackParent(Activity context,LinearLayout myprogress,String interfaceName) {
        this.myprogress = myprogress;
        this.context = context;
        this.interfaceName = interfaceName;
    }
    
    /**
     * Runs before the request is sent; a null myprogress means this request has no progress UI,
     * and every later visibility change checks for that.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 开始加载时，显示进度条
        if(this.myprogress != null){
            this.myprogress.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try{
            Log.i("garvimex", responseInfo.result);
            // A body that is not JSON, or that lacks a state key, throws JSONException and is
            // handled by the first catch below.
            JSONObject jo = new JSONObject(responseInfo.result);
            
            String state = jo.getString("state");
            // 请求成功回调
            if("success".equals(state)){
                // Get_Result runs before the progress bar is hidden; if it throws, the generic
                // catch logs and hides the bar.
                Get_Result(responseInfo.result);
                // Uses the activity's simple class name, so renaming RegThird or LoginActivity
                // changes this check; for example, a LoginActivity context keeps the bar visible
                // after a successful response.
                String cname = context.getClass().getSimpleName();
                /*
                 *  除RegThird、LoginActivity、/app/order/subscribe界面
                 *  都隐藏进度条
                 */
                if(this.myprogress != null &&
                        !"RegThird".equals(cname)
                        && !"LoginActivity".equals(cname) 
                        && !"/app/order/subscribe".equals(interfaceName)){
                    this.myprogress.setVisibility(View.GONE);
                }
                
            } else {
                // 请求不成功回调
                Get_Result_faile(jo);
                // Hiding comes after Get_Result_faile, so it still runs after the login-timeout
                // path has finished all activities.
                if(this.myprogress != null){
                    this.myprogress.setVisibility(View.GONE);
                }
            }
        }catch(JSONException e){
            // The toast shows the invalid-data text followed by the raw body and the exception
            // text; the error is logged both before and after the toast.
            Common.printLog(e.toString());
            // 返回数据无法解析，提示无效数据
            ToastManager.getInstance().showToast(this.context, this.context.getString(R.string.invalid_data) + responseInfo.result + e.toString());
            Common.printLog(e.toString());
            
            // 接口请求失败，隐藏进度条
            if(this.myprogress != null){
                this.myprogress.setVisibility(View.GONE);
            }
        }catch(Exception e){
            // Catches any other exception, such as a RuntimeException from a subclass's Get_Result
            // or from a null context; unlike the JSON case above, no toast is shown.
            Common.printLog(e.toString());
            // 结果处理出错，隐藏进度条
            if(this.myprogress != null){
                this.myprogress.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 功能：获取返回结果
     * 简单：开放
     * 详细：开放 不同方法
     * 
     * @param result 返回结果
     */
    public abstract void Get_Result(String result);
    
    
    /**
     * 功能：处理失败结果
     * 简单：统一
     * 详细：统一对错误码进行验证，然后给出提示信息
     * 
     * @param result 返回结果
     */
    public void Get_Result_faile(JSONObject result) {
        String logTimeOut = "0101015";
        // If errCode is missing, the exception skips the errMsg read, so both fields keep their
        // earlier values ("" on a fresh callback), and that message is still shown.
        try{
        	this.errcode = result.getString("errCode");
            this.errmsg = result.getString("errMsg");
        }catch(JSONException e){
            Common.printLog(e.toString());
        }
        // 登录超时：清除登录状态并关闭所有界面
        if(logTimeOut.equals(errcode)) {
            // The static login fields are reset before the toast and the activity finishing, so
            // any code that runs afterwards sees a logged-out user.
            BaseApplication.is_Login = false;
            BaseApplication.userId = "";
            BaseApplication.userHeadPic = "";
            Common.showToast(context, errmsg);
            AppManager.getAppManager().finishAllActivity(null);
        }else{
            Common.showToast(context, errmsg);
        }
    }
    
    /**
     * Called instead of onSuccess when the request itself fails; the msg argument is not used.
     */
    @Override
    public void onFailure(HttpException error, String msg) {
    	// 接口请求失败，隐藏进度条
        if(this.myprogress != null){
            this.myprogress.setVisibility(View.GONE);
        }
        // 请求失败提示信息
        if(error.getExceptionCode() == 0){
            // An exception code of 0 shows only the network error text; any other code is appended
            // to it, so code 404 shows the network error text followed by 404.
            Common.showToast(this.context, this.context.getString(R.string.net_err));
        }else{
            // 错误码
            Common.showToast(this.context, this.context.getString(R.string.net_err) + error.getExceptionCode());
        }
    } 
}
