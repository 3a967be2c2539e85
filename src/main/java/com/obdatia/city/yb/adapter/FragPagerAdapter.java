/*
 * A tab pager whose pages can be appended after it is built. addFragment adds to the inherited
 * list, then notifyDataSetChanged makes the pager re-read its page count.
 */
package com.obdatia.city.yb.adapter;

import android.support.v4.app.FragmentManager;

import com.obdatia.city.yb.vo.FragmentVo;

import java.util.List;

/**
 * The tab pager the tab-change receivers rebuild, adding its pages one at a time to the list they
 * pass in.
 */
public class FragPagerAdapter extends FragContainerAdapter {

	public FragPagerAdapter(FragmentManager fm, List<FragmentVo> list) {
		super(fm, list);
	}

	public void addFragment(FragmentVo vo) {
		list.add(vo);
		notifyDataSetChanged();
	}
}
