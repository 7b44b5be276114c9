/*
 * Shows the channels for writing an ETC card (phone NFC, a Bluetooth-linked device, a USB reader)
 * and sends a tap to the matching activity. onCreate asks CardSDK for the NFC status once. When
 * that status is -1 the NFC row is left out and tempCount becomes 1, so the click switch still
 * sees 0 for NFC, 1 for Bluetooth and 2 for USB. Every channel activity gets the incoming isRead
 * flag and is started with FLAG_ACTIVITY_CLEAR_TOP. The chosen channel is stored as the 1-based
 * etcType preference, and an underlined link opens the no-card recharge screen.
 */
package com.garvimex.mobile.etcsdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.mobile.baseactivity.ParentActivity;
import com.garvimex.mobile.etcsdk.adapter.EtcDevicesAdapter;
import com.garvimex.mobile.sdk.etc.R;
import com.garvimex.mobile.utils.Common;
import com.garvimex.mobile.utils.SharePreferenceUtils;
import com.garvimex.mobile.utils.ToastManager;
import com.garvimex.mobile.widget.CustomCallDialog;
import com.xinlian.cardsdk.CardSDK;

@SuppressLint("NewApi")
public class EtcTranferShip extends ParentActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * The three arrays are parallel: index 0 is the NFC channel, 1 Bluetooth and 2 USB, matching
     * the switch cases in the click handler.
     */
    private int[] devicesDrawable = {R.drawable.dj_nfc_pic, R.drawable.dj_xinlb_pic, R.drawable.dj_usbq_pic};
    private String[] devicesEtcNum = {"手机写卡", "移动信联宝写卡", "USB读卡器写卡"};
    private String[] devicesDescript = {"您的手机支持NFC功能，可以去写卡", "移动信联宝写卡", "USB读卡器写卡"};
    private EtcDevicesAdapter etcDevicesAdapter;
    protected LinearLayout progressLayout;
    /**
     * Offset added to a list position to get the channel case: 1 when the NFC row is hidden,
     * otherwise 0.
     */
    int tempCount = 0;

    /**
     * Taken from the launching intent and forwarded unchanged to whichever channel activity opens.
     */
    private boolean isRead;

    private TextView noCardCharge;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_etc_channel);
        super.onCreate(savedInstanceState);

        setInitHeadStatus(true, false, true, "ETC充值", R.color.my_color_1, 0, 0, 1);

        isRead = getIntent().getBooleanExtra("isRead", false);

        listView = (ListView) findViewById(R.id.listView);

        // Read once here; gotoNFC asks again at tap time, so turning NFC on or off later is still
        // caught there.
        final int state = CardSDK.instance().getNFCStatus(this);

        noCardCharge = (TextView) findViewById(R.id.noCardCharge);
        noCardCharge.setOnClickListener(this);
        noCardCharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noCardCharge.getPaint().setAntiAlias(true);
        noCardCharge.getPaint().setColor(R.color.my_color_1);


        etcDevicesAdapter = new EtcDevicesAdapter(devicesEtcNum, devicesDrawable, this, devicesDescript);
        listView.setAdapter(etcDevicesAdapter);

        // Without NFC the list shows only two rows, so tempCount shifts them onto cases 1 and 2.
        if (state == -1) {
            listView.setAdapter(new EtcDevicesAdapter(
                    new String[] {"移动信联宝写卡", "USB读卡器写卡"}, new int[] {R.drawable.dj_xinlb_pic, R.drawable.dj_usbq_pic}, this,
                    new String[] {"移动信联宝写卡", "USB读卡器写卡"}));
            tempCount = 1;
        } else {
            listView.setAdapter(new EtcDevicesAdapter(
                    new String[] {"手机写卡", "移动信联宝写卡", "USB读卡器写卡"},
                    new int[] {R.drawable.dj_nfc_pic, R.drawable.dj_xinlb_pic, R.drawable.dj_usbq_pic}, this,
                    new String[] {"您的手机支持NFC功能，可以去写卡", "移动信联宝写卡", "USB读卡器写卡"}));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example with no NFC: tapping row 0 gives 0 + 1 = 1, so the Bluetooth path runs.
                switch (position + tempCount) {
                    case 0:
                        gotoNFC();
                        break;
                    case 1:
                        // Below API level 18 the Bluetooth channel is refused with a toast, and
                        // the return also skips saving etcType.
                        if (android.os.Build.VERSION.SDK_INT < 18) {
                            Common.showToast(this_context, "手机系统版本太低,暂不支持该功能");
                            return;
                        }
                        gotoMpos();
                        break;
                    case 2:
                        startActivity(new Intent(this_context, ReadEtcUSB.class).putExtra("isRead", isRead)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        break;
                }
                // Stored 1-based: NFC is 1, Bluetooth 2 and USB 3. In the no-NFC example above,
                // row 0 saves 0 + 1 + 1 = 2. The value is written for NFC even when gotoNFC only
                // shows a toast or dialog.
                SharePreferenceUtils.getInstance(this_context).writeIntConfig("etcType",
                        position + tempCount + 1);
            }
        });
    }


    /**
     * 去射频的页面
     */
    private void gotoNFC() {
        // -1 means no NFC hardware and 0 means NFC is present but switched off; any other value
        // opens the NFC reader screen.
        final int ret = CardSDK.instance().getNFCStatus(this_context);
        if (ret == -1) {
            ToastManager.getInstance().showToast(this_context, "对不起，因为您的手机不支持NFC功能，所以不能使用手机写卡功能！");

        } else if (ret == 0) {// 未打开
            final CustomCallDialog dialognfc = new CustomCallDialog(this_context);
            dialognfc.setDisMiss(false);
            dialognfc.setlinecolor();
            dialognfc.setTitle("提示");
            dialognfc.setContentboolean(true);
            dialognfc.setDetial("NFC未打开，请先打开NFC功能");
            dialognfc.setLeftText("确认");
            dialognfc.setRightText("取消");
            // Either button finishes this screen; confirm then opens the system NFC settings so
            // the user can switch NFC on.
            dialognfc.setLeftOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialognfc.dismiss();
                    this_context.finish();
                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                }
            });
            dialognfc.setRightOnClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialognfc.dismiss();
                    this_context.finish();

                }
            });
            dialognfc.show();
        } else {
            startActivity(new Intent(this_context, ReadEtcNFC.class).putExtra("isRead", isRead)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * 去蓝牙的页面
     */
    private void gotoMpos() {
        startActivity(new Intent(this_context, ReadETCBlueTooth.class).putExtra("isRead", isRead).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result code 0 is Activity.RESULT_CANCELED; it is set before the default back
            // handling closes the screen.
            setResult(0);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.noCardCharge) {
            // Opens the recharge home in no-card mode at position 0, passing a fixed package name.
            Intent intent = new Intent(this_context, EtcTranferHomeActivity.class).putExtra(
                    "noCardCharge", 1).putExtra("position", 0).putExtra("packageName",
                    "com.garvimex.mobile.etc");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }

}
