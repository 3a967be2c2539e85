package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Stands in for xUtils' BitmapLoadCallBack: given to BitmapUtils.display, it gets the loaded
 * bitmap (or the failure, with the configured failed image) on the main thread instead of the
 * view.
 */
public abstract class BitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from);

	public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
