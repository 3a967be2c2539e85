/*
 * Adds nothing to DrawerLayout. All three constructors pass straight to the super ones, so layout
 * XML can inflate it with or without a default style, and code can build it from a context alone.
 */
package com.obdatia.city.yb.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer layout; its menu slides in from the right.
 */
public class CustomDrawerLayout extends DrawerLayout {

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
