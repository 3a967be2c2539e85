/*
 * A tab that shows one web address in a WebView with scripts and zoom turned on. initFragment is
 * the way to create it, and the page loads once injection has filled webView.
 */
package com.obdatia.city.yb.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdatia.city.yb.R;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 便民页面：一个选项卡，在WebView中打开给定的网址，页面中的链接也在这里打开
 */
public class BianMingFragment extends BaseFragment {

	@ViewInject(R.id.webView)
	private WebView webView;

	/**
	 * The address is kept in the arguments, so a page the pager builds again still knows it.
	 */
	public static BianMingFragment initFragment(String url) {
		BianMingFragment frag = new BianMingFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		// A page made with the plain constructor has no arguments, so getArguments() would return
		// null when it loads.
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.frgment_bm;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void setListener() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadsImagesAutomatically(true);
		// 链接在本页面中打开，不交给浏览器
		webView.setWebViewClient(new WebViewClient());
		// Runs on each view creation, so the address reloads whenever the pager rebuilds this
		// tab's view.
		webView.loadUrl(getArguments().getString("url"));
	}
}
