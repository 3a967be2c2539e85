/*
 * Shows the about page: a back button finishes it, and a local HTML asset is loaded in a
 * JavaScript-enabled WebView, then filled with text fetched from the server. When there is no
 * network, the request fails, its result is false or its JSON is bad, include2 is hidden and the
 * bundled about string shows in a TextView instead.
 */
package com.obdatia.city.yb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.HttpAPI;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity {

	private TextView about;
	private Button gBackBtn;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView title = (TextView) findViewById(R.id.gTitle);
		title.setText(R.string.about_title);

		about = (TextView) findViewById(R.id.about);
		
		// The event id is sent to Umeng as spelled; changing it would count views under a new
		// event.
		MobclickAgent.onEvent(this, "show_aboat");

		gBackBtn = (Button) findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.webview);
		// JavaScript must be on for the setValue script call made after the fetch, which the asset
		// page has to define.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl("file:///android_asset/about.html");
		loadAboutMsg();
	}

	private void loadAboutMsg() {
		// Offline, the fallback text shows at once and no request is sent.
		if (!AppUtils.checkNet(activity)) {
			findViewById(R.id.include2).setVisibility(View.GONE);
			about.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			about.setText(R.string.about);
			return;
		}
		// Every callback path first hides include2, then shows either the WebView or the fallback
		// TextView, never both.
		HttpAPI.get(activity, "http://news.example/index.php?m=content&c=index&a=get_about&huaxiwin=huaxiwin&mv=20160423", new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				findViewById(R.id.include2).setVisibility(View.GONE);
				try {
					// If result is false, the bundled text shows, as on a network failure.
					if (response.getBoolean("result")) {
						// quote turns content a"b into the literal "a\"b", so quotes or line
						// breaks in the text cannot end the script string early.
						JSONObject data = response.getJSONObject("data");
						String content = data.getString("content");
						webView.setVisibility(View.VISIBLE);
						// 将内容作为转义后的字符串字面量传入页面脚本
						webView.loadUrl("javascript:setValue(" + JSONObject.quote(content) + ");");
					} else {
						about.setVisibility(View.VISIBLE);
						webView.setVisibility(View.GONE);
						about.setText(R.string.about);
					}
				} catch (JSONException e) {
					// A missing data or content key lands here and shows the same fallback as a
					// network failure.
					e.printStackTrace();
					about.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					about.setText(R.string.about);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String data) {
				// Network or server errors fall back to the bundled about text as well.
				findViewById(R.id.include2).setVisibility(View.GONE);
				about.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				about.setText(R.string.about);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
