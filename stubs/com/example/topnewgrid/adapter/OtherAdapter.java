package com.example.topnewgrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.topnewgrid.R;
import com.example.topnewgrid.bean.ChannelItem;

import java.util.List;

/**
 * Stand-in for the topnewgrid library's adapter of the channels the user has not chosen. It works
 * on the list it is given, so the caller's list follows every change. While an added channel
 * flies to its place, setVisible(false) hides the newest item; the item marked by setRemove
 * stays hidden until remove() takes it out.
 */
public class OtherAdapter extends BaseAdapter {

	private final Context context;
	protected final List<ChannelItem> channelList;
	private boolean isVisible = true;
	private int removePosition = -1;

	public OtherAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, parent,
					false);
		}
		((TextView) view.findViewById(R.id.text_item)).setText(getItem(position).getName());
		boolean hidden = position == removePosition
				|| (!isVisible && position == getCount() - 1);
		view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	public void addItem(ChannelItem channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	public void remove() {
		channelList.remove(removePosition);
		removePosition = -1;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}
}
