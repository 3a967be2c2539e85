/*
 * Tests how a search result opens depending on its kind: an outside link and an ad go to
 * ADVActivity with their URL, while a news tip and an editorial both go to NewsDetailActivity,
 * flagged differently.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ADVActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;

import org.junit.Test;

/**
 * A list item opens by its kind: an outside link and an ad open their page, a news tip shows its sender.
 */
public class OpenByKindTest extends ReadingTestCase {

	@Test
	public void anOutsideLinkAndAnAdOpenTheirPage() {
		// tapFirstFound asserts that the started activity is ADVActivity and returns its intent,
		// whose extra "0" carries the page URL.
		Intent link = tapFirstFound("长江文化节官方网站", ADVActivity.class);
		assertEquals("http://www.mediagroup.example/festival/index.html", link.getSerializableExtra("0"));
		WebView page = (WebView) open(ADVActivity.class, link).findViewById(R.id.webView);
		// The shadow WebView records the last URL it was asked to load, which shows ADVActivity
		// loads the URL it was given in its extra.
		assertEquals("http://www.mediagroup.example/festival/index.html", shadowOf(page).getLastLoadedUrl());

		Intent ad = tapFirstFound("春季房展会", ADVActivity.class);
		assertEquals("http://www.mediagroup.example/ad/house.html", ad.getSerializableExtra("0"));
		// An ad also carries a long under extra "1", which a plain link is not checked for.
		assertEquals(29L, ad.getSerializableExtra("1"));
	}

	@Test
	public void aTipFoundOpensAsATipWithItsSender() {
		Intent tip = tapFirstFound("南溪区井盖缺失", NewsDetailActivity.class);
		assertTrue(tip.getBooleanExtra("is_baoliao", false));
		// Once the tip's is_baoliao flag is true, the detail screen's "from" field shows the tip's
		// sender.
		NewsDetailActivity detail = openArticle(tip);
		assertEquals("江北老王", ((TextView) detail.findViewById(R.id.layout_news_detail_from)).getText().toString());
		// an editorial is an ordinary article
		assertFalse(tapFirstFound("守护一江清水", NewsDetailActivity.class).getBooleanExtra("is_baoliao", true));
	}
}
