package com.obdatia.city.yb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * List adapter over one row layout. A new row gets a holder, an instance of holderClass whose
 * fields are named after the row's view ids (R.id) and set to those views. Before doExtra fills a
 * row from its item, `holder` is that row's holder. The list is kept by reference, so changes
 * made here show in the caller's list and the other way round.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

	protected List<T> data;
	protected BaseActivity activity;
	protected Object holder;
	private int layoutId;
	private Class<?> holderClass;

	public SimpleAdapter(List<T> data, BaseActivity activity, int layoutId, Class<?> holderClass) {
		this.data = data;
		this.activity = activity;
		this.layoutId = layoutId;
		this.holderClass = holderClass;
	}

	public abstract void doExtra(View convertView, T item);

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.makeView(layoutId);
			holder = newHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		doExtra(convertView, getItem(position));
		return convertView;
	}

	private Object newHolder(View convertView) {
		try {
			Object h = holderClass.newInstance();
			for (Field field : holderClass.getDeclaredFields()) {
				int id = R.id.class.getField(field.getName()).getInt(null);
				field.setAccessible(true);
				field.set(h, convertView.findViewById(id));
			}
			return h;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<T> getDataSource() {
		return data;
	}

	public void addItem(T item, int index) {
		data.add(index, item);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items, int index) {
		data.addAll(index, items);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		data.remove(item);
		notifyDataSetChanged();
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}
}
