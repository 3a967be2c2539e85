/*
 * getItem, getCount and getPageTitle all read the same FragmentVo list by index, so each page's
 * fragment and its tab title stay in step. addFragment appends to the list and tells the pager to
 * refresh its pages and tabs.
 */
package com.obdatia.city.yb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdatia.city.yb.vo.FragmentVo;

import java.util.List;

/**
 * Pager of tab pages: page i is the fragment of the list's item i, and its title the tab's text
 * in the tab strip. The list is kept by reference. A page's fragment is removed when it leaves
 * the pager and added again from the list, so a new adapter on the same pager shows its own
 * fragments, not ones left by the old adapter.
 */
public class FragContainerAdapter extends FragmentStatePagerAdapter {

	protected List<FragmentVo> list;

	public FragContainerAdapter(FragmentManager fm, List<FragmentVo> list) {
		super(fm);
		this.list = list;
	}

	public void addFragment(List<FragmentVo> frags) {
		list.addAll(frags);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the fragment already stored in the FragmentVo. Each call for the same page gives
		// back that same instance rather than a new one.
		return list.get(position).getFrag();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).getTitle();
	}
}
