/*
 * Binds rows of one layout to items through a subclass's doExtra, keeping each row's views in a
 * holder built by reflection. getView inflates a row only when no recycled view is given, stores
 * the new holder as the view's tag, and reads it back on reuse. addItem and remove change the data
 * list and redraw.
 */
package com.obdatia.city.yb.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * List adapter over one row layout. A new row gets a holder, an instance of holderClass whose
 * fields are named after the row's view ids (R.id) and set to those views. Before doExtra fills a
 * row from its item, `holder` is that row's holder. The list handling is CopyOfSimpleAdapter's.
 */
public abstract class SimpleAdapter<T> extends CopyOfSimpleAdapter<T> {

	/**
	 * Shared by all rows, so it is valid only during the doExtra call for the row just bound.
	 */
	protected Object holder;
	private int layoutId;
	private Class<?> holderClass;

	public SimpleAdapter(List<T> data, BaseActivity activity, int layoutId, Class<?> holderClass) {
		super(data, activity);
		this.layoutId = layoutId;
		this.holderClass = holderClass;
	}

	public abstract void doExtra(View convertView, T item);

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
			// holderClass needs an accessible no-argument constructor; a non-static inner class
			// fails here.
			Object h = holderClass.newInstance();
			for (Field field : holderClass.getDeclaredFields()) {
				// Each field name must be an R.id name, e.g. tv_time maps to R.id.tv_time;
				// otherwise the row fails with a RuntimeException.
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

	/**
	 * index must lie in 0..size, or List.add throws.
	 */
	public void addItem(T item, int index) {
		data.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		data.remove(item);
		notifyDataSetChanged();
	}
}
