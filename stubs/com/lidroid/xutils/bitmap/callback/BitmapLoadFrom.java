package com.lidroid.xutils.bitmap.callback;

/**
 * Stands in for xUtils' BitmapLoadFrom: where BitmapUtils found a bitmap it hands to
 * BitmapLoadCallBack.onLoadCompleted.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
