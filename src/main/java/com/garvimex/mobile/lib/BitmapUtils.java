package com.garvimex.mobile.lib;

/**
 * Only the type of BaseApplication.bitmapUtils, which stays null; images are loaded by
 * imageloader.core.ImageLoader.
 */
public class BitmapUtils {
}
