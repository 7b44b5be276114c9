// Stand-in for the Rabit "TA" framework's application base class (com.rabit.TAApplication):
// BaseApplication extends it and calls super.onCreate().
package com.rabit;

import android.app.Application;

public class TAApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
