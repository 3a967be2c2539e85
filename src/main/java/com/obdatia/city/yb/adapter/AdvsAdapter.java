/*
 * Pages through prebuilt views in a ViewPager, paired by index with Advs items. A tap builds a
 * ForumItemVo from that item and opens the interaction detail screen. The lists are shared by
 * reference with the caller and are kept aligned by addDatas and removeAll.
 */
package com.obdatia.city.yb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.InteractionDetailActivityTest;
import com.obdatia.city.yb.vo.interaction.Advs;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;

import java.util.List;

public class AdvsAdapter extends PagerAdapter {

	private List<View> datas;
	private BaseActivity act;
	private List<Advs> advs;

	public AdvsAdapter(BaseActivity act, List<View> datas, List<Advs> advs) {
		super();
		this.datas = datas;
		this.act = act;
		this.advs = advs;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(datas.get(position), 0);
		datas.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only tid and subject are set; every other field keeps its default.
				ForumItemVo vo = new ForumItemVo();
				vo.setTid(advs.get(position).getId());
				vo.setSubject(advs.get(position).getTitle());
				act.skip(InteractionDetailActivityTest.class, vo);
			}
		});
		return datas.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * This clears the caller's lists too, since they are the same objects.
	 */
	public void removeAll() {
		advs.clear();
		datas.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * views and list must be appended in matching order to keep the index pairing.
	 */
	public void addDatas(List<View> views, List<Advs> list) {
		this.advs.addAll(list);
		this.datas.addAll(views);
		this.notifyDataSetChanged();
	}

	public List<Advs> getDatas() {
		return advs;
	}

}
