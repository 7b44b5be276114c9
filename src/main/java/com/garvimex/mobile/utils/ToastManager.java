/*
 * Process-wide singleton that holds the last toast, so a new message cancels the previous one
 * instead of queuing behind it.
 */
package com.garvimex.mobile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只用一个 Toast，新提示替换旧提示
 */
public class ToastManager {
	private static ToastManager instance;
	private Toast toast;

	private ToastManager() {
	}

	public static synchronized ToastManager getInstance() {
		if (instance == null) {
			instance = new ToastManager();
		}
		return instance;
	}

	public void showToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		// Uses the application context so the held toast does not keep an activity reachable.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}
}
