package com.example.topnewgrid.adapter;

import android.content.Context;

import com.example.topnewgrid.bean.ChannelItem;

import java.util.List;

/**
 * Stand-in for the topnewgrid library's adapter of the user's channels: the other channels'
 * adapter, plus the moving of a channel to another place that DragGrid asks for.
 */
public class DragAdapter extends OtherAdapter {

	public DragAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
	}

	/** Moves the channel at from to the place to; the ones between shift by one. */
	public void exchange(int from, int to) {
		channelList.add(to, channelList.remove(from));
		notifyDataSetChanged();
	}
}
