package com.obdatia.city.yb.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.NewsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * What the start and news tests share: the stand-in server, a mounted storage card, waiting for
 * the server's answers, and the main screen with its news tabs built.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsTestCase {

	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		StandInServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// each test is a new start of the app, but this flag is static and outlives a test
		NewsFragment.isInitSuccess = true;
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The main screen, once the news tab has built its channel tabs from the server. */
	static TestActivity startMain() {
		final TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				ViewPager pager = newsPager(main);
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	static ViewPager newsPager(TestActivity main) {
		return (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
	}

	/** The tab titles of the news tab, in the order the strip shows them. */
	static String titles(TestActivity main) {
		ViewPager pager = newsPager(main);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(pager.getAdapter().getPageTitle(i));
		}
		return sb.toString();
	}

	/** Shows the news tab's page of this title, as tapping it in the tab strip does. */
	static PullToRefreshListView showTab(TestActivity main, String title) {
		ViewPager pager = newsPager(main);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return pageList(pager, i);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The list of the pager's page at position. */
	static PullToRefreshListView pageList(ViewPager pager, int position) {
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
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
