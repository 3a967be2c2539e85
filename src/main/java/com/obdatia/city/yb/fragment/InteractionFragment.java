/*
 * Builds the forum tab bar: it fetches the forum list from the server, merges it with the tab
 * choices stored in the local database, and puts one InteractionDetailFragment per selected tab
 * into the ViewPager. Only the first tab gets the ads carousel. When there is no network or the
 * request fails, a retry image is shown instead. The fragment also registers a broadcast receiver
 * for tab changes and adds a floating post button that requires loaded tabs and a login.
 */
package com.obdatia.city.yb.fragment;

import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.JsonParseException;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.InteractionChannelActivity;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.PostTopicActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.receiver.InterTabChangedReceiver;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.interaction.ColumnVo;
import com.obdatia.city.yb.vo.interaction.RootVo;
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

public class InteractionFragment extends BaseFragment {
	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip;
	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.im_selected_tab)
	private ImageView selectedTab;
	@ViewInject(R.id.failed)
	private ImageView failed;

	private FragContainerAdapter mAdapter;
	private HttpUtils http;
	/**
	 * The broadcast action this fragment's receiver listens for: the shared tab-changed action
	 * with "5" appended.
	 */
	private static final String INTER_ACTION_COM = Const.TAB_CHANGED_ACTION + "5";
	/**
	 * Static, so its value is shared across instances; it is set false on a failed or unparsable
	 * tab request and true once the tabs are built.
	 */
	public static boolean isInitSuccess = true;
	private InterTabChangedReceiver receiver = null;
	/**
	 * Gates the post button; it is true only while the last tab request has produced a forum
	 * answer.
	 */
	private boolean tabsLoaded = false;
	
	public static final InteractionFragment initInteractionFrag() {
		InteractionFragment frag = new InteractionFragment();
		return frag;
	}
	
	private void initData() {
		http = new HttpUtils();
		http.configHttpCacheSize(0);
		// With no network the tab request is skipped and only the retry image is shown, with the
		// channel button disabled.
		if(AppUtils.checkNet(activity)){
			activity.showDialog();
			getTabInfo();
		}else{
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			selectedTab.setClickable(false);
		}
		
		failed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying repeats the network check and shows the progress dialog again.
				if(AppUtils.checkNet(activity)){
					getTabInfo();
					activity.showDialog();
				}else{
					activity.toast("网络不可用");
				}
			}
		});
	}

	public void getTabInfo() {
		String url = "http://bbs.cityforum.example/api/mobile/index.php?mobile=no&version=1&module=hotforum";
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						activity.dismissDialog();
						selectedTab.setClickable(false);
						isInitSuccess = false;
						failed.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.GONE);
						tabStrip.setVisibility(View.GONE);
						tabsLoaded = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						selectedTab.setClickable(true);
						tabsLoaded = true;
						RootVo root = null;
						try {
							root = GsonTools.getVo(arg0.result, RootVo.class);
						} catch (JsonParseException e) {
						}
						// An answer that is no forum answer is shown as a failed request.
						if (root == null || root.getVariables() == null) {
							onFailure(null, null);
							return;
						}
						// The data is cast to ArrayList, so a list of another List type would
						// throw ClassCastException here.
						ArrayList<ColumnVo> tabs = (ArrayList<ColumnVo>) root
								.getVariables().getData();
						selectedTab.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								activity.skip(InteractionChannelActivity.class);
							}
						});
						createFragment(tabs);
					}

				});
	}

	private void createFragment(List<ColumnVo> tabs) {
		// An empty forum list leaves the pager empty, and the retry image keeps its current
		// visibility.
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");
			activity.dismissDialog();
		}else{
			failed.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			final List<FragmentVo> listFrag = new ArrayList<FragmentVo>();
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), Const.DB_NAME);
			try {
				dbUtil.createTableIfNotExist(ColumnVo.class);
				List<ColumnVo> localTabs = dbUtil.findAll(ColumnVo.class);
				// On first use (no stored tabs) the first four server tabs are selected with
				// orderid 0 to 3, and the rest are stored unselected with orderid 0. With 6 tabs,
				// tabs 0 to 3 are shown and tabs 4 and 5 are saved for later selection.
				if (Utils.isEmpty(localTabs)) {
					for (int i = 0; i < tabs.size(); i++) {
						ColumnVo vo = tabs.get(i);
						if (i < 4) {
							FragmentVo fragVo = new FragmentVo();
							fragVo.setFrag(InteractionDetailFragment.initFrag(vo.getFid(),
									i == 0));
							fragVo.setTitle(vo.getName());
							listFrag.add(fragVo);
							vo.setOrderid(i);
							vo.setSelected(1);
							dbUtil.save(vo);
						} else {
							vo.setOrderid(0);
							vo.setSelected(0);
							dbUtil.save(vo);
						}
					}
	
				} else {
					// A stored tab whose fid no longer appears on the server is deleted. A tab
					// that still exists copies its stored row id, selected flag and order onto the
					// server copy, so saveOrUpdate overwrites that row and the user's choice
					// survives.
					for (int i = localTabs.size() - 1; i >= 0; i--) {
						ColumnVo localVo = localTabs.get(i);
						boolean exist = false;
						for (int j = 0; j < tabs.size(); j++) {
							ColumnVo vo = tabs.get(j);
							if (localVo.getFid().equals(vo.getFid())) {
								vo.setId(localVo.getId());
								vo.setSelected(localVo.getSelected());
								vo.setOrderid(localVo.getOrderid());
								exist = true;
							}
						}
						if (!exist) {
							dbUtil.delete(ColumnVo.class,
									WhereBuilder.b("fid", "=", localVo.getFid()));
						}
					}
	
					for (int i = 0; i < tabs.size(); i++) {
						dbUtil.saveOrUpdate(tabs.get(i));
					}
	
					// On later runs the pager shows only the stored tabs marked selected, sorted
					// by their saved order, so the layout comes from the database rather than the
					// server order.
					List<ColumnVo> list = dbUtil.findAll(Selector.from(ColumnVo.class)
							.where(WhereBuilder.b("selected", "=", 1)
									.expr("order by orderid asc")));
					for (int i = 0; i < list.size(); i++) {
						FragmentVo fragVo = new FragmentVo();
						
						fragVo.setFrag(InteractionDetailFragment.initFrag(list.get(i).getFid(),
								i == 0));
						fragVo.setTitle(list.get(i).getName());
						listFrag.add(fragVo);
					}
				}
			} catch (DbException e) {
				// On a database error, the fragments built before the error are still added to the
				// pager.
				e.printStackTrace();
			}
			mAdapter.addFragment(listFrag);
			// The strip is attached after the adapter has its pages, so it reads the final tab
			// count and titles.
			tabStrip.setViewPager(mViewPager);
			isInitSuccess = true;
			activity.dismissDialog();
			// The receiver is registered only once per fragment and is unregistered in onDestroy.
			if (receiver == null) {
				receiver = new InterTabChangedReceiver(activity, mViewPager,
						tabStrip, this, listFrag);
				IntentFilter filter = new IntentFilter();
				filter.addAction(INTER_ACTION_COM);
				activity.registerReceiver(receiver, filter);
			}
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Selecting a page refreshes that tab's list; forceRefresh does nothing while
					// a refresh is already running.
					BaseFragment frg = listFrag.get(position).getFrag();
					if (frg instanceof InteractionDetailFragment) {
						((InteractionDetailFragment) frg).forceRefresh();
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
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_inter;
	}

	@Override
	protected void setListener() {
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		tabStrip.setTextColor(getResources()
				.getColor(R.color.tab_text_color));
		mAdapter = new FragContainerAdapter(getChildFragmentManager(),
				new ArrayList<FragmentVo>());
		mViewPager.setAdapter(mAdapter);
		// The adapter must be set before initData, because createFragment adds pages to mAdapter
		// when the request returns.
		initData();
		createBrokeView(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity != null && receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * 创建发帖按钮
	 */
	private void createBrokeView(final BaseFragment frg) {
		// The button is centred at the bottom of the fragment's root view, which must be a
		// RelativeLayout for the cast to succeed.
		View view = activity.makeView(R.layout.broke_btn);
		RelativeLayout btnBaoliao = (RelativeLayout) view
				.findViewById(R.id.btn_baoliao);
		((TextView)btnBaoliao.findViewById(R.id.broke_title)).setText("我要发帖");
		btnBaoliao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tabsLoaded){
				postTopic();
				}else{
					activity.toast("获取栏目失败,不能发帖");
				}
			}
		});
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		((RelativeLayout)frg.rootView).addView(view, lp1);
	}
	
	private void postTopic() {
		// Without a login the user gets a message and is sent to the login screen instead of the
		// post screen.
		if(Utils.isLogin(activity)){
			activity.skip(PostTopicActivity.class);}
			else{
				activity.toast("请先登录,再发帖");
				activity.skip(LoginActivity.class);
			}
	}
}
