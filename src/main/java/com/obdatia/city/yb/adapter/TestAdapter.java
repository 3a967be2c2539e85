/*
 * Shows feedback replies as rows through SimpleAdapter. The layout passed in must contain views
 * with ids tv_left and tv_time, matching ViewHolder's field names.
 */
package com.obdatia.city.yb.adapter;

import android.view.View;
import android.widget.TextView;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.Utils;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * The feedback conversation: one row per reply, its text and when it was written.
 */
public class TestAdapter extends SimpleAdapter<Reply> {

	public TestAdapter(BaseActivity activity, List<Reply> data, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
	}

	@Override
	public void doExtra(View convertView, Reply reply) {
		// getView set holder to this row's holder just before calling doExtra.
		ViewHolder h = (ViewHolder) holder;
		h.tv_left.setText(reply.getContent());
		h.tv_time.setText(Utils.formatTime(reply.getCreated_at()));
	}

	public static class ViewHolder {
		TextView tv_left;
		TextView tv_time;
	}
}
