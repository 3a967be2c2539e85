/*
 * Shows a one-page pager holding a BianMingFragment for a fixed address, built locally rather than
 * fetched. setListener styles the tab strip, attaches an empty FragContainerAdapter and calls
 * initData, which builds the page when the network is available and otherwise shows the failed
 * image, whose tap retries. createFragment hides the strip while still binding it to the pager,
 * and records success in the static isInitSuccess flag shared by all instances.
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

public class ZwFragment extends BaseFragment {
	@ViewInject(R.id.fragment_info_tab)
    private PagerSlidingTabStrip tabStrip;
	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager;
	private FragContainerAdapter mAdapter;
	/**
	 * 获取列表网络请求
	 */
	private HttpUtils http;
	@ViewInject(R.id.failed)
	private ImageView failed;
	/**
	 * Static, so shared by every instance and set by whichever built its page last.
	 */
	public static boolean isInitSuccess = true;
	public ZwFragment() {
		super();
	}

	public static final ZwFragment initZwFrag() {
		ZwFragment frag = new ZwFragment();
		return frag;
	}

	private void initData() {
		http = new HttpUtils();
		http.configHttpCacheSize(0);
		// A network check gates the page even though the tab list itself is built locally below.
		if (AppUtils.checkNet(activity)) {//有网络可用
			getTabInfo();
		} else {
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
		}
		failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.checkNet(activity))
					getTabInfo();
				else
					activity.toast("网络不可用");
			}
		});
	}

	/**
	 * 获取栏目信息
	 */
	public void getTabInfo() {
		// Builds a single MenuVo with a fixed title and address, so the emptiness check below
		// always passes.
		final List<MenuVo> tabs=new ArrayList<MenuVo>();
		MenuVo menuVo=new MenuVo();
		menuVo.setLanguage("掌上政务");
		menuVo.setUrl("http://m.portal.example/zszw/");
		tabs.add(menuVo);
		if (!Utils.isEmpty(tabs)) {
			createFragment(tabs);
		}
	}

	/**
	 * 动态添加tab和Fragment
	 */
	private void createFragment(List<MenuVo> tabs) {
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");
			activity.dismissDialog();
			return;
		}
		failed.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
    	// With one page the strip stays hidden, yet it is still bound to the pager below.
    	tabStrip.setVisibility(View.GONE);
    	List<FragmentVo> listFrag=new ArrayList<FragmentVo>();
    	for (int i=0;i<tabs.size();i++) {
    		// One page per MenuVo: the fragment loads the item's URL and the tab title comes from
    		// getLanguage.
    		BianMingFragment frag=BianMingFragment.initFragment(tabs.get(i).getUrl());
			FragmentVo vo=new FragmentVo();
			vo.setFrag(frag);
			vo.setTitle(tabs.get(i).getLanguage());
			listFrag.add(vo);
		}
		mAdapter.addFragment(listFrag);
		tabStrip.setViewPager(mViewPager);
		isInitSuccess = true;
		activity.dismissDialog();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_menu;
	}

	@Override
	protected void setListener() {
    	tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
        tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
        // Created before initData, because createFragment adds its pages to this adapter.
        mAdapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
        mViewPager.setAdapter(mAdapter);
        initData();
	}
}
