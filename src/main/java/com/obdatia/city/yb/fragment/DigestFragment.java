/*
 * Builds the tabbed digest screen: after setup it fetches the digest tab list, turns each tab into
 * a child page and shows the pages in a ViewPager driven by a PagerSlidingTabStrip. A failure
 * image replaces the pager when there is no network, the request fails, or the reply is empty or
 * malformed, and tapping it retries. Tab order comes from tabs saved in the local database for
 * column 3 when any exist, otherwise from the server. A receiver for that column's tab-changed
 * broadcast is registered once and removed in onDestroy.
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

public class DigestFragment extends BaseFragment {

	/**
	 * Created anew by each initData call, and getTabInfo needs it, so initData must run before any
	 * retry through the failure image.
	 */
	private HttpUtils http;
	@ViewInject(R.id.im_selected_tab)
	private ImageView selectedTab;
	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip;
	@ViewInject(R.id.failed)
	private ImageView failed;
	private FragContainerAdapter mAdapter;
	
	/**
	 * Static, so every instance shares it: cleared when loading fails, including empty or
	 * unparsable replies, and set once pages are built.
	 */
	public static boolean isInitSuccess = true;
	
	/**
	 * Stays null until the first successful build; the null check in createFragment keeps it
	 * registered at most once.
	 */
	private TabChangedReceiver receiver = null;
	
	public static final DigestFragment initDigestFragment() {
		DigestFragment frag = new DigestFragment();
		return frag;
	}
	
	/**
	 * With a network, shows the progress dialog and starts the request; without one, goes straight
	 * to the failure image. Either way the failure image gets a retry listener, which rechecks the
	 * network and only toasts when there still is none.
	 */
	private void initData(){
		http = new HttpUtils();
		if(AppUtils.checkNet(activity)){
			activity.showDialog();
			getTabInfo();
		}else{
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
		}
		
		failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppUtils.checkNet(activity)){
					getTabInfo();
					activity.showDialog();
				}else{
					activity.toast("网络不可用");
				}
			}
		});
	}
	
	public void getTabInfo(){
		// The address is DOMAIN + GET_DIGEST + "&huaxiwin=huaxiwin&mv=20160423" +
		// "&act=flash_news" before Utils.buildTabUrl receives it.
		String url = Const.uri2url(Const.GET_DIGEST) + "&act=flash_news";
		http.send(HttpRequest.HttpMethod.GET, Utils.buildTabUrl(activity, url), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				activity.dismissDialog();
				isInitSuccess = false;
				failed.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				tabStrip.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				activity.dismissDialog();
				JSONObject obj;
				try {
					obj = new JSONObject(response.result);
					final ArrayList<NewsSubTab> tabs = ServerData2ClientData.jsonArraySubTabNews(obj, activity);
					
					// Rewired on each parsed reply, so the channel picker gets the latest list;
					// column 3 matches the database query and the broadcast action in
					// createFragment.
					selectedTab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.skip(ChannelActivity.class, tabs, 3);
						}
					});
					
					// An empty result or a JSON error shows the failure image, as a failed request
					// does.
					if(!Utils.isEmpty(tabs)){
						createFragment(tabs);
					}else{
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
	 * Builds one FragmentVo per tab and hands the list to the adapter. Tabs with a non-empty
	 * getHdList() become HeadlineFragment pages inserted at index 0; the rest become
	 * SimpleFragment pages appended in order. The empty-list guard only toasts and leaves the
	 * views as they are.
	 */
	private void createFragment(List<NewsSubTab> tabs){
		if(Utils.isEmpty(tabs)){
			activity.toast("加载失败");
		}else{
			failed.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			final List<FragmentVo> listFrag = new ArrayList<>();
			// Reads the saved selection for column 3: tabs marked selected, ordered by orderid. A
			// DbException is only printed, leaving localTabs null so server order is used.
			DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), Const.DB_NAME);
			List<SubTab> localTabs = null;
			try {
				localTabs = dbUtil.findAll(Selector.from(SubTab.class).where(WhereBuilder.b("columnNum", "=", 3).and("selected", "=", 1).expr("order by orderid asc")));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// With a saved selection, walk it in saved order and keep only server tabs whose title
			// matches; other server tabs are dropped, and the break gives one page per saved tab.
			// Example: server tabs A (with getHdList entries), B, C and saved order C, A give C
			// appended, then A inserted at 0, so pages are [A, C].
			if(!Utils.isEmpty(localTabs)){
				for(int i = 0; i < localTabs.size(); i++){
					SubTab localtab = localTabs.get(i);
					for(int j = 0; j < tabs.size(); j++){
						SubTab newTab = tabs.get(j).getSubTab();
						if(localtab.getTitle().equals(newTab.getTitle())){
							if(Utils.isEmpty(tabs.get(j).getHdList())){
								final SubTab tab = tabs.get(j).getSubTab();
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
										// A tab titled 爆料 gets the floating button and tab type 4;
										// a tab of type 2 shows its URL in a WebView. Both checks
										// run, so one tab can get both.
										if("爆料".equals(vo.getTitle())){
											createBrokeView(this);
											setTabType(4);
										}
										if(tab.getType() == 2){
											loadWap(this, tab.getUrl());
										}
									}
								});
								listFrag.add(vo);
							}else{
								final FragmentVo vo = new FragmentVo();
								vo.setTitle(tabs.get(j).getSubTab().getTitle());
								final int catId = tabs.get(j).getSubTab().getCatid();
								final NewsSubTab tab = tabs.get(j);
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
								// Headline pages go to the front, so with several of them the last
								// one found ends up first.
								listFrag.add(0, vo);
							}
							break;
						}
					}
				}
			}else{
				// No saved selection: every server tab becomes a page in server order, with the
				// same front insertion for headline tabs.
				for(int i = 0; i < tabs.size(); i++){
					if(Utils.isEmpty(tabs.get(i).getHdList())){
						final FragmentVo vo = new FragmentVo();
						final SubTab tab = tabs.get(i).getSubTab();
						vo.setTitle(tab.getTitle());
						final int catId = tab.getCatid();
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
								if("爆料".equals(vo.getTitle())){
									createBrokeView(this);
									setTabType(4);
								}
								if(tab.getType() == 2){
									loadWap(this, tab.getUrl());
								}
							}
						});
						listFrag.add(vo);
					}else{
						final FragmentVo vo = new FragmentVo();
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
			// The strip is bound only after the pages are added, so it reads the titles of the
			// filled adapter.
			mAdapter.addFragment(listFrag);
			tabStrip.setViewPager(mViewPager);
			isInitSuccess = true;
			if(receiver == null){
				receiver = new TabChangedReceiver(activity, mViewPager, tabStrip, this, listFrag);
				IntentFilter filter = new IntentFilter();
				// The receiver gets the pager, strip, this fragment and the page list.
				filter.addAction(Const.TAB_CHANGED_ACTION + "3");
				activity.registerReceiver(receiver, filter);
			}
			
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				// Forces the newly selected page to refresh.
				@Override
				public void onPageSelected(int arg0) {
					((SimpleFragment)(listFrag.get(arg0).getFrag())).forceRefresh();
				}
			});
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_info;
	}

	/**
	 * Order matters: initData can reach createFragment, which fills mAdapter, so the adapter is
	 * created and attached first.
	 */
	@Override
	protected void setListener() {
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		mAdapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
		mViewPager.setAdapter(mAdapter);
		initData();
	}
	
	/**
	 * Inflates the button, which opens BrokeActivity, and adds it to the page's root at child
	 * index 1, pinned bottom centre. The root must be a RelativeLayout with at least one child, or
	 * the cast or the index fails.
	 */
	private void createBrokeView(BaseFragment frg){
		final View view = activity.makeView(R.layout.broke_btn);
		RelativeLayout btnBaoliao = (RelativeLayout) view.findViewById(R.id.btn_baoliao);
		btnBaoliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,BrokeActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		((RelativeLayout)frg.rootView).addView(view, 1, lp);
	}
	
	/**
	 * Hides the root's first child, puts a WebView at index 1 pinned to the top, then loads the
	 * tab's URL; same root requirement as createBrokeView.
	 */
	private void loadWap(BaseFragment frg, String url){
		final WebView view = (WebView) activity.makeView(R.layout.wap_webview);
		initWebView(view);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		((RelativeLayout)frg.rootView).getChildAt(0).setVisibility(View.GONE);
		((RelativeLayout)frg.rootView).addView(view, 1, lp);
		view.loadUrl(url);
	}
	
	/**
	 * Enables JavaScript, zoom, wide viewport and multiple windows, then installs the clients that
	 * route special links and show page dialogs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final WebView webView) {
		WebSettings settings = webView.getSettings();
		// ==========设置支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// =======设置支持多窗口
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// ==========设置支持缩放
		settings.setSupportZoom(true);
		// ==========自动加载图片
		settings.setLoadsImagesAutomatically(true);

		// ==========设置触摸焦点高亮
		settings.setLightTouchEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					String url) {
				// Returning false lets the WebView load asset, content and file URLs itself.
				if (URLUtil.isAssetUrl(url) || URLUtil.isContentUrl(url)
						|| URLUtil.isFileUrl(url)) {
					return false;
				}
				// tel:, mailto: and geo:0,0?q= links open a system chooser with the matching
				// intent and return true, so the WebView does not load them; other URLs get the
				// default handling.
				if (url.startsWith("tel:")) {
					Intent dialer = Intent
							.createChooser(
									new Intent(Intent.ACTION_DIAL,
											Uri.parse(url)), "Choose Dialer");
					DigestFragment.this.startActivity(dialer);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent mailer = Intent.createChooser(new Intent(
							Intent.ACTION_SENDTO, Uri.parse(url)),
							"Send Message");
					DigestFragment.this.startActivity(mailer);
					return true;
				} else if (url.startsWith("geo:0,0?q=")) {
					Intent geoviewer = Intent.createChooser(new Intent(
							Intent.ACTION_VIEW, Uri.parse(url)),
							"Choose Viewer");
					DigestFragment.this.startActivity(geoviewer);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// page fully loaded: give the web view focus
				if (progress == 100) {
					if (webView != null) {
						webView.requestFocus();
					}
				}
				super.onProgressChanged(view, progress);
			}
			// Shows the page's alert in a dialog that cannot be cancelled; returning true marks it
			// handled here, and result.confirm() on OK lets the page's script continue.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.app_name);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();

				return true;
			}

			// OK calls result.confirm() and Cancel calls result.cancel(); with cancelling off, the
			// dialog cannot be dismissed without answering the script.
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.app_name);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();

				return true;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was registered on the hosting activity, so it is removed here; the null
		// check skips this when no pages were ever built.
		if(activity != null && receiver != null){
			activity.unregisterReceiver(receiver);
		}
	}
}
