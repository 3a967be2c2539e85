/*
 * Adds nothing to ViewPager. Both constructors pass straight to the super ones, and the attribute
 * form lets layouts inflate it by this class name.
 */
package com.obdatia.city.yb.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of an ad carousel (adv_container).
 */
public class AdvViewPager extends ViewPager {

	public AdvViewPager(Context context) {
		super(context);
	}

	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
