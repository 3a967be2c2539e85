package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ADVActivity;

import org.junit.Test;

/**
 * A list item opens by its kind: an outside link and an ad open their page.
 */
public class OpenByKindTest extends ReadingTestCase {

	@Test
	public void anOutsideLinkAndAnAdOpenTheirPage() {
		Intent link = tapFirstFound("长江文化节官方网站", ADVActivity.class);
		assertEquals("http://www.mediagroup.example/festival/index.html", link.getSerializableExtra("0"));
		WebView page = (WebView) open(ADVActivity.class, link).findViewById(R.id.webView);
		assertEquals("http://www.mediagroup.example/festival/index.html", shadowOf(page).getLastLoadedUrl());

		Intent ad = tapFirstFound("春季房展会", ADVActivity.class);
		assertEquals("http://www.mediagroup.example/ad/house.html", ad.getSerializableExtra("0"));
		assertEquals(29L, ad.getSerializableExtra("1"));
	}
}
