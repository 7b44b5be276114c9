package com.garvimex.mobile.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：ParentActivity 创建时入栈，销毁时出栈
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭除 keep 以外的所有界面（keep 为 null 时全部关闭）
	 */
	public synchronized void finishAllActivity(Activity keep) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != keep) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}
}
