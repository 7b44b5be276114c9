/*
 * Builds a centered dialog from the bluetooth_dialog layout, sized to 80% of the screen width, and
 * exposes its OK button, device-number input and progress bar through static fields so other code
 * can reach them. The back key and taps outside the window both dismiss it.
 */
package com.garvimex.mobile.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.sdk.etc.R;

@SuppressLint("NewApi")
public class CustomDialogToolth extends Dialog {

    Context context;

    /**
     * Not assigned anywhere in this class.
     */
    public static ScrollView scroll_content;
    /**
     * These views are static, so each new dialog overwrites them; they refer to the most recently
     * constructed instance.
     */
    public static Button btn_ok;
    public static CustEditTextLRTB bluetoothNumber;
    public static ProgressBar progressbar;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and returns true to consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public CustomDialogToolth(Context context) {
        super(context, R.style.edit_AlertDialog_style);
        this.context = context;
        setContentView(R.layout.bluetooth_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a ScreenWidth of 1080 gives 864 pixels, and the cast drops any fraction.
        lp.width = (int) (BaseApplication.ScreenWidth * 0.80);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        btn_ok = (Button) findViewById(R.id.connectOk);
        bluetoothNumber = (CustEditTextLRTB) findViewById(R.id.bluetoothNumber);
        bluetoothNumber.setChildHint("请输入蓝牙设备号");
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Callers then report progress on a 0–100 scale.
        progressbar.setMax(100);

        setCanceledOnTouchOutside(true);
    }
}
