/*
 * Shows one web page in the screen's WebView, running its JavaScript. Followed links stay in this
 * view, and each page's title is copied into the title bar. The address is extra "0", put there by
 * BaseActivity.skip and read back through getVo. onKeyDown walks back through the WebView's
 * history first, and only hands the back key to the screen once there is nothing left to go back
 * to.
 */
package com.obdatia.city.yb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdatia.city.yb.R;

/**
 * 广告及外链
 * 
 * Shows the page at getVo("0"). Callers also pass the item's id and catid, as "1" and "2".
 */
public class ADVActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adv);
		findViewById(R.id.gBackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Declared final so that the anonymous WebChromeClient below can capture it.
		final TextView gTitle = (TextView) findViewById(R.id.gTitle);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view rather than in a browser, and the bar shows the page's title.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that this handler dealt with the link itself,
				// through the loadUrl call above.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				gTitle.setText(title);
			}
		});
		// The cast works because skip puts the address in as a String, which is a Serializable.
		webView.loadUrl((String) getVo("0"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the pages opened here before it leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
