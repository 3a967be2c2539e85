/*
 * Pages through prebuilt views in a ViewPager, where the view at each index belongs to the News
 * item at that index. A tap on a page opens a screen chosen by that item's is_pics value. Both
 * lists are shared with the caller by reference, and addDatas and removeAll change them together
 * and then refresh the pager.
 */
package com.obdatia.city.yb.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.city.yb.activity.ADVActivity;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.SpecialNewsActivity;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;

import java.util.List;

public class AdvAdapter extends PagerAdapter {

	/**
	 * datas.get(i) is the page for news.get(i); the two lists must keep the same length and order.
	 */
	private List<View> datas;
	private BaseActivity act;
	private List<News> news;

	public AdvAdapter(BaseActivity act, List<View> datas, List<News> news) {
		super();
		this.datas = datas;
		this.act = act;
		this.news = news;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The view itself is the page key, which is why isViewFromObject compares identity.
		container.addView(datas.get(position), 0);
		datas.get(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String tempType = news.get(position).getIs_pics();
				// "0" and "2" open the same detail screen with the same extras, and "2" adds
				// is_iamges=true. "1" goes through Utils.queryGridDetail, "3" opens the special
				// screen, "4" opens the ad screen, and "5" only shows a toast. Any other value
				// does nothing.
				if("0".equals(tempType)){
					Intent intent = new Intent(act, NewsDetailActivity.class);
					intent.putExtra("newsid", news.get(position).getId());
					intent.putExtra("catid", news.get(position).getCatid());
					intent.putExtra("is_baoliao", false);
					act.startActivity(intent);
				}else if("1".equals(tempType)){
					Utils.queryGridDetail(act,news.get(position).getId(),news.get(position).getCatid());
				}else if("2".equals(tempType)){
					Intent intent = new Intent(act, NewsDetailActivity.class);
					intent.putExtra("newsid", news.get(position).getId());
					intent.putExtra("catid", news.get(position).getCatid());
					intent.putExtra("is_baoliao", false);
					intent.putExtra("is_iamges", true);
					act.startActivity(intent);
				}else if("3".equals(tempType)){
					// Concatenating with "" passes the id as a String.
					act.skip(SpecialNewsActivity.class,news.get(position).getId()+"",news.get(position).getTitle());
				}else if("4".equals(tempType)){
					/**
					 * url, adv_id, catid
					 */
					act.skip(ADVActivity.class,news.get(position).getUrl(), news.get(position).getId()+"",news.get(position).getCatid()+"");
				}else if("5".equals(tempType)){
					act.toast("点击了帖子");
				}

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
	 * This empties the caller's lists as well, since they are the same objects.
	 */
	public void removeAll() {
		news.clear();
		datas.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * views and list must match in size and order; otherwise a tap could read a News item at the
	 * wrong index.
	 */
	public void addDatas(List<View> views, List<News> list) {
		this.news.addAll(list);
		this.datas.addAll(views);

		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<News> getDatas(){
		return news;
	}

}
