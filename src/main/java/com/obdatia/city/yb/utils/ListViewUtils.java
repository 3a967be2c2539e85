/*
 * Sizes a ListView to its full content so that it can sit inside another scrolling view.
 */
package com.obdatia.city.yb.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

	/**
	 * Makes a list inside a scrolling page as tall as all its rows and the dividers between them,
	 * so it shows every row without scrolling itself. Call it after the rows are in the adapter. An
	 * empty list gets height 0.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is built fresh and measured with unspecified width and height, so rows
			// whose height depends on width, such as wrapped text, may come out short.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// E.g. three rows of 100px with a 2px divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
