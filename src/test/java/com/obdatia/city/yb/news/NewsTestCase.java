/*
 * Shared base for the start and news tests, extending AppTestCase with helpers that reach into the
 * main screen's news pager. Before every test it sets the static NewsFragment.isInitSuccess back
 * to true, because a test that left it false would change how the next main screen behaves. The
 * helpers chain: showTab finds a page by title, selects it, and drains the main looper so the
 * page's fragment view exists. pageList then pulls the pull-to-refresh list out of that view, and
 * footer and rows read that list's "more" row and data-row count.
 */
package com.obdatia.city.yb.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.NewsFragment;

import org.junit.Before;

/**
 * What the start and news tests have besides AppTestCase: the news tab's pages and lists.
 */
public abstract class NewsTestCase extends AppTestCase {

	/** Each test is a new start of the app, but this flag is static and outlives a test. */
	@Before
	public void initAgain() {
		// This runs before each subclass test, so every test's main screen starts with the flag
		// set to true no matter what the previous test left.
		NewsFragment.isInitSuccess = true;
	}

	static ViewPager newsPager(TestActivity main) {
		// The pager only exists once the activity's layout is inflated, so main must already be
		// set up or this returns null.
		return (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
	}

	/** Shows the news tab's page of this title, as tapping it in the tab strip does. */
	static PullToRefreshListView showTab(TestActivity main, String title) {
		ViewPager pager = newsPager(main);
		// The match uses String.equals against getPageTitle, so only a page whose title is a
		// String equal to title matches; if no page matches, the loop falls through to the
		// AssertionError.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i);
				// Selecting the page only queues the fragment work; idling the main looper runs it
				// so pageList finds a created view.
				shadowOf(Looper.getMainLooper()).idle();
				return pageList(pager, i);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The list of the pager's page at position. */
	static PullToRefreshListView pageList(ViewPager pager, int position) {
		// getItem(position).getView() is the fragment's view, which is only there after the
		// fragment has been created and attached; otherwise this line throws a
		// NullPointerException.
		View page = ((FragContainerAdapter) pager.getAdapter()).getItem(position).getView();
		return (PullToRefreshListView) page.findViewById(R.id.news_list);
	}

	/** The text of the "more" row under a news list. */
	static String footer(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return ((TextView) lv.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** The news rows of a list: its adapter's count without headers and footers. */
	static int rows(PullToRefreshListView list) {
		// Delegates to the inherited ListView overload, which counts the adapter's items less its
		// header and footer views.
		return rows(list.getRefreshableView());
	}
}
