package com.garvimex.mobile.lib.bitmap;

/**
 * Only the type of BaseApplication.bitmapDisplayoptions, which stays null.
 */
public class BitmapDisplayConfig {
}
