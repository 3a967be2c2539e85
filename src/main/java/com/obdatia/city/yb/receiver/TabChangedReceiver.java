/*
 * Rebuilds a news section's tab pager from a broadcast whose action ends in the column number read
 * from the "colomunNum" extra. For each sub-tab it picks one of three fragment kinds (headline,
 * grid or simple list), backed by the "news" and "hd" maps keyed by tab title. It registers them
 * in a new adapter over the shared fragment list and binds the tab strip. Simple fragments can add
 * a button view or replace their content with a configured WebView through the helpers below.
 * Those helpers also route phone, mail and map links to other apps.
 */
package com.obdatia.city.yb.receiver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.BrokeActivity;
import com.obdatia.city.yb.adapter.FragPagerAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.fragment.BaseFragment;
import com.obdatia.city.yb.fragment.GridFragment;
import com.obdatia.city.yb.fragment.HeadlineFragment;
import com.obdatia.city.yb.fragment.SimpleFragment;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.vo.SubTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabChangedReceiver extends BroadcastReceiver {

	BaseFragment frg;
	BaseActivity activity;
	List<FragmentVo> listFrag;
	/**
	 * Replaced by a new adapter on every handled broadcast.
	 */
	private FragPagerAdapter adapter;

	private ViewPager pager;

	private PagerSlidingTabStrip tabStrip;
	
	
	public TabChangedReceiver(BaseActivity activity, ViewPager pager,
			PagerSlidingTabStrip tabStrip, BaseFragment frg,
			List<FragmentVo> listFrag) {
		this.pager = pager;
		this.tabStrip = tabStrip;
		this.frg = frg;
		this.activity = activity;
		this.listFrag = listFrag;
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		// The suffix comes from the intent itself; with no "colomunNum" extra it is -1, so only an
		// action ending in "-1" would match.
		int colomunNum=intent.getIntExtra("colomunNum", -1);
		// For example, colomunNum 3 matches only TAB_CHANGED_ACTION + "3", which lets one action
		// family address several sections.
		if((Const.TAB_CHANGED_ACTION+colomunNum).equals(intent.getAction())){
			@SuppressWarnings("unchecked")
			ArrayList<SubTab> tabs = (ArrayList<SubTab>) intent.getExtras().getSerializable("data");
			
			if(Utils.isEmpty(tabs)){
				return;
			}
			
			// Both maps are keyed by tab title: "news" holds each tab's first-page list, and "hd"
			// holds its headline items.
			final HashMap<String, List<News>> newsmap = (HashMap<String,List<News>>) intent.getExtras().getSerializable("news");
			final HashMap<String, List<News>> hdmap = (HashMap<String,List<News>>) intent.getExtras().getSerializable("hd");
			pager.removeAllViews();
			listFrag.clear();
			adapter = new FragPagerAdapter(frg.getChildFragmentManager(), listFrag);
			for(int i=0;i<tabs.size();i++){
				// These values are captured as finals so the anonymous fragments below can read
				// them later.
				final String title = tabs.get(i).getTitle();
				final int catId = tabs.get(i).getCatid();
				final int type = tabs.get(i).getType();
				final String wapUrl = tabs.get(i).getUrl();
				// The fragment kind per tab is headline when "hd" has the title and columnNum is
				// not 4, otherwise grid when columnNum is 4 or modelid is 3, otherwise simple. A
				// tab with columnNum 4 is a grid even when "hd" has its title, while a tab with
				// modelid 3, columnNum 2 and an "hd" entry is a headline.
				if(hdmap.get(title) != null && tabs.get(i).getColumnNum()!=4){
					final NewsSubTab tab = new NewsSubTab();
					tab.setHdList(hdmap.get(title));
					tab.setNewsList(newsmap.get(title));
					adapter.addFragment(new FragmentVo(new HeadlineFragment() {
						
						@Override
						public NewsSubTab tab() {
							return tab;
						}
						
						@Override
						public int catId() {
							return catId;
						}
					}, title));
				}else if(tabs.get(i).getColumnNum()==4||tabs.get(i).getModelid()==3){
					GridFragment grid = new GridFragment() {
						
						@Override
						public List<News> getFirstPageData() {
							// The map is looked up on each call, so the fragment reads the current
							// entry for its title.
							return newsmap.get(title);
						}
					};
					grid.setCatId(catId);
					adapter.addFragment(new FragmentVo(grid, title));
					
				}else{
					adapter.addFragment(new FragmentVo(new SimpleFragment() {
						
						@Override
						public List<News> getFirstPageData() {
							return newsmap.get(title);
						}
						
						@Override
						public int catId() {
							return catId;
						}
						
						// Hook run by the simple fragment. The tab titled with the literal below
						// gets a bottom button and tab type 4, and type 2 tabs show the tab's URL
						// in a web view; one tab can meet both.
						@Override
						public void doExtra() {
							if("爆料".equals(title)){
								createBrokeView(this);
								setTabType(4);
							}
							if(type==2){
								loadWap(this, wapUrl);
							}
						}
					}, title));

				}
			}
			// The adapter must be set before the strip is bound at the end.
			pager.setAdapter(adapter);
			tabStrip.shouldExpand = true;
			tabStrip.selectedPosition = 0;
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// arg0 indexes listFrag, the list given to the adapter, so whichever of the
					// three kinds is selected gets refreshed.
					BaseFragment page = listFrag.get(arg0).getFrag();
					if(page instanceof SimpleFragment){
						((SimpleFragment)page).forceRefresh();
					}else if(page instanceof GridFragment){
						((GridFragment)page).forceRefresh();
					}else if(page instanceof HeadlineFragment){
						((HeadlineFragment)page).forceRefresh();
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			tabStrip.setViewPager(pager);
		}
	}
	
	/**
	 * Inflates the button layout, labels it and makes a tap open BrokeActivity. It then inserts
	 * the view at child index 1 of the fragment's root, which is cast to RelativeLayout.
	 */
	private void createBrokeView(BaseFragment frg){
		View view = activity.makeView(R.layout.broke_btn);
		RelativeLayout btnBaoliao = (RelativeLayout) view.findViewById(R.id.btn_baoliao);
		((TextView)view.findViewById(R.id.broke_title)).setText("我要爆料");
		btnBaoliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(activity, BrokeActivity.class);
				activity.startActivity(intent);
			}
		});
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the button to the bottom centre of the root.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		((RelativeLayout)frg.rootView).addView(view, 1, lp1);
	}

	
	/**
	 * Hides the root's first child and puts a top-aligned WebView at index 1 in its place, then
	 * loads the URL once the view is configured.
	 */
	private void loadWap(BaseFragment frg, String url){
		WebView view = (WebView) activity.makeView(R.layout.wap_webview);
		initWebView(view);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		((RelativeLayout)frg.rootView).getChildAt(0).setVisibility(View.GONE);
		((RelativeLayout)frg.rootView).addView(view, 1, lp1);
		view.loadUrl(url);
	}
	
	/**
	 * Turns on JavaScript, zoom, wide viewport and multiple windows. It also installs clients that
	 * send some links to other apps and show page alerts as native dialogs.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initWebView(final WebView webView){
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBuiltInZoomControls(true);  //支持缩放
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setSupportZoom (true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setLightTouchEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// Local asset, content and file URLs return false so the WebView loads them
				// itself; a return of true below means the app handled the link.
				if (URLUtil.isAssetUrl(url) || URLUtil.isContentUrl(url)
						|| URLUtil.isFileUrl(url)) {
					return false;
				} else if (url.startsWith("tel:")) {
					Intent i = Intent.createChooser( new Intent(Intent.ACTION_DIAL, Uri.parse(url)), "Choose Dialer");
					activity.startActivity(i);
					ret = true;
				} else if (url.startsWith("mailto:")) {
					Intent i = Intent.createChooser( new Intent(Intent.ACTION_SENDTO, Uri.parse(url)), "Send Message");
					activity.startActivity(i);
					ret = true;
				} else if (url.startsWith("geo:0,0?q=")) {
					Intent i = Intent.createChooser( new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose Viewer");
					activity.startActivity(i);
					ret = true;
				}else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The view takes focus once the page reports full progress.
				if ((newProgress == 100) && (webView != null)) {
					webView.requestFocus();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.app_name);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});

				// The dialog is not cancelable, so the page's script stays blocked until OK
				// confirms the result.
				b.setCancelable(false);
				b.show();
				return true;
			}
			@Override
			public boolean onJsConfirm(WebView view, String url,String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				b.setTitle(R.string.app_name);
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				// With cancel disabled, only OK or Cancel closes the dialog, so the page always
				// receives either confirm or cancel.
				b.setCancelable(false);
				b.show();
				return true;
			}
		});
	}

}
