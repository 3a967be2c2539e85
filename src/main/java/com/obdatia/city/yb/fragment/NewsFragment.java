/*
 * Shows the home news screen: it fetches the tab list from the server, turns each tab into a child
 * page in a ViewPager with a tab strip, and shows a retry image when the network or the response
 * fails. setListener builds the empty adapter and calls initData, which sends the request through
 * getTabInfo; a good response reaches createFragment. createFragment matches server tabs against
 * the locally selected tabs in SQLite and picks a headline, list or grid page for each. It then
 * registers a TabChangedReceiver once, and can add a WebView or a report button to a page through
 * doExtra.
 */
package com.obdatia.city.yb.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BrokeActivity;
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

/**
 * 该类是 首页Fragment
 */
public class NewsFragment extends BaseFragment {

	/**
	 * Static, so every instance shares one value: false after a failed fetch, true after a
	 * successful build or a new instance from initNewsFrag.
	 */
	public static boolean isInitSuccess = true;

	/**
	 * Holds one page per built tab; it is hidden whenever the retry image is shown.
	 */
	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager; //滑动控件

	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip; //选项卡控件

	//Adapter
	private FragContainerAdapter mAdapter;

	/**
	 * Opens channel management. It is clickable only while a fetched tab list is available.
	 */
	@ViewInject(R.id.im_selected_tab)
	private ImageView selectedTab;

	//网络框架
	private HttpUtils http;
	@ViewInject(R.id.failed)
	private ImageView failed;

	/**
	 * Created and registered at most once per fragment in createFragment, and unregistered in
	 * onDestroy.
	 */
	private TabChangedReceiver receiver = null;

	public static final NewsFragment initNewsFrag() {
		// a new main screen's fragment loads its tabs itself; an earlier screen's failure is not its own
		isInitSuccess = true;
		NewsFragment frag = new NewsFragment();
		return frag;
	}

	//初始化数据
	private void initData() {
		// A cache size of zero keeps xUtils from answering a repeated GET from its cache, so each
		// retry asks the server again.
		http = new HttpUtils();
		http.configHttpCacheSize(0);
		// Offline start: pages and tab strip are hidden and only the retry image stays, so channel
		// management is disabled until a fetch succeeds.
		if (AppUtils.checkNet(activity)) {
			getTabInfo();
			activity.showDialog(); //显示加载框
		} else {
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
			selectedTab.setClickable(false);
		}

		// Set in both branches, so tapping the retry image repeats the online check and the fetch
		// after any failure.
		failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 网络检测
				if (AppUtils.checkNet(activity)) {
					getTabInfo();
					activity.showDialog();//显示加载框
				} else {
					activity.toast("网络不可用");
				}
			}
		});

	}

	//获取最新的选项卡信息
	public void getTabInfo() {
		//发送访问请求
		http.send(HttpRequest.HttpMethod.GET, Utils.buildTabUrl(activity, Const.uri2url(Const.TAB_ALL_DATASOURCE) + "&act=flash_news"), new RequestCallBack<String>() {
			//加载失败
			@Override
			public void onFailure(HttpException error, String message) {
				// Also called directly with nulls from onSuccess for bad JSON or an empty tab
				// list; it never reads its arguments, so the nulls are harmless.
				activity.dismissDialog();//取消加载框
				selectedTab.setClickable(false); //关闭添加频道
				isInitSuccess = false;
				failed.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);//隐藏视图控件
				tabStrip.setVisibility(View.GONE);//隐藏选项卡条块
			}

			//加载成功
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Enabled before parsing. If parsing fails, onFailure turns it off again.
				selectedTab.setClickable(true); //开启添加频道
				try {
					//转化服务器数据并解析
					final JSONObject obj = new JSONObject(arg0.result);
					// The listener below keeps this exact list, so channel management always opens
					// with the most recently fetched tabs.
					final ArrayList<NewsSubTab> tabs = ServerData2ClientData.jsonArraySubTabNews(obj, activity);

					//为跳转频道管理绑定事件
					selectedTab.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//跳转到频道管理页面
							activity.skip(ChannelActivity.class, tabs, 1);

						}
					});

					//创建选项卡
					if (!Utils.isEmpty(tabs))
						createFragment(tabs);
					else
						onFailure(null, null);
				} catch (JSONException e) {
					// A body that is not valid JSON is treated like a network failure, so the
					// retry image appears.
					e.printStackTrace();
					onFailure(null, null);
				}
			}
		});
	}

	//创建选项卡
	private void createFragment(List<NewsSubTab> tabs) {
		// Repeats the caller's emptiness check; here it only dismisses the dialog and leaves the
		// current visibility unchanged.
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");
			activity.dismissDialog();
			return;
		}
		failed.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
		tabStrip.setVisibility(View.VISIBLE);

		//定义Fragment的容器
		final List<FragmentVo> listFrag = new ArrayList<FragmentVo>();

		// 本地已选的选项卡
		List<SubTab> localTabs = null;
		//查找数据库创建本地数据库工具
		DbUtils dbUtil;
		try {
			// A database error is only printed; localTabs stays null and the else branch shows
			// every server tab instead.
			dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), Const.DB_NAME);
			//根据selected和columnNum的数值并按照orderid的正序获取本地数据库中的数据
			localTabs = dbUtil.findAll(
					Selector.from(SubTab.class)
							.where(WhereBuilder
									.b("columnNum", "=", 1)
									.and("selected", "=", 1)
									.expr("order by orderid asc"))
			);
		} catch (DbException e) {
			e.printStackTrace();
		}

		//如果本地有已选的选项卡
		if (!Utils.isEmpty(localTabs)) {
			// The outer loop fixes page order by local orderid. The inner loop finds the server
			// tab with the same title, and the break stops at the first match. Local tabs with no
			// matching server title get no page.
			for (int i = 0; i < localTabs.size(); i++) {
				SubTab localtab = localTabs.get(i);
				for (int j = 0; j < tabs.size(); j++) {
					SubTab newTab = tabs.get(j).getSubTab();
					//本地数据与新访问服务器返回的参数进行对比，修改标签
					if (localtab.getTitle().equals(newTab.getTitle())) {
						// 创建头
						if (!Utils.isEmpty(tabs.get(j).getHdList())) {
							// A tab with a headline list becomes a HeadlineFragment and goes to
							// the front of the list. With headline tabs A then B processed, the
							// order becomes [B, A, ...].
							FragmentVo vo = new FragmentVo();
							vo.setTitle(tabs.get(j).getSubTab().getTitle());
							final int catId = tabs.get(j).getSubTab().getCatid();
							final NewsSubTab tab = tabs.get(j);
							//设置对应的Fragment
							vo.setFrag(new HeadlineFragment() {

								@Override
								public int catId() {
									return catId;
								}

								@Override
								public NewsSubTab tab() {
									return tab;
								}

							});
							listFrag.add(0, vo);
						} else {
							// 创建正常Tab
							final SubTab tab = tabs.get(j).getSubTab();
							// modelid 3 selects a GridFragment; any other value gives a
							// SimpleFragment.
							if (newTab.getModelid() != 3) {
								final FragmentVo vo = new FragmentVo();
								vo.setTitle(tab.getTitle());
								final int catId = tab.getCatid();
								final List<News> tabNews = tabs.get(j).getNewsList();
								vo.setFrag(new SimpleFragment() {
									@Override
									public int catId() {
										return catId;
									}

									@Override
									public List<News> getFirstPageData() {
										return tabNews;
									}

									@Override
									public void doExtra() {
										// Two independent checks: a tab titled "爆料" gets the
										// floating report button and tab type 4, and a type 2 tab
										// loads its URL in a WebView. One tab can get both.
										if ("爆料".equals(vo.getTitle())) {
											createBrokeView(this);
											this.setTabType(4);
										}
										if (tab.getType() == 2) {
											loadWap(this, tab.getUrl());
										}
									}
								});
								listFrag.add(vo);
							} else {
								//创建正常Tab中的模块Tab
								final FragmentVo vo = new FragmentVo();
								vo.setTitle(tabs.get(j).getSubTab().getTitle());
								final int catId = tabs.get(j).getSubTab().getCatid();
								final List<News> tabNews = tabs.get(j).getNewsList();

								// The grid page receives its category through setCatId instead of
								// overriding catId().
								final GridFragment temp = new GridFragment() {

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

						break;
					}
				}
			}
		} else {
			// 如果Native没有添加TAB,那么就将从服务器请求的tab全部推给用户
			for (int i = 0; i < tabs.size(); i++) {
				// With no local selection, every server tab is shown in server order, except that
				// headline tabs are moved to the front as above.
				if (Utils.isEmpty(tabs.get(i).getHdList())) {
					final SubTab tab = tabs.get(i).getSubTab();
					if (tab.getModelid() != 3) {
						final FragmentVo vo = new FragmentVo();
						vo.setTitle(tabs.get(i).getSubTab().getTitle());
						final int catId = tabs.get(i).getSubTab().getCatid();
						final List<News> tabNews = tabs.get(i).getNewsList();
						vo.setFrag(new SimpleFragment() {

							@Override
							public int catId() {
								return catId;
							}

							@Override
							public List<News> getFirstPageData() {
								return tabNews;
							}

							@Override
							public void doExtra() {
								if ("爆料".equals(vo.getTitle())) {
									createBrokeView(this);
									this.setTabType(4);
								}
								if (tab.getType() == 2) {
									loadWap(this, tab.getUrl());
								}
							}
						});
						listFrag.add(vo);

					} else {
						final FragmentVo vo = new FragmentVo();
						vo.setTitle(tabs.get(i).getSubTab().getTitle());
						final int catId = tabs.get(i).getSubTab().getCatid();
						final List<News> tabNews = tabs.get(i).getNewsList();

						final GridFragment temp = new GridFragment() {
							@Override
							public List<News> getFirstPageData() {
								return tabNews;
							}

						};
						temp.setCatId(catId);
						vo.setFrag(temp);
						listFrag.add(vo);
					}
				} else {
					FragmentVo vo = new FragmentVo();
					vo.setTitle(tabs.get(i).getSubTab().getTitle());
					final int catId = tabs.get(i).getSubTab().getCatid();
					final NewsSubTab tab = tabs.get(i);
					vo.setFrag(new HeadlineFragment() {

						@Override
						public int catId() {
							return catId;
						}

						@Override
						public NewsSubTab tab() {
							return tab;
						}
					});
					listFrag.add(0, vo);
				}
			}
		}

		//向Adapter添加Fragment
		mAdapter.addFragment(listFrag);
		//设置tabStrip
		tabStrip.setViewPager(mViewPager);

		isInitSuccess = true;
		// Registered only on the first build, so the receiver keeps the listFrag of that build.
		if (receiver == null) {
			receiver = new TabChangedReceiver(activity, mViewPager, tabStrip, this, listFrag);
			IntentFilter filter = new IntentFilter();
			// The "1" suffix matches the value passed to ChannelActivity through skip.
			filter.addAction(Const.TAB_CHANGED_ACTION + "1");
			activity.registerReceiver(receiver, filter);
		}
		// Set on the tab strip, which takes the page listener. Selecting a headline or list page
		// forces it to refresh; grid pages are left as they are.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				try {
					BaseFragment frg = listFrag.get(position).getFrag();
					if (frg instanceof HeadlineFragment) {
						((HeadlineFragment) frg).forceRefresh();
					} else if (frg instanceof SimpleFragment) {
						((SimpleFragment) frg).forceRefresh();
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		//加载完毕，取消加载框
		activity.dismissDialog();
	}

	/**
	 * 加载H5页面
	 * @param frg
	 * @param url
	 */
	private void loadWap(BaseFragment frg, String url) {
		// Expects frg.rootView to be a RelativeLayout with at least one child. That first child is
		// hidden and the WebView is inserted at index 1, aligned to the top, before the URL loads.
		WebView v = (WebView) activity.makeView(R.layout.wap_webview);
		initWebView(v);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		((RelativeLayout) frg.rootView).getChildAt(0).setVisibility(View.GONE);
		((RelativeLayout) frg.rootView).addView(v, 1, lp1);
		v.loadUrl(url);
	}

	//设置布局
	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_info;
	}

	//设置监听器
	@Override
	protected void setListener() {
		//设置选项卡条带的背景颜色
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		//设置选项卡文字的颜色
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		//创建Adapter
		mAdapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
		//设置Adapter
		mViewPager.setAdapter(mAdapter);
		//初始化网络
		initData();
	}

	/**
	 * Adds a floating report button to the page; tapping it opens BrokeActivity.
	 */
	private void createBrokeView(BaseFragment frg) {
		View view = activity.makeView(R.layout.broke_btn);
		RelativeLayout btnBaoliao = (RelativeLayout) view.findViewById(R.id.btn_baoliao);
		((TextView) btnBaoliao.findViewById(R.id.broke_title)).setText("我要爆料");
		btnBaoliao.setOnClickListener(new View.OnClickListener() {//添加悬浮按钮，并添加点击事件监听

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BrokeActivity.class);
				startActivity(intent);

			}
		});

		// The button is inserted at index 1 so it sits above the first child, pinned bottom-centre.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		((RelativeLayout) frg.rootView).addView(view, 1, lp1);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView) {//初始化H5
		// JavaScript and JS-opened windows are enabled so the H5 pages loaded by loadWap can run
		// their scripts.
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBuiltInZoomControls(true);//设置WebView是否可以使用其内置的变焦机制
		mWebSettings.setUseWideViewPort(true);//是否把网页的尺寸巨鼎到适应手机屏幕尺寸，并允许用户进一步进一步缩放显示。
		mWebSettings.setJavaScriptEnabled(true);//设置WebView支持javaScript
		mWebSettings.setSupportMultipleWindows(true);//设置WebVIew支持多窗口
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置Webview支持通过JS打开新窗口
		mWebSettings.setSupportZoom(true);//设置支持缩放
		mWebSettings.setLoadsImagesAutomatically(true);//设置Webview自动加载所有图片的资源
		mWebSettings.setLightTouchEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Asset, content and file URLs return false so the WebView loads them itself.
				if (URLUtil.isAssetUrl(url) || URLUtil.isContentUrl(url) || URLUtil.isFileUrl(url)) {
					return false;
				}
				// Dial, mail and map links are passed to a system chooser, and true stops the
				// WebView from loading them. Only geo links beginning exactly with "geo:0,0?q="
				// are caught.
				if (url.startsWith("tel:")) {
					final Intent dialer = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(url)), "Choose Dialer");
					startActivity(dialer);
				} else if (url.startsWith("mailto:")) {
					final Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), "Send Message");
					startActivity(mailer);
				} else if (url.startsWith("geo:0,0?q=")) {
					final Intent geoviewer = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose Viewer");
					startActivity(geoviewer);
				} else {
					// Any other URL goes to the default WebViewClient, which lets the WebView load
					// it in place.
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 页面加载完成后获取焦点
				if (newProgress == 100 && webView != null) {
					webView.requestFocus();
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.app_name);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.app_name);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if createFragment registered it; the null check stops
		// a failed or offline start from unregistering a receiver that was never registered.
		if (activity != null && receiver != null)
			activity.unregisterReceiver(receiver);
	}

}
