package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Stands in for xUtils' BitmapCommonUtils: the screen size, used as the largest size of a
 * decoded image.
 */
public class BitmapCommonUtils {

	/** The screen's width (x) and height (y) in pixels. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
