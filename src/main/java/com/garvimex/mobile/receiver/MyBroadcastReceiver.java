/*
 * Reacts to two broadcasts. On each time tick it scans the running services for the location
 * service class and records a sighting in a flag. On USB device detachment it closes the shared
 * card reader held in BaseApplication, using a new background thread.
 */
package com.garvimex.mobile.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.garvimex.mobile.application.BaseApplication;
import com.garvimex.mobile.utils.Common;

/**
 *  功能：定位服务
 *  详细：监听定位服务，USB设备拔出时关闭读卡器
 *
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    // 定位服务是否在运行
    private boolean isServiceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.printLog("MyBroadcastReceiver监听定位服务");
        // ACTION_TIME_TICK arrives once a minute, and only to receivers registered at run time.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            //通过服务管理器获取所有正在运行的Service
            ActivityManager myManager = (ActivityManager) context.getSystemService  (Context.ACTIVITY_SERVICE);
            for (RunningServiceInfo runningService : myManager.getRunningServices(Integer.MAX_VALUE)) {
                 //判断当前Service是否为所需Service
                if (("com.garvimex.mobile.service.LocationService").equals(runningService.service.getClassName())) {
                    // Only ever set to true, so the flag records whether the service was seen on
                    // any tick this receiver instance has handled.
                    isServiceRunning = true;
                }
            }
        } else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
            //关闭设备
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The isOpened check avoids closing a reader that is already closed, and the
                    // close runs off the thread that called onReceive.
                    if (BaseApplication.mReader != null && BaseApplication.mReader.isOpened()) {
                        BaseApplication.mReader.close();
                    }
                };
            }.start();
        }
    }
}
