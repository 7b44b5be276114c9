package com.garvimex.mobile.lib;

import android.app.Activity;
import android.view.View;

/**
 * 视图注入入口。
 */
public class ViewUtils {

	/**
	 * Both overloads are empty, so calling them binds nothing and has no side effects.
	 */
	public static void inject(Activity activity) {
		// No field in this project carries an injection annotation; callers look their views up themselves.
	}

	public static void inject(Object handler, View view) {
		// No field in this project carries an injection annotation; callers look their views up themselves.
	}
}
