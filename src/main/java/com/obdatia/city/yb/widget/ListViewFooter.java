/*
 * Manages a footer view, built once from listview_footer and attached to a ListView, that shows
 * the list's load state. Each state method first makes sure the footer is attached, then makes its
 * layout visible and sets its label. The label text itself is the state: isLoading compares the
 * current text with the loading string, so that string must stay identical in onLoading and
 * isLoading.
 */
package com.obdatia.city.yb.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;

/**
 * 列表底部的加载更多视图，外部在加载完成后记得调用loadingFinish()
 */
public class ListViewFooter {

	private ListView listView;
	private BaseActivity activity;
	private View lv_footer;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;

	public ListViewFooter(BaseActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
	}

	public void showFooter() {
		// This counts every footer on the list, not only this one, so if another footer is already
		// attached, this footer is not added.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(lv_footer);
		}
	}

	public void hideFooter() {
		// This removes this footer whenever any footer is present, even if this one was never
		// added.
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(lv_footer);
		}
	}

	public void onLoading() {
		showFooter();
		get_more_layout.setVisibility(View.VISIBLE);
		tv_foot_more.setText("正在加载……");
	}

	public void loadingFinish() {
		showFooter();
		get_more_layout.setVisibility(View.VISIBLE);
		tv_foot_more.setText("加载更多");
	}

	public boolean isLoading() {
		// There is no separate state flag; for example, after noMoreToLoad the text differs, so
		// this returns false.
		if ("正在加载……".equals(tv_foot_more.getText().toString())) {
			return true;
		}
		return false;
	}

	public void noMoreToLoad() {
		showFooter();
		get_more_layout.setVisibility(View.VISIBLE);
		tv_foot_more.setText("无更多数据可加载");
	}

	public void loadMore(View.OnClickListener listener) {
		showFooter();
		get_more_layout.setVisibility(View.VISIBLE);
		tv_foot_more.setText("点击加载更多");
		// Later state changes do not remove this listener, so the layout stays clickable after
		// onLoading or noMoreToLoad.
		get_more_layout.setOnClickListener(listener);
	}

}
