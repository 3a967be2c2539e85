/*
 * Gives every page one view-creation path, so subclasses supply only a layout, their listeners and
 * optional extra setup. activity and rootView are reassigned on every view creation.
 */
package com.obdatia.city.yb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.city.yb.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;

/**
 * Base of every page. Each time its view is created, the layout from setLayoutResID() is
 * inflated into rootView, the @ViewInject fields are injected from it, and then setListener()
 * and doExtra() run.
 */
public abstract class BaseFragment extends Fragment {

	protected BaseActivity activity;

	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity is not a BaseActivity.
		activity = (BaseActivity) getActivity();
		rootView = inflater.inflate(setLayoutResID(), container, false);
		// Must run before setListener and doExtra, which use the injected fields; until then
		// fields such as BianMingFragment's webView are null.
		ViewUtils.inject(this, rootView);
		setListener();
		doExtra();
		return rootView;
	}

	protected abstract int setLayoutResID();

	protected abstract void setListener();

	/**
	 * Runs after setListener. Tabs built in code override it to add views to rootView; by default
	 * it does nothing.
	 */
	public void doExtra() {
	}
}
