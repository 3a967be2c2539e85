/*
 * Tests searching from the main screen: the query is typed into the dialog that tv_query opens and
 * sent with the dialog's negative button. search returns the result screen, or null for an empty
 * query, which starts nothing. ListView rows are counted without headers and footers.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.SearchResultActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.fragment.NewsFragment;
import com.obdatia.city.yb.vo.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching the news from the main screen's search dialog.
 */
public class SearchTest extends ReadingTestCase {

	/** Types the query into the search dialog of the main screen's drawer and presses search. */
	private static SearchResultActivity search(String query) {
		// as in a new process: an earlier test's main screen may have left its tab load failed
		NewsFragment.isInitSuccess = true;
		// Each search builds a fresh main screen, so a test can search more than once.
		TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
		main.findViewById(R.id.tv_query).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.search_text)).setText(query);
		// The search action sits on the dialog's negative button.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the click's queued work, so any activity started by the search is there for
		// openNext.
		shadowOf(Looper.getMainLooper()).idle();
		if (query.length() == 0) {
			// An empty query starts no screen, so openNext would fail; the caller gets null
			// instead.
			return null;
		}
		return openNext(SearchResultActivity.class);
	}

	private static ListView list(SearchResultActivity results) {
		return ((PullToRefreshListView) results.findViewById(R.id.listView1)).getRefreshableView();
	}

	@Test
	public void theArticlesWhoseTitleHasTheWordsAreListed() {
		final ListView list = list(search("翠屏区"));
		waitFor(new Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		// After the first row shows, the whole answer has arrived, so the count is exactly five.
		assertEquals(5, rows(list));
		assertEquals("翠屏区新建学校开学", ((News) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
	}

	@Test
	public void aSearchWithNoResultsSaysSoAndAnEmptyOneStartsNothing() {
		final ListView list = list(search("地铁"));
		waitFor(new Condition() {
			public boolean holds() {
				return "没有找到与“地铁”相关的新闻".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, rows(list));

		search("");
		// The first search's result screen was already taken by openNext, so any started activity
		// seen here would have come from the empty search.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
