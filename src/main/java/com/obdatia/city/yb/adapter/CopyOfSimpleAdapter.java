/*
 * Holds the list-backed side of a BaseAdapter. The count and the items come straight from data,
 * and an item's id is its position. Each mutator changes data first and then calls
 * notifyDataSetChanged, so the attached view redraws from the list as it now stands. Subclasses
 * only have to write getView.
 */
package com.obdatia.city.yb.adapter;

import android.widget.BaseAdapter;

import com.obdatia.city.yb.activity.BaseActivity;

import java.util.List;

/**
 * An adapter over a list, without a row layout or holder: the subclass builds its rows itself in
 * getView (SimpleAdapter adds both). The list is kept by reference, so changes made here show in
 * the caller's list and the other way round.
 */
public abstract class CopyOfSimpleAdapter<T> extends BaseAdapter {

	protected List<T> data;
	protected BaseActivity activity;

	public CopyOfSimpleAdapter(List<T> data, BaseActivity activity) {
		this.data = data;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids shift when items are added before it or removed.
		return position;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * For example, addItems(items, 0) puts the items ahead of every existing row.
	 */
	public void addItems(List<T> items, int index) {
		data.addAll(index, items);
		notifyDataSetChanged();
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}
}
