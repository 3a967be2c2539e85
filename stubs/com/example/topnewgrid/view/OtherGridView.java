package com.example.topnewgrid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Stand-in for the topnewgrid library's grid of the channels the user has not chosen: a GridView
 * that is as tall as all its rows, so the whole grid shows inside the scrolling page.
 */
public class OtherGridView extends GridView {

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
