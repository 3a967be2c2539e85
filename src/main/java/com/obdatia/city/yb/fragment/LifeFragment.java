/*
 * Builds a tabbed pager of news category pages from a tab list fetched over HTTP. When the device
 * is offline, or the request, JSON parsing or tab list fails or comes back empty, it shows a
 * tappable failure image instead. setListener creates the empty adapter and then calls initData,
 * which starts getTabInfo; its success callback turns the JSON into LifeTab objects and hands them
 * to createFragment, which orders them by the tabs stored in the local database and wraps each in
 * a SimpleFragment. Tabs of type 2 replace their page content with a WebView set up by
 * initWebView. A TabChangedReceiver is registered on the first successful build and unregistered
 * in onDestroy.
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
import com.obdatia.city.yb.activity.ChannelActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.receiver.TabChangedReceiver;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.LifeTab;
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

public class LifeFragment extends BaseFragment {

	@ViewInject(R.id.fragment_info_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.fragment_info_tab)
	private PagerSlidingTabStrip tabStrip;
	private FragContainerAdapter mAdapter;
	@ViewInject(R.id.im_selected_tab)
	private ImageView selectedTab;
	private HttpUtils http;
	/**
	 * Created and registered at most once per instance, because of the null check in
	 * createFragment; onDestroy unregisters it only if it was created.
	 */
	private TabChangedReceiver receiver = null;
	/**
	 * Static, so every LifeFragment instance shares it; onFailure sets it false and createFragment
	 * sets it true once the pager is filled.
	 */
	public static boolean isInitSuccess = true;

	@ViewInject(R.id.failed)
	private ImageView failed;

	public static final LifeFragment initLifeFragment() {
		LifeFragment frag = new LifeFragment();
		return frag;
	}

	private void initData() {
		http = new HttpUtils();
		// The progress dialog is shown only when a request is actually started; the callbacks in
		// getTabInfo dismiss it.
		if (AppUtils.checkNet(activity)) {
			activity.showDialog();
			getTabInfo();
		} else {
			failed.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			tabStrip.setVisibility(View.GONE);
		}
		// The failure image doubles as a retry button; tapping it while offline only shows a toast
		// and leaves the failure view in place.
		failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AppUtils.checkNet(activity)) {
					getTabInfo();
					activity.showDialog();
				} else {
					activity.toast("网络不可用");
				}

			}
		});

	}

	public void getTabInfo() {
		// Sends the GET asynchronously and the callbacks run later, so the retry listener can show
		// the dialog after this call and a callback still dismisses it.
		http.send(HttpRequest.HttpMethod.GET,
				Utils.buildTabUrl(activity, Const.uri2url(Const.GET_LIFE)),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						activity.dismissDialog();
						// Clears the shared flag and swaps the pager and tab strip for the failure
						// image; onSuccess also calls this with null arguments on empty or
						// malformed data.
						isInitSuccess = false;
						failed.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.GONE);
						tabStrip.setVisibility(View.GONE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						activity.dismissDialog();
						try {
							JSONObject obj = new JSONObject(response.result);
							List<LifeTab> tabs = ServerData2ClientData.jsonObject2LifeTab(obj, activity);
							// Shows the failed view, as a failed request does.
							if (Utils.isEmpty(tabs)) {
								onFailure(null, null);
								return;
							}

							// Mirrors each server tab as a NewsSubTab whose columnNum is 2, the
							// same value createFragment filters stored tabs by; the list is handed
							// to ChannelActivity through the selectedTab listener.
							final ArrayList<NewsSubTab> newsSubtab = new ArrayList<NewsSubTab>();
							for (int i = 0; i < tabs.size(); i++) {
								NewsSubTab tab = new NewsSubTab();
								tab.setNewsList(tabs.get(i).getNews());
								SubTab subtab = new SubTab();
								subtab.setCatid(tabs.get(i).getCatid());
								subtab.setColumnNum(2);
								subtab.setTitle(tabs.get(i).getCatname());
								subtab.setType(tabs.get(i).getType());
								subtab.setUrl(tabs.get(i).getUrl());
								tab.setSubTab(subtab);
								newsSubtab.add(tab);
							}

							// The listener captures this response's list, so a later successful
							// fetch replaces it with the newer tabs.
							selectedTab.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									activity.skip(ChannelActivity.class, newsSubtab, 2);
								}
							});

							if (!Utils.isEmpty(tabs)) {
								createFragment(tabs);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(null, null);
						}
					}
				});

	}

	private void createFragment(List<LifeTab> tabs) {
		if (Utils.isEmpty(tabs)) {
			activity.toast("加载失败");

		} else {
			failed.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			final List<FragmentVo> listFrag = new ArrayList<FragmentVo>();
			DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), Const.DB_NAME);
			List<SubTab> localTabs = null;
			try {
				// Reads the tabs stored for this section (columnNum 2, selected 1) in their saved
				// order; a DbException leaves localTabs null, which falls through to the
				// unfiltered branch below.
				localTabs = dbUtil.findAll(Selector.from(SubTab.class)
						.where(WhereBuilder.b("columnNum", "=", 2)
								.and("selected", "=", 1).expr("order by orderid asc")));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Stored tabs decide which server tabs appear and in what order, matched by title
			// against catname. Example: stored B, A against server A, B, C gives pages B then A; C
			// is dropped, and a stored title with no server match adds nothing.
			if (!Utils.isEmpty(localTabs)) {
				for (int i = 0; i < localTabs.size(); i++) {
					SubTab localtab = localTabs.get(i);
					for (int j = 0; j < tabs.size(); j++) {
						LifeTab newTab = tabs.get(j);
						if (!localtab.getTitle().equals(newTab.getCatname())) {
							continue;
						}
						FragmentVo vo = new FragmentVo();
						final LifeTab tab = tabs.get(j);
						vo.setTitle(tab.getCatname());
						final int catId = tab.getCatid();
						final List<News> tabNews = tab.getNews();
						// Each page gets its category id, its first page of news taken from the
						// same response, and a doExtra hook that swaps in a web view for type-2
						// tabs; the anonymous class reads these through the final locals.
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
								if (tab.getType() == 2) {
									loadWap(this, tab.getUrl());
								}
							}
						});
						listFrag.add(vo);
						// Stops at the first server tab with a matching name, so duplicate server
						// names yield one page.
						break;
					}
				}
			} else {
				// With no stored selection, every server tab becomes a page, in server order.
				for (int i = 0; i < tabs.size(); i++) {
					FragmentVo vo = new FragmentVo();
					final LifeTab tab = tabs.get(i);
					vo.setTitle(tab.getCatname());
					final int catId = tab.getCatid();
					final List<News> tabNews = tab.getNews();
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
							if (tab.getType() == 2) {
								loadWap(this, tab.getUrl());
							}
						}
					});
					listFrag.add(vo);
				}
			}
			mAdapter.addFragment(listFrag);
			tabStrip.setViewPager(mViewPager);
			isInitSuccess = true;
			if (receiver == null) {
				// The receiver gets the same listFrag as the page listener below, so both work on
				// the fragments of the first successful build.
				receiver = new TabChangedReceiver(activity, mViewPager, tabStrip, this, listFrag);
				IntentFilter filter = new IntentFilter();
				// The suffix uses the same 2 as the columnNum filter and the skip call above.
				filter.addAction(Const.TAB_CHANGED_ACTION + "2");
				activity.registerReceiver(receiver, filter);
			}
			// Selecting a page forces its fragment to reload; the cast holds because both branches
			// above put only SimpleFragment instances into listFrag.
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					((SimpleFragment) listFrag.get(arg0).getFrag()).forceRefresh();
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
		return R.layout.fragment_info;
	}

	@Override
	protected void setListener() {
		tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		// The adapter starts empty and must exist before initData runs, because createFragment
		// adds pages to it.
		mAdapter = new FragContainerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
		mViewPager.setAdapter(mAdapter);
		initData();
	}

	private void loadWap(BaseFragment frg, String url) {
		// The casts below need rootView to be a RelativeLayout with at least one child, otherwise
		// they throw; the WebView is added at index 1, aligned to the top of the parent.
		WebView view = (WebView) activity.makeView(R.layout.wap_webview);
		initWebView(view);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// hide the fragment's own content and show the web page in its place
		((RelativeLayout) frg.rootView).getChildAt(0).setVisibility(View.GONE);
		((RelativeLayout) frg.rootView).addView(view, 1, lp1);
		view.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView) {

		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// With JavaScript and automatic window opening on, page scripts run and can raise the
		// alert and confirm dialogs handled below.
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLightTouchEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				if (URLUtil.isAssetUrl(url) || URLUtil.isContentUrl(url) || URLUtil.isFileUrl(url)) {
					ret = false;
				} else if (url.startsWith("tel:")) {
					Intent dialer = Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(url)), "Choose Dialer");
					startActivity(dialer);
				} else if (url.startsWith("mailto:")) {
					Intent mailer = Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), "Send Message");
					startActivity(mailer);
				} else if (url.startsWith("geo:0,0?q=")) {
					Intent geoviewer = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose Viewer");
					startActivity(geoviewer);
				} else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Moves focus to the WebView once loading reports 100 percent.
				if (progress == 100 && webView != null) {
					webView.requestFocus();
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
				builder.setTitle(R.string.app_name);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
				builder.setTitle(R.string.app_name);
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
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
		// Handles a fragment destroyed before any successful load, when no receiver was ever
		// registered.
		if (activity != null && receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}
}
