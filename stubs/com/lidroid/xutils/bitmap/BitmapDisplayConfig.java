package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Stands in for xUtils' BitmapDisplayConfig: how BitmapUtils decodes an image, in which bitmap
 * config, scaled down to fit a largest size (none by default), and turned upright by the
 * file's EXIF orientation when autoRotation is on.
 */
public class BitmapDisplayConfig {

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private Point bitmapMaxSize;
	private boolean autoRotation;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Point getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	/** The largest width (x) and height (y), as BitmapCommonUtils.getScreenSize gives it. */
	public void setBitmapMaxSize(Point bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public boolean isAutoRotation() {
		return autoRotation;
	}

	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}
}
