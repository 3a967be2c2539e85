/*
 * Builds a tabbed pager of news categories from a server response, filtered and ordered by the
 * user's saved selection in the local database. setListener styles the strip, attaches an empty
 * FragContainerAdapter and calls initData, which requests the tabs when the network is up or else
 * shows the failed image, whose tap retries. On success getTabInfo parses categories with their
 * first-page news and hands them to createFragment, which builds one GridFragment per tab seeded
 * with that news and registers a tab-change receiver once. Selecting a page force-refreshes its
 * fragment.
 */
package com.obdatia.city.yb.fragment;

import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ChannelActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.receiver.TabChangedReceiver;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.vo.SubTab;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment extends BaseFragment {
	@ViewInject(R.id.im_selected_tab)
	private ImageView selectedTab;
	/** 获取列表网络请求 */
	private HttpUtils http;
	private TabChangedReceiver receiver = null;
	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip;
	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager infoPager;
	private FragContainerAdapter adapter;
	@ViewInject(R.id.failed)
	private ImageView failed;
	/**
	 * Static, so it holds the outcome of whichever instance loaded last and is shared by all of
	 * them.
	 */
	public static boolean isInitSuccess = true;

	public TabFragment() {
		super();
	}

	public static final TabFragment initTabFragment() {
		TabFragment frag = new TabFragment();
		return frag;
	}

	private void initData() {
		// Created here, before any getTabInfo call, since both the first load and the retry tap
		// send through it.
		http = new HttpUtils();
		if (AppUtils.checkNet(activity)) {
			activity.showDialog();
			getTabInfo();
		} else {
			failed.setVisibility(View.VISIBLE);
			infoPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
		}
		failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.checkNet(activity)) {
					// Retry from the failed image; the dialog is shown after the request is
					// queued, and the callbacks dismiss it.
					getTabInfo();
					activity.showDialog();
				} else
					activity.toast("网络不可用");
			}
		});

	}

	/**
	 * 获取栏目信息
	 */
	public void getTabInfo() {
		// Final so the channel click listener captures this same list, filled once the response is
		// parsed.
		final ArrayList<NewsSubTab> tabs = new ArrayList<NewsSubTab>();
		String url = Const.uri2url(Const.GET_PIC) + "&act=flash_news";
		http.send(HttpRequest.HttpMethod.GET, Utils.buildTabUrl(activity, url), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				activity.dismissDialog();
				isInitSuccess = false;
				failed.setVisibility(View.VISIBLE);
				infoPager.setVisibility(View.GONE);
				tabStrip.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				activity.dismissDialog();
				JSONObject obj;
				try {
					obj = new JSONObject(response.result);
					tabs.addAll(ServerData2ClientData.jsonArraySubTabNews(obj, activity));
					selectedTab.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the full server tab list and 4, the same value used as
							// columnNum in the database query and as the broadcast action suffix.
							activity.skip(ChannelActivity.class, tabs, 4);

						}
					});
					if (!Utils.isEmpty(tabs)) {
						createFragment(tabs);
					} else {
						onFailure(null, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(null, null);
				}
			}

		});
	}

	/**
	 * 动态添加tab和Fragment
	 */
	private void createFragment(final List<NewsSubTab> tabs) {
		// Guard for direct calls; getTabInfo only calls this with a non-empty list.
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");
			activity.dismissDialog();
			return;
		}
		failed.setVisibility(View.GONE);
		infoPager.setVisibility(View.VISIBLE);
		tabStrip.setVisibility(View.VISIBLE);
		final List<FragmentVo> listFrag = new ArrayList<FragmentVo>();
		DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), Const.DB_NAME);
		List<SubTab> localTabs = null;
		try {
			// Saved tabs of column 4 marked selected, in orderid order; a database error leaves
			// localTabs null and falls through to all server tabs.
			localTabs = dbUtil.findAll(Selector.from(SubTab.class)
					.where(WhereBuilder.b("columnNum", "=", 4).and("selected", "=", 1)
							.expr("order by orderid asc")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (!Utils.isEmpty(localTabs)) {
			// 按本地选中栏目的顺序取服务器返回的栏目
			for (int i = 0; i < localTabs.size(); i++) {
				SubTab localtab = localTabs.get(i);
				for (int j = 0; j < tabs.size(); j++) {
					SubTab newTab = tabs.get(j).getSubTab();
					if (localtab.getTitle().equals(newTab.getTitle())) {
						final FragmentVo vo = new FragmentVo();
						vo.setTitle(tabs.get(j).getSubTab().getTitle());
						final int catId = tabs.get(j).getSubTab().getCatid();
						final List<News> tabNews = tabs.get(j).getNewsList();
						// Anonymous subclass returns the news that came with this tab, so the page
						// shows it before any network load.
						GridFragment temp = new GridFragment() {
							@Override
							public List<News> getFirstPageData() {
								return tabNews;
							}
						};
						temp.setCatId(catId);
						vo.setFrag(temp);
						listFrag.add(vo);
						// Stops at the first server tab with this title, so duplicate server
						// titles add one page.
						break;
					}

				}
			}
		} else {
			// No saved selection: every server tab, in server order.
			for (int i = 0; i < tabs.size(); i++) {
				final FragmentVo vo = new FragmentVo();
				vo.setTitle(tabs.get(i).getSubTab().getTitle());
				final int catId = tabs.get(i).getSubTab().getCatid();
				final List<News> tabNews = tabs.get(i).getNewsList();
				GridFragment temp = new GridFragment() {

					@Override
					public List<News> getFirstPageData() {
						return tabNews;
					}
				};
				temp.setCatId(catId);
				vo.setFrag(temp);
				listFrag.add(vo);
			}
		}
		isInitSuccess = true;
		adapter.addFragment(listFrag);
		tabStrip.setViewPager(infoPager);
		// Registered only once; later calls keep this receiver with the fragment list from the
		// first call.
		if (receiver == null) {
			receiver = new TabChangedReceiver(activity, infoPager, tabStrip, this, listFrag);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Const.TAB_CHANGED_ACTION + "4");
			activity.registerReceiver(receiver, filter);
		}
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// The last page is refreshed after a 500 ms delay, any other page at once; each
				// selection calls forceRefresh on that page's fragment.
				if (position == adapter.getCount() - 1) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							((GridFragment) listFrag.get(position).getFrag()).forceRefresh();
						}
					}, 500);
				} else {
					((GridFragment) listFrag.get(position).getFrag()).forceRefresh();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void setListener() {
		// Order matters: the adapter must be attached before initData, whose success path adds
		// fragments to it.
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		adapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
		infoPager.setAdapter(adapter);
		initData();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_info;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when createFragment got far enough to register the receiver.
		if (activity != null && receiver != null)
			activity.unregisterReceiver(receiver);

	}
}
