/*
 * Holds app-wide constants: integer codes that label requests and results, font sizes, input-mode
 * flags, length limits and a download path, plus a few mutable static fields. MESSAGE_TIME is the
 * one field that other code in this document changes. TimeThread counts it down once per second
 * from its current value, so after a full run it is left at 1, not 120.
 */
package com.garvimex.mobile.utils;

import android.os.Environment;

public class Constants {
    
    // 是否是调试模式
    public static final boolean ISDEBUG = true; 
    /**
     * 99 does not collide with any of the request codes below, which run from 1 to 36 and 101 to
     * 103.
     */
    public static final int TIMEOUTCODE = 99;
    // 拍照请求码
    public static final int CAMERACODE = 1;
    // 文件读取请求码
    public static final int FILECODE = 2;
    // 下载路径
    public static final String DOWNLOAD_PATH1 = Environment.getExternalStorageDirectory() + "/GarviMex/";
    // 钱包充值请求码
    public static final int WALLETOPENCODE = 3;
    // 钱包更新请求码
    public static final int WALLETUPDATECODE = 7;
    // 登录请求码
    public static final int RequstLOGINCODE = 4;
    // 资料完善请求码
    public static final int Requst_Setting_Code = 5;
    // 注册请求码
    public static final int Requst_Reg_Code = 6;
    // 办理ETC请求码
    public static final int REQUESTETC = 7;
    // ETC预充值成功回调成功请求码
    public static final int ETCPAY = 10;
    // 淮安积分基金交易成功回调成功请求码
    public static final int GUARANTEEPAY = 20;
    // 高速开启请求码
    public static final int HIGHSPEEDSTART = 8;
    // 高速关闭请求码
    public static final int HIGHSPEEDEND = 11;
    // 积分记录请求码
    public static final int INTEGRALLIST = 12; 
    // 账单记录请求码
    public static final int BILLLIST = 13;
    // 消息中心列表请求码
    public static final int NOTICELIST = 14;
    // 交易记录列表请求码
    public static final int ORDERLIST = 16;
    // 判断银行卡类型请求码
    public static final int BANKTYPE = 17;
    // 选择城市省级请求码
    public static final int CITYPROVICETYPE = 18;
    // 选择城市市级请求码
    public static final int CITYCITYTYPE = 19;
    // 选择城市是否是无锡或者淮安请求码
    public static final int CITY = 21;
    // 充值ETC请求码
    public static final int RECHARGEETC = 22;
    // 汽车品牌型号数据 请求码
    public static final int CARBRAND = 23;
    /**
     * Shares the brand-and-model comment above; 24 follows CARBRAND's 23.
     */
    public static final int CARMODE = 24;
    // 注册界面 回调
    public static final int REG = 25;
    // 找回密码界面 回调
    public static final int FINDPWD = 26;
    // 添加提供车辆信息 成功回调 请求码
    public static final int PRECHARGEADDPERSON = 27;
    // 提供车辆 列表 请求码
    public static final int PRECHARGEADDRESSLIST = 28;
    // 发票
    public static final int FPCity = 29;
    
    // 选择 ETC 充值 获取数据请求码
    public static final int REQUEST_ETCNO = 101;
    // 选择 配送地址 获取数据请求码
    public static final int REQUEST_ADDRESS = 102;
    // 选择 发票 抬头 获取数据请求码
    public static final int REQUEST_INVOICE = 103;
    
    // 表示禁止输入数字
    public static final int INPUTNUM = 29;
    // 支持英文
    public static final int INPUTCHART = 30;
    // 支持中文
    public static final int INPUTCHINESE = 31;
    public static final int PRECHARGEAMOUNT = 32;
    public static final int PRECHARGEETCAMOUNT = 33;
    // 积分列表请求码
    public static final int LISTINTEGRAL = 34;
    public static final int LIST_ILLEGAL_UNDO = 35;
    public static final int LIST_ILLEGAL_DO = 36;
    
    /**
     * 显示字体属性大小值
     */
    // 应用标题（底部导航）
    public static final int FONTHEAD = 22;
    // 应用标题（顶部导航）
    public static final int FONTTITLE = 18;
    // 内容显示
    public static final int FONTCONTENT = 16;
    // 等待提示
    public static final int FONTSHIP = 14;
    // 弹出消息
    public static final int TEXTLENGTH = 50;
    // 数字 4
    public static final int NUMBER4 = 4;
    // 数字 6
    public static final int CARNUM =6;
    /**
     * Plain numeric limits named by value; changing one changes every place that uses it.
     */
    public static final int CARDMAX =5;
    public static final int NUMBER19 =19;
    public static final int NUMBER23 =23;
    public static final int NUMBER24 =24;
    /**
     * Unlike the request codes, these are plain numbers, and 19, 23 and 24 coincide with the
     * values of CITYCITYTYPE, CARBRAND and CARMODE.
     */
    public static final int NUMBER100 = 100;

    // 重新获取验证码的时间
    public static final int MESSAGETIME = 120000;
    
    // 重新获取验证码的时间窗
    private static final int MESSAGE_TIME_LIMIT = 120;
    
    /**
     * Starts at 120, the same span as MESSAGETIME's 120000 divided by 1000; TimeThread overwrites
     * it each second with the count it has reached.
     */
    public static int MESSAGE_TIME = MESSAGE_TIME_LIMIT;
    
    
    
    /**
     * Public, static and non-final, so any class may change these flags, and every reader in the
     * process sees one shared value.
     */
    public static boolean IS_OFF = true;
    
    public static boolean is_refsh = false;
    
    /**
     * vin号长度
     */
    private static final int VINLEN_LIMIT_LENGTH = 6;
    /**
     * Starts at 6 but is not final, so the expected VIN length can change at run time; engineNoLen
     * starts at 0.
     */
    public static int vinlen = VINLEN_LIMIT_LENGTH;
    public static int engineNoLen = 0;
    
    public static final String TELE = "95011";

}
