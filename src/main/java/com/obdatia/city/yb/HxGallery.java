/*
 * A plain subclass of Gallery. Each constructor hands its arguments to the matching Gallery
 * constructor, so layouts can name this class, as HxGalleryActivity does when it finds it by
 * R.id.hxgallery.
 */
package com.obdatia.city.yb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal strip of pictures the picture screens page through.
 */
@SuppressWarnings("deprecation")
public class HxGallery extends Gallery {

	public HxGallery(Context context) {
		super(context);
	}

	public HxGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HxGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
