/*
 * Taps bottom tabs of the main screen and reads the URL last loaded into the webView of whichever
 * fragment is then added and visible. The life and government tabs must each load their own page.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.TestActivity;

import org.junit.Test;

/**
 * The life and government tabs of the main screen each show their page in a web tab.
 */
public class WebTabTest extends AppTestCase {

	/** The web page the tab page shows, once its bottom button has been tapped. */
	private static String pageOf(TestActivity main, int button) {
		main.findViewById(button).performClick();
		// Idling the main looper lets the fragment transaction started by the click run before the
		// fragments are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// The first fragment that is added and not hidden is taken; if there is none, the helper
		// throws an AssertionError instead of returning null.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				WebView web = (WebView) f.getView().findViewById(R.id.webView);
				return shadowOf(web).getLastLoadedUrl();
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void lifeAndGovernmentTabsLoadTheirPages() {
		TestActivity main = startMain();
		assertEquals("http://m.citynews.example/query/", pageOf(main, R.id.btn_life));
		assertEquals("http://m.portal.example/zszw/", pageOf(main, R.id.btn_zw));
	}
}
