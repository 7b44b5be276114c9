/*
 * Process-wide static state for the app: the application context, a shared HTTP client and request
 * parameters, user session fields, screen size, update version info, and handles for card readers
 * and OBU devices. onCreate records this object as mContext and swaps in fresh request parameters,
 * so both are only valid after the platform has created the application. Other code reads and
 * writes these public statics directly, and nothing here guards them across threads.
 */
package com.garvimex.mobile.application;

import android.content.Context;

import com.acs.smartcard.Reader;
import com.android.recharge.ObuInterface;
import com.garvimex.mobile.entiy.MyInfoObj;
import com.garvimex.mobile.entiy.ObjETC;
import com.garvimex.mobile.lib.BitmapUtils;
import com.garvimex.mobile.lib.bitmap.BitmapDisplayConfig;
import com.garvimex.mobile.lib.http.RequestParams;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.rabit.TAApplication;
import com.rabit.util.http.AsyncHttpClient;
import com.zfmpos.command.ZFmPosCmd;

import etc.obu.service.OBUManager;

public class BaseApplication extends TAApplication {
    public static Context mContext = null;
    public static BaseApplication instance = null;
    public static BitmapUtils bitmapUtils = null;
    public static BitmapDisplayConfig bitmapDisplayoptions = null;
    public static SharePreferenceUtils sharePreferenceUtils;
    public static RequestParams params = new RequestParams();
    public static String userId = "";
    public static String userHeadPic = "";
    public static String userName = "";
    public static int cardNum = 0;
    public static boolean is_Login = false;
    public static String sharePhone = "";
    public static int ScreenWidth;
    public static int ScreenHeight;
    public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public static String log_partner_id = "";
    /**
     * 30 * 1000 gives 30000; TIMEOUT starts at this value but, being public and non-final, callers
     * can change it.
     */
    private static final int TIME_OUT_LIMIT = 30 * 1000;
    public static int TIMEOUT = TIME_OUT_LIMIT;
    /**
     * ota 更新最新版本code
     */
    public static int newVersionCode = 0;
    /**
     * ota 更新最新版本name
     */
    public static String newVersionName = "";
    public static MyInfoObj myinfoobj = new MyInfoObj();
    public static ObjETC defaultEtc = new ObjETC();
    private static final String TAG = "garvimex";

    public static final int MSG_SET_ALIAS = 1001;
    public static final int MSG_SET_TAGS = 1002;

    /**
     * 是否有分享功能
     */
    public static final boolean HASSHARE = true;

    /**
     * 是否有我的etc卡功能
     */
    public static final boolean HASETC = true;

    public static final String APP_TYPE = "3";
    private static final int MSG_SET_FAIL = 6002;
    public static final String updateAppKey = "YOUR_UPDATE_APP_KEY";
    public static ObuInterface mObuInterface = null;
    public static Reader mReader;
    public static ZFmPosCmd mPosCmd;
    public static OBUManager obuMan;

    public static final String orgChildId = "010174";

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext stays null until this runs, so static code that reads it earlier gets null.
        mContext = this;
        // Replaces the RequestParams built when the class loaded, so anything added to params
        // before onCreate is dropped.
        params = new RequestParams();
    }
}
