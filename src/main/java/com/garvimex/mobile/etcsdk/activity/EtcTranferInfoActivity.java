/*
 * Reads a road-toll card's number, plate and balance, shows them together with the amount still
 * waiting to be written, and writes that amount to the card through CardSDK. The starting data
 * depends on the intent's "type": 2 and 3 pass a ready map, 1 reads the card offline and then runs
 * getEtcInfoOnline, and any other value finishes the screen. getEtcInfoOnline fills the fields
 * and, for types below 3, calls onCardLoadTest, whose cardLoad callbacks lead to changeState and,
 * on failure, to analyData. Amounts are kept as view text and parsed back out of it, so the
 * "可写卡金额: " prefix and the one-character "元" suffix must match the substring arithmetic. The
 * isWrite flag, set while a write runs, chooses the action ID that onNewIntent hands to the SDK.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.mobile.application.AppManager;
import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.data.GetData;
import com.garvimex.mobile.etcsdk.entity.ObjEtcRecord;
import com.garvimex.mobile.interf.HttpData;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.Constants;
import com.garvimex.mobile.utils.ParentFunction;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.widget.CustEditTextLRTB;
import com.xinlian.cardsdk.CardSDK;
import com.xinlian.cardsdk.CardSDKAsyncResponseHandler;
import com.xinlian.cardsdk.IActionCallback;
import com.xinlian.cardsdk.config.SysConstant;
import com.zfmpos.command.ZFmPosCmd;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IActionCallback so CardSDK can report read results to onSuccess, onFailed and
 * onTimeout; onResume registers this callback only when deviceType is 1.
 */
@SuppressLint("NewApi")
public class EtcTranferInfoActivity extends ParentActivity implements
        IActionCallback, View.OnClickListener, SysConstant {

    private TextView kefu;

    /**
     * These three fields show their values only as hints; changeState and postEtcResult parse
     * cardBala's hint back by dropping its last character, so it must always end with UNITY.
     */
    private CustEditTextLRTB etcNo;
    private CustEditTextLRTB carNo;
    private CustEditTextLRTB cardBala;

    private Button btnGohome;
    private Button btnEtc;

    /**
     * total always holds TOTALMOUNT, an amount and UNITY, and the amount is cut out from
     * TOTALMOUNT.length() to the last character: "可写卡金额: 50.00元" gives "50.00".
     */
    private TextView total;
    private TextView txtState;
    private View line3;
    /**
     * Filled only from the online query result in getEtcInfoOnline, which also sets username from
     * it; onCreate reads into its own local map of the same name.
     */
    final Map<String, String> map = new HashMap<String, String>();
    private String cardNo;// 本平台充值卡号
    private String vlp;// 车牌号

    private String username;// 用户名字

    private static final String TOTALMOUNT = "可写卡金额: ";
    private static final String WRITECARD = "成功写卡";

    private static final String UNITY = "元";


    /**
     * Used for display, for the online query, for the posted record and as the card number handed
     * to EtcTranferHomeActivity.
     */
    private String cardFullNo;

    /**
     * Formatted amount strings: totalAmount is the card balance and writeAmount is storemoney plus
     * adjustmoney; postEtcResult turns both into BigDecimal values.
     */
    private String totalAmount = "";
    private String writeAmount = "";

    private ImageView progressImage;
    private ImageView imageProgress;

    private AnimationDrawable animationDrawable;

    /**
     * Select which step image dealTitleTip puts in progressImage.
     */
    private final static int READ_CARD_BEFORE = 0x00;// 读卡--写卡之前
    private final static int READ_CARD_AFTER = 0x01;// 读卡--写卡之后

    /**
     * Static, so the value read from the "etcType" preference in onCreate stays shared by every
     * instance of this screen.
     */
    private static int deviceType = 0;

    /**
     * Set by onCardLoadTest, cleared by changeState and read by onNewIntent; volatile so each of
     * them sees the latest value.
     */
    private volatile boolean isWrite = false;

    @Override
    protected void iniView() {
        super.iniView();
        kefu = (TextView) findViewById(R.id.kefu);

        etcNo = (CustEditTextLRTB) findViewById(R.id.edit_1);
        carNo = (CustEditTextLRTB) findViewById(R.id.edit_2);
        cardBala = (CustEditTextLRTB) findViewById(R.id.edit_3);

        btnGohome = (Button) findViewById(R.id.btn_gohome);
        btnEtc = (Button) findViewById(R.id.btn_etc);

        total = (TextView) findViewById(R.id.txt_4);
        txtState = (TextView) findViewById(R.id.txt_state);
        line3 = findViewById(R.id.line3);

        imageProgress = (ImageView) findViewById(R.id.imageProgress);
        progressImage = (ImageView) findViewById(R.id.progressImage);

        animStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The single & evaluates both sides, so the static connection check runs even when mPosCmd
        // is null, but the disconnect runs only when mPosCmd is set and the check reports
        // connected.
        boolean isOpen = BaseApplication.mPosCmd != null
                & ZFmPosCmd.GetZFBluetoothConnectState();
        if (isOpen) {
            boolean isclose = BaseApplication.mPosCmd
                    .ZFmPosDisConnectBluetooth();
            Common.printLog("设备关闭:" + isclose);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and imageProgress and txtState are used right
        // after it, so the fields must be bound by that point.
        setContentView(R.layout.layout_quancun_nfc);
        super.onCreate(savedInstanceState);
        String titleName = "写卡";
        Intent intentData = getIntent();
        imageProgress.setVisibility(View.GONE);
        txtState.setVisibility(View.GONE);
        // 3 opens the balance view, 2 brings card data in the intent, 1 reads the card here, and
        // any other value closes the screen.
        type = intentData.getIntExtra("type", 0x00);
        switch (type) {
            // There is no break: after hiding the buttons and images and retitling to "查余额", type
            // 3 falls into case 2 to read the same passed map.
            case 3:
                btnGohome.setVisibility(View.GONE);
                btnEtc.setVisibility(View.GONE);
                imageProgress.setVisibility(View.GONE);
                txtState.setVisibility(View.GONE);

                progressImage.setVisibility(View.GONE);

                titleName = "查余额";
            case 2:
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (HashMap<String, String>) intentData
                            .getSerializableExtra("data");
                    cardNo = map.get("cardno");
                    vlp = map.get("vlp");
                    username = map.get("username");

                    cardFullNo = map.get("cardfullno");
                    totalAmount = changeF2Y(map.get("balance")).toString();

                    totalAmount = formatTwoAmount(totalAmount);

                    writeAmount = changeF2Y(map.get("storemoney")).add(
                            changeF2Y(map.get("adjustmoney"))).toString();

                    writeAmount = formatTwoAmount(writeAmount);
                } catch (Exception e) {
                    Common.printLog(e.toString());
                }
                break;
            case 1:
                // The offline read result goes straight to getEtcInfoOnline, and the buttons stay
                // hidden until changeState shows them again.
                String msg = CardSDK.instance().offlineReadCard();
                getEtcInfoOnline(msg);
                btnGohome.setVisibility(View.GONE);
                btnEtc.setVisibility(View.GONE);
                break;
            default:
                finish();
                break;
        }

        setInitHeadStatus(true, false, true, titleName, R.color.my_color_1, 0,
                0, 1);

        deviceType = SharePreferenceUtils.getInstance(this_context)
                .readIntConfig("etcType", 0);
        // Case 1 and default share one block, so every deviceType fills the fields the same way.
        switch (deviceType) {
            case 1:
            default:
                try {
                    etcNo.setChildHint(fomatEtcNo(cardFullNo));
                    carNo.setChildHint(vlp);
                    cardBala.setChildHint(totalAmount + UNITY);

                    total.setText(TOTALMOUNT + writeAmount + UNITY);

                    dealTitleTip(READ_CARD_BEFORE);

                    etcNo.updateColor(0xffa9a9a9, 0xff000000);
                    carNo.updateColor(0xffa9a9a9, 0xff000000);
                    cardBala.updateColor(0xffa9a9a9, 0xff000000);
                    setTextViewSpan(total, Constants.FONTCONTENT, TOTALMOUNT.length(),
                            total.length(), 0xff000000);

                    // Together with the disable and focus calls below, this makes the three fields
                    // display-only; any exception in the block is ignored.
                    etcNo.setInputTypeAndMax(EditorInfo.TYPE_NULL, 50);
                    carNo.setInputTypeAndMax(EditorInfo.TYPE_NULL, 50);
                    cardBala.setInputTypeAndMax(EditorInfo.TYPE_NULL, 50);

                    etcNo.setEnable(false);
                    carNo.setEnable(false);
                    cardBala.setEnable(false);

                    etcNo.setFocusable(false);
                    carNo.setFocusable(false);
                    cardBala.setFocusable(false);

                } catch (Exception e) {
                }
                break;
        }
        kefu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ParentFunction.myfunction.Call_kefu(this_context, null);
            }
        });
    }

    /**
     * Switches progressImage between the before-read and after-read step images; other values
     * leave it unchanged.
     */
    private void dealTitleTip(int type) {
        switch (type) {
            case READ_CARD_BEFORE:
                progressImage.setImageResource(R.drawable.dj_liucheng_2);
                break;
            case READ_CARD_AFTER:
                progressImage.setImageResource(R.drawable.dj_liucheng_3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enableDispatch in onResume, so the SDK dispatches card events only while the
        // screen is in front.
        CardSDK.instance().disableDispatch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceType == 0x01) {
            Common.printLog("nfc 注册回调");
            CardSDK.instance().registerActionCallBack(this);
        }
        // The activity's own intent gets ACTION_ID 1001 before onNFCInit, the same ID onNewIntent
        // uses when no write is running.
        Intent intentNfc = getIntent();
        intentNfc.putExtra("ACTION_ID", 1001);
        intentNfc.putExtra("ACTION_PARAMS", "");
        CardSDK.instance().onNFCInit(this_context, intentNfc);
        CardSDK.instance().enableDispatch(this);

    }

    /**
     * Ends a write attempt in either outcome: clears isWrite, stops the animation, re-enables and
     * shows both buttons and sets the step image to READ_CARD_AFTER.
     */
    private void changeState(boolean isSuccess, String money) {
        btnGohome.setEnabled(true);
        btnEtc.setEnabled(true);
        isWrite = false;

        animStop();
        btnGohome.setVisibility(View.VISIBLE);
        if (isSuccess) {
            try {
                // The new balance is the written amount plus the old hint: total "可写卡金额: 50.00元"
                // and hint "12.30元" give "62.30元"; a parse error is logged and the hint stays as
                // it was.
                BigDecimal cardMoney = new BigDecimal(total.getText()
                        .toString()
                        .substring(TOTALMOUNT.length(), total.length() - 1));
                BigDecimal astMoney = new BigDecimal(cardBala.getHint()
                        .toString().substring(0, cardBala.getHint().length() - 1));
                String result = cardMoney.add(astMoney).toString();
                cardBala.setChildHint(result + UNITY);

            } catch (Exception e) {
                Common.printLog(e.toString());
            }
            txtState.setText(WRITECARD + formatTwoAmount(money) + "元");
            setTextViewSpan(txtState, 18, WRITECARD.length(),
                    txtState.length() - 1, 0xff7bbd10);

            imageProgress.setImageResource(R.drawable.nfc_write_success);
            txtState.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);

            // total is reset to zero only after the sum above has read it, and the "继续充值" label is
            // what etcClick checks to go back to the top-up screen instead of writing again.
            total.setText("可写卡金额: 0.00元");
            btnEtc.setText("继续充值");
        } else {

            // On failure total keeps its amount, so "继续写卡" sends etcClick to onCardLoadTest with
            // the same sum.
            btnEtc.setText("继续写卡");
            imageProgress.setImageResource(R.drawable.nfc_write_failure);
            txtState.setText(this.getResources().getString(
                    R.string.etc_write_faile));
            txtState.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);

        }
        dealTitleTip(READ_CARD_AFTER);
        setTextViewSpan(total, Constants.FONTCONTENT, TOTALMOUNT.length(), total.length(),
                0xff000000);
        btnGohome.setVisibility(View.VISIBLE);
        btnEtc.setVisibility(View.VISIBLE);

        if (progress_layout != null) {
            progress_layout.setVisibility(View.GONE);
        }

    }

    public void goHomeClick(View v) {
        this_context.finish();
    }

    /**
     * After a success, the card number, vlp and username are left in EtcTranferHomeActivity's
     * static fields before it is started with CLEAR_TOP and position 0; otherwise the write is
     * retried. btnGohome is hidden after either branch.
     */
    public void etcClick(View v) {
        if (btnEtc.getText().toString().equals("继续充值")) {
            Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            EtcTranferHomeActivity.tempEtcNo = cardFullNo;
            EtcTranferHomeActivity.tempCardNo = vlp;
            EtcTranferHomeActivity.tempName = username;
            intent.setClass(this, EtcTranferHomeActivity.class).putExtra("packageName", "com.garvimex.mobile.etc");
            intent.putExtra("position", 0);
            startActivity(intent);
        } else {
            onCardLoadTest();
        }
        btnGohome.setVisibility(View.GONE);

    }

    private void onCardLoadTest() {
        // Takes the amount out of total's text, as in changeState, and converts it with changeY2F
        // into strFen, which is sent as loadamount.
        String strFen = ParentFunction.myfunction
                .changeY2F(Double.valueOf(total.getText()
                        .toString()
                        .substring(TOTALMOUNT.length(), total.length() - 1)));

        // A zero or negative amount stops here, before the screen starts writing or any request
        // is sent.
        if (Long.valueOf(strFen) <= 0) {
            Common.showToast(this_context, "无可写卡金额，请先充值!");
            return;
        }
        // The animation image is shown and both buttons are disabled until changeState re-enables
        // them from a cardLoad callback.
        imageProgress.setImageResource(R.drawable.progress);
        // setImageResource made a new drawable, so the cached one is replaced before starting it.
        animationDrawable = (AnimationDrawable) imageProgress.getDrawable();

        animStart();

        imageProgress.setVisibility(View.VISIBLE);
        txtState.setVisibility(View.VISIBLE);

        btnGohome.setEnabled(false);
        btnEtc.setEnabled(false);

        // From here on, onNewIntent passes ACTION_ID 1009 instead of 1001.
        isWrite = true;
        txtState.setText("正在写卡，请耐心等待");

        progress_content.setText("正在写卡,请勿动...");
        progress_layout.setVisibility(View.VISIBLE);
        // A JSONException while filling params is only logged, and whatever params then holds is
        // still sent.
        JSONObject params = new JSONObject();
        try {
            params.put("cardno", custTrim(cardNo));
            params.put("loadamount", strFen);
            params.put("orgidf", "010174");
            params.put("orgids", GSETC.orgids);
            // The current time in milliseconds as lowercase hex, left-padded with zeros to 20
            // digits; 255 would give eighteen zeros followed by "ff".
            params.put("wastesn", String.format("%020x", System.currentTimeMillis()));
        } catch (JSONException e) {
            Common.printLog(e.toString());
        }
        CardSDK.instance().cardLoad(params.toString(), 0,
                new CardSDKAsyncResponseHandler() {
                    @Override
                    public void onSuccess(Object respJson) {
                        try {
                            // The amount argument is read from total before changeState resets
                            // total to zero, so it is the sum just written; postEtcResult runs
                            // afterwards and so records the updated balance hint.
                            changeState(
                                    true,
                                    total.getText()
                                            .toString()
                                            .substring(
                                                    TOTALMOUNT.length(),
                                                    total.length()
                                                            - UNITY.length()));
                            postEtcResult(true, "");
                        } catch (Exception e) {
                            Common.printLog(e.toString());
                            changeState(false, "");
                        }
                        progress_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Object respJson) {
                        // changeState re-enables btnEtc first, so that analyData can disable it
                        // again when the result code is 5000.
                        changeState(false, "");
                        analyData(respJson.toString());
                    }

                    @Override
                    public void onProgress(final int code,
                                           final String detailInfo) {
                        // Only these three codes change the screen; any other progress code is
                        // ignored.
                        switch (code) {
                            case 161:// 放卡超时
                                Common.showToast(this_context, "请放卡超时");
                                progress_layout.setVisibility(View.GONE);
                                break;
                            case 162:// 校验中
                                progress_content.setText("正在校验,请勿动卡...");
                                break;
                            case 160:// 读卡中
                                progress_content.setText(detailInfo);
                                progress_layout.setVisibility(View.VISIBLE);

                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    int type;

    /**
     * The same SDK call is made for every new intent; isWrite only picks the ACTION_ID, 1009 while
     * a write runs and 1001 otherwise.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isWrite) {
            intent.putExtra("ACTION_ID", 1009);
            intent.putExtra("ACTION_PARAMS", "");
            CardSDK.instance().onNewIntent(intent);
        } else {
            intent.putExtra("ACTION_ID", 1001);
            intent.putExtra("ACTION_PARAMS", "");
            CardSDK.instance().onNewIntent(intent);
        }
    }

    @Override
    public void onClick(View arg0) {
        Log.i("garvimex", "This is click");
    }

    @Override
    public void onFailed(int arg0, String arg1) {
        changeState(false, "");
        analyData(arg1);
    }

    /**
     * A successful SDK read result takes the same path as the offline read in onCreate.
     */
    @Override
    public void onSuccess(int arg0, String arg1) {
        getEtcInfoOnline(arg1);
    }

    @Override
    public void onTimeout(int arg0, String arg1) {
        changeState(false, "");
        analyData(arg1);
    }

    /**
     * Reads "result" from the response; a nonzero code puts "desc" in txtState and posts a failure
     * record, and code 5000 also disables btnEtc. Unparsable text or a non-numeric result is only
     * logged.
     */
    private void analyData(String respStr) {
        try {
            JSONObject json = new JSONObject(respStr);
            int result = Integer.valueOf(ParentFunction.myfunction.getString(json, "result"));
            if (result != 0) {
                String desc = ParentFunction.myfunction.getString(json, "desc");
                txtState.setText(desc);
                postEtcResult(false, desc);
                if (result == 5000) {
                    btnEtc.setEnabled(false);
                }
            } else {
                json = json.optJSONObject("data");
            }

        } catch (JSONException | NumberFormatException e) {
            Common.printLog(e.toString());
        }
    }

    /**
     * Records the attempt with status 1 for success and 2 for failure, and the description only on
     * failure; the balance is cardBala's hint without its unit. Any exception while building the
     * record is ignored, and the post's reply is only logged.
     */
    private void postEtcResult(boolean dzType, String desc) {
        ObjEtcRecord objEtc = null;
        try {
            objEtc = new ObjEtcRecord("", cardFullNo, GSETC.terminalType, ParentFunction.myfunction.getDeviceInfo(this_context),
                    new BigDecimal(writeAmount), new BigDecimal(
                    totalAmount),
                    new BigDecimal(cardBala.getHint().substring(0, cardBala.getHint()
                            .length() - 1)), dzType ? 1 : 2, "", GSETC.APP_TYPE, BaseApplication.userId, dzType ? "" : desc);
        } catch (Exception e) {
        }
        GetData.getInstance().postEtcRecord(this_context, objEtc, null, new HttpData() {

            @Override
            public void onSuccess(Object datalist) {
                Common.printLog(datalist.toString());
            }

            @Override
            public void onFailed(String whichErrInfo) {
            }
        });
    }


    private void animStart() {
        // The drawable is cached, so imageProgress must hold an AnimationDrawable when this first
        // runs; onCardLoadTest fetches it again after setting a new image.
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) imageProgress.getDrawable();
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * Also rewinds the animation to its first frame, so the next start begins from the beginning.
     */
    private void animStop() {
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) imageProgress.getDrawable();
        }
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    /**
     * A "0" result means the card was read: its number, plate and balance are stored, then the
     * online query supplies the name and the amount to write. Any other result shows a prompt to
     * present the card, chosen by deviceType.
     */
    private void getEtcInfoOnline(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            if ("0".equals(json.optString("result"))) {
                json = json.optJSONObject("data");
                cardNo = getJsonString(json, "cardno");
                vlp = getJsonString(json, "vlp");
                totalAmount = getJsonString(json, "balance");

                totalAmount = changeF2Y(totalAmount)
                        .toString();

                totalAmount = formatTwoAmount(totalAmount);
                cardFullNo = getJsonString(json, "cardfullno");

                // onLineQuery runs on a new thread, and its result is applied to the views with
                // runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final String resp = CardSDK.instance().onLineQuery(cardFullNo);
                        EtcTranferInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progress_layout.setVisibility(View.GONE);
                                try {
                                    JSONObject json = new JSONObject(resp);
                                    // A nonzero result only shows "desc" as a toast; a non-numeric
                                    // result or bad JSON is only logged.
                                    int result = Integer.valueOf(ParentFunction.myfunction.getString(json, "result"));
                                    if (result != 0) {
                                        String desc = ParentFunction.myfunction.getString(json, "desc");
                                        Common.showToast(this_context, desc);
                                    } else {
                                        json = json.optJSONObject("data");
                                        String storemoney = ParentFunction.myfunction.getString(json, "storemoney");
                                        map.put("username", ParentFunction.myfunction.getString(json, "username"));
                                        username = map.get("username");
                                        // writeAmount is storemoney plus adjustmoney, formatted
                                        // and then shown in total as TOTALMOUNT, amount and UNITY.
                                        writeAmount = changeF2Y(storemoney).add(
                                                changeF2Y(ParentFunction.myfunction.getString(json, "adjustmoney")))
                                                .toString();

                                        writeAmount = formatTwoAmount(writeAmount);

                                        etcNo.setChildHint(fomatEtcNo(cardFullNo));
                                        carNo.setChildHint(vlp);
                                        cardBala.setChildHint(totalAmount + UNITY);

                                        total.setText(TOTALMOUNT + writeAmount + UNITY);

                                        setTextViewSpan(total, Constants.FONTCONTENT, TOTALMOUNT.length(),
                                                total.length(), 0xff000000);

                                        // Types 1 and 2 start writing as soon as the data is
                                        // shown, while type 3 only displays it.
                                        if (type < 3) {
                                            onCardLoadTest();
                                        }
                                    }

                                } catch (JSONException | NumberFormatException e) {
                                    Common.printLog(e.toString());
                                }

                            }
                        });
                    }
                }.start();

            } else {
                progress_layout.setVisibility(View.VISIBLE);
                String shipContent = "";
                // Types 2 and 3 ask for the card in the slot; 1 and every other value ask for it
                // at the phone's NFC area.
                switch (deviceType) {
                    case 0x01:
                        shipContent = "请把卡贴近手机nfc感应区";
                        break;
                    case 0x02:
                        shipContent = "请把卡插入卡槽";
                        break;
                    case 0x03:
                        shipContent = "请把卡插入卡槽";
                        break;
                    default:
                        shipContent = "请把卡贴近手机nfc感应区";
                        break;
                }
                progress_content.setText(shipContent);
                txtState.setText("读卡等待中");
            }

        } catch (JSONException e) {
            Common.printLog(e.toString());
            // If the read result is not valid JSON, every activity is closed through AppManager.
            AppManager.getAppManager().finishAllActivity(null);
        }

    }
}
