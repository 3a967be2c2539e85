/*
 * Shows one fixed tab, built locally from a hard-coded label and URL, as a BianMingFragment page
 * in a pager. setListener creates the empty adapter and calls initData. When the network check
 * passes, initData calls getTabInfo and then createFragment; otherwise it shows the failure image,
 * which retries the same path when tapped.
 */
package com.obdatia.city.yb.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.MenuVo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment {

	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip;
	private FragContainerAdapter mAdapter;
	private HttpUtils http;
	/**
	 * Static and shared by every instance; in this class it is only ever set to true.
	 */
	public static boolean isInitSuccess = true;

	@ViewInject(R.id.failed)
	private ImageView failed;

	public static final MenuFragment initMenuFrag() {
		MenuFragment frag = new MenuFragment();
		return frag;
	}

	private void initData() {
		http = new HttpUtils();
		http.configHttpCacheSize(0);
		if (AppUtils.checkNet(activity)) {
			getTabInfo();
		} else {
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
		}
		failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AppUtils.checkNet(activity)) {
					getTabInfo();
				} else {
					activity.toast("网络不可用");
				}

			}
		});
	}

	public void getTabInfo() {
		// No request is made: the list always holds exactly one entry, so the empty check below
		// always passes.
		List<MenuVo> tabs = new ArrayList<MenuVo>();
		MenuVo menuVo = new MenuVo();
		menuVo.setLanguage("智慧城市");
		menuVo.setUrl("http://m.citynews.example/query/");
		tabs.add(menuVo);
		if (!Utils.isEmpty(tabs)) {
			createFragment(tabs);
		}

	}

	private void createFragment(List<MenuVo> tabs) {
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");
			activity.dismissDialog();

		} else {
			failed.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			// The tab strip stays hidden even when the page loads, though it is still attached to
			// the pager below.
			tabStrip.setVisibility(View.GONE);
			final List<FragmentVo> listFrag = new ArrayList<FragmentVo>();
			for (int i = 0; i < tabs.size(); i++) {
				// Each entry becomes one BianMingFragment built with that entry's URL, titled with
				// the entry's label.
				BianMingFragment frag = BianMingFragment.initFragment(tabs.get(i).getUrl());
				FragmentVo vo = new FragmentVo();
				vo.setFrag(frag);
				vo.setTitle(tabs.get(i).getLanguage());
				listFrag.add(vo);
			}
			mAdapter.addFragment(listFrag);
			tabStrip.setViewPager(mViewPager);
			isInitSuccess = true;
			activity.dismissDialog();
		}

	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_menu;
	}

	@Override
	protected void setListener() {
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		// The adapter must exist before initData runs, because createFragment adds the page to it.
		mAdapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
		mViewPager.setAdapter(mAdapter);
		initData();
	}

}
