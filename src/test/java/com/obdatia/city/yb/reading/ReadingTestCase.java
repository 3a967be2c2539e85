/*
 * Base for the reading tests, adding server setup and helpers that open screens and wait for their
 * data. setUp replaces AppTestCase's setUp and calls StandInServer.start then reset, so every test
 * begins from the same data, with no posted comments or favourites. openArticle and tapFirstFound
 * go through the inherited open, waitFor and nextStarted, waiting on what the screen shows rather
 * than on a fixed time. settle is for negative checks, where there is nothing to wait for.
 */
package com.obdatia.city.yb.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.SearchResultActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the reading tests have besides AppTestCase: the server started for each test, no storage
 * card, and the screens a search leads to.
 */
public abstract class ReadingTestCase extends AppTestCase {

	/** Each test starts from the data set: no comments posted, no favourites. */
	@Before
	@Override
	public void setUp() {
		StandInServer.start();
		// Reset is called on every test, even when the server is already running, so anything a
		// previous test posted or saved is gone.
		StandInServer.reset();
	}

	/** Lets answers already on their way arrive, for checks that something did not happen. */
	static void settle() {
		// Twenty inherited ticks give queued answers a fixed number of chances to arrive; anything
		// slower than that goes unseen by the check that follows.
		for (int i = 0; i < 20; i++) {
			tick();
		}
	}

	/** Opens the article screen for the intent, once its text has come. */
	static NewsDetailActivity openArticle(Intent intent) {
		final NewsDetailActivity detail = open(NewsDetailActivity.class, intent);
		waitFor(new Condition() {
			public boolean holds() {
				// The title is filled in only after the article's data arrives, so a non-empty
				// title means the body has come too.
				return ((TextView) detail.findViewById(R.id.layout_news_detail_title)).getText().length() > 0;
			}
		});
		return detail;
	}

	/** Taps the first item that a search for the words lists, and returns what it started. */
	static Intent tapFirstFound(String words, Class<? extends Activity> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra("searchText", words);
		SearchResultActivity results = open(SearchResultActivity.class, intent);
		final ListView list = ((PullToRefreshListView) results.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				// The first wait is for at least one data row beyond the headers and footers,
				// meaning the search answer has arrived.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// The first data row's adapter position is the header count.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		waitFor(new Condition() {
			public boolean holds() {
				// The tap may start its screen only after further work, so this waits for it; peek
				// leaves it in place for nextStarted to take and check against cls.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return nextStarted(cls);
	}
}
