/*
 * Opens the about screen from settings and checks both of its outcomes. Online, it waits for the
 * web view to become visible, then checks that the script loaded into the view passes the site's
 * text to setValue and that the header and plain-text views are hidden. Offline, with no active
 * network, the bundled about string shows and the web view stays hidden.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.AboutActivity;
import com.obdatia.city.yb.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * About from the settings screen: the site's text put into the bundled page, or the bundled text
 * when offline.
 */
public class AboutTest extends AppTestCase {

	private static AboutActivity openAbout() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.about_us).performClick();
		// The about screen is built from the intent that the settings click started.
		return openNext(AboutActivity.class);
	}

	@Test
	public void onlineTheSiteTextFillsThePage() {
		final AboutActivity about = openAbout();
		final WebView web = (WebView) about.findViewById(R.id.webview);
		// The site text comes from a request, so the web view becoming visible marks its arrival.
		waitFor(new Condition() {
			public boolean holds() {
				return web.getVisibility() == View.VISIBLE;
			}
		});
		// The page is filled through a javascript: URL, which is why the last loaded URL carries
		// the text.
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:setValue(\"<p>掌上宜宾是宜宾本地新闻客户端"));
		assertEquals(View.GONE, about.findViewById(R.id.include2).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.about).getVisibility());
	}

	@Test
	public void offlineTheBundledTextShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline before the screen is built.
		shadowOf(cm).setActiveNetworkInfo(null);
		AboutActivity about = openAbout();
		TextView text = (TextView) about.findViewById(R.id.about);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(about.getString(R.string.about), text.getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.webview).getVisibility());
	}
}
