/*
 * Callback interface with one no-argument method for image touches.
 */
package com.garvimex.mobile.custlistener;

public interface OnImageTouchedListener{
	void onImageTouched();
}
