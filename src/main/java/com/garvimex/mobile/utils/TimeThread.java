/*
 * Counts Constants.MESSAGE_TIME down once per second from its value at start. It writes each value
 * before sleeping, so readers see the seconds left, and the count ends at 1, not 0.
 */
package com.garvimex.mobile.utils;

import android.util.Log;

/**
 * 重新获取验证码倒计时线程
 *
 */
public class TimeThread extends Thread {
	private final static int SLEEP = 1000;
    @Override
    public void run() {
        super.run();
        for(int i = Constants.MESSAGE_TIME; i > 0; i--){
            Constants.MESSAGE_TIME = i;
            try {
                sleep(SLEEP);
            } catch (InterruptedException e) {
            	Log.e("Thread", e.toString());
                Thread.currentThread().interrupt(); 
            }
        }
    }

}
