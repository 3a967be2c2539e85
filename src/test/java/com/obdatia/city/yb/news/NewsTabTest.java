/*
 * Exercises the news page of the main screen against StandInServer. It covers the sub-tabs built
 * from the server's channel answer or from channels saved in the database, and the retry image
 * shown without a network or after a broken or empty answer. It also covers paging at the end of
 * lists and grids, pull-to-refresh, the carousel, and the screen each kind of item opens.
 * StandInServer.breakRequests spoils requests for the named action, or answers them with the given
 * body, until it is called with null. Every test that breaks a request therefore restores it
 * before expecting success. The lists are read and driven through NewsTestCase helpers and polled
 * with waitFor.
 */
package com.obdatia.city.yb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ADVActivity;
import com.obdatia.city.yb.activity.HxGalleryActivity;
import com.obdatia.city.yb.activity.InteractionDetailActivityTest;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.SpecialNewsActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.SubTab;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class NewsTabTest extends NewsTestCase {

	@Test
	public void tabsBuiltFromTheServer() {
		TestActivity main = startMain();
		ViewPager pager = newsPager(main);
		// Five tabs must appear in the server's order. The headline tab's first page holds 12
		// rows, and its list carries the vpAdv carousel as a header.
		assertEquals("头条,本地,图片,爆料,直播", titles(pager));
		FragContainerAdapter adapter = (FragContainerAdapter) pager.getAdapter();
		// the headline tab: its first page under the carousel
		PullToRefreshListView headline = pageList(pager, 0);
		assertEquals(12, rows(headline));
		assertNotNull(headline.getRefreshableView().findViewById(R.id.vpAdv));
		// the picture tab is a grid; the 爆料 tab has its button; the web tab shows its page
		showTab(main, "图片");
		assertTrue(adapter.getItem(2).getView().findViewById(R.id.pull_refresh_grid) instanceof PullToRefreshGridView);
		showTab(main, "爆料");
		assertNotNull(adapter.getItem(3).getView().findViewById(R.id.btn_baoliao));
		showTab(main, "直播");
		// the page is put over the list, which is hidden
		ViewGroup live = (ViewGroup) adapter.getItem(4).getView();
		assertEquals(View.GONE, live.getChildAt(0).getVisibility());
		// Child 1 is the WebView placed over the list at child 0.
		WebView web = (WebView) live.getChildAt(1);
		assertEquals("http://m.newsportal.example/wap/live.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkTheRetryImageLoadsTheTabs() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back. Clearing it makes the screen
		// start with the retry image visible and the pager gone.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		final TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
		View failed = main.findViewById(R.id.failed);
		assertEquals(View.VISIBLE, failed.getVisibility());
		assertEquals(View.GONE, newsPager(main).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network restored, tapping the retry image must load the tabs; the wait ends
		// once the pager's adapter has any page.
		failed.performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return newsPager(main).getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, newsPager(main).getVisibility());
	}

	@Test
	public void aBrokenOrEmptyTabAnswerShowsTheRetryImage() {
		// an error page, then a tab set without tabs, each at a new start of the app
		for (String answer : new String[] { "<html><body>502 Bad Gateway</body></html>", "{\"result\":true,\"data\":[]}" }) {
			// Each answer is tried from a fresh start through initAgain, so the second case does
			// not inherit the tabs or failure of the first.
			initAgain();
			StandInServer.breakRequests("get_allnews", answer);
			TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
			final View failed = main.findViewById(R.id.failed);
			waitFor(new Condition() {
				public boolean holds() {
					return failed.getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, newsPager(main).getVisibility());
			// Both an HTML error body and a result with an empty data array must end on the retry
			// image, with the pager gone and the latest dialog no longer showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void startedAgainAfterAFailedLoadItBuildsItsTabs() {
		StandInServer.breakRequests("get_allnews");
		TestActivity first = Robolectric.buildActivity(TestActivity.class).setup().get();
		final View failed = first.findViewById(R.id.failed);
		waitFor(new Condition() {
			public boolean holds() {
				return failed.getVisibility() == View.VISIBLE;
			}
		});
		// left with the back key, then started again
		first.finish();
		// The server is restored before startMain, which must build the tabs even though an
		// earlier instance failed to load and was finished.
		StandInServer.breakRequests(null);
		startMain();
	}

	@Test
	public void tabsFollowTheSavedOrder() throws Exception {
		// the channels chosen in channel management, stored with their order
		save("本地", 2);
		save("爆料", 1);
		save("头条", 3);
		// Saved orders are 爆料 1, 本地 2 and 头条 3. The expected titles put 头条 first despite its
		// higher order, and then the others by ascending order.
		TestActivity main = startMain();
		// the headline tab leads; 图片 and 直播 were not chosen
		assertEquals("头条,爆料,本地", titles(newsPager(main)));
	}

	/**
	 * Each SubTab is saved as selected, with column number 1, through Utils.getDb, the database
	 * the main screen is expected to read its channels from.
	 */
	private static void save(String title, int order) throws Exception {
		SubTab tab = new SubTab();
		tab.setTitle(title);
		tab.setColumnNum(1);
		tab.setSelected(1);
		tab.setOrderid(order);
		Utils.getDb(RuntimeEnvironment.getApplication()).save(tab);
	}

	/** The list dragged up until its last row shows. */
	private static void scrollToEnd(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Drags from 270 to 20 at most 30 times and stops once the last adapter position is
		// visible. The cap ends the loop even if the list never grows.
		for (int i = 0; i < 30 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			drag(list, 270, 20);
		}
	}

	private static void waitLoaded(final PullToRefreshListView list, final int rows) {
		waitFor(new Condition() {
			public boolean holds() {
				// The count must match, the footer must have left 加载中..., and no refresh may be
				// running, so a matching count seen in the middle of a load does not end the wait.
				return rows(list) == rows && !"加载中...".equals(footer(list)) && !list.isRefreshing();
			}
		});
	}

	@Test
	public void nextPageAppendedUntilAShortPage() {
		TestActivity main = startMain();
		// 本地 has 14 items: a full page of 12, then a page of 2
		PullToRefreshListView list = showTab(main, "本地");
		waitLoaded(list, 12);
		// Reaching the end asks for page two, which brings 2 rows, so 12 + 2 = 14. A page shorter
		// than 12 makes the footer read 无更多数据.
		scrollToEnd(list);
		waitLoaded(list, 14);
		assertEquals("无更多数据", footer(list));
		// the end reached, no more pages are asked for
		scrollToEnd(list);
		// 500 ms of looper time lets any request started by the second scroll land; the count
		// staying at 14 shows that no such request was made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(14, rows(list));
		assertEquals("无更多数据", footer(list));
	}

	@Test
	public void aBrokenNextPageIsOfferedAgain() {
		TestActivity main = startMain();
		final PullToRefreshListView list = pageList(newsPager(main), 0);
		// get_more_news is broken only after startMain, so the first page loads normally. The next
		// page then fails, and the footer offers a retry.
		StandInServer.breakRequests("get_more_news");
		scrollToEnd(list);
		waitFor(new Condition() {
			public boolean holds() {
				return "加载失败,点击加载更多".equals(footer(list));
			}
		});
		StandInServer.breakRequests(null);
		// After the server is restored, tapping the footer layout must load the next full page,
		// giving 12 + 12 = 24 rows.
		list.getRefreshableView().findViewById(R.id.get_moretweet_layout).performClick();
		waitLoaded(list, 24);
	}

	@Test
	public void gridEndReachedTwiceAsksForTheNextPageOnce() {
		TestActivity main = startMain();
		showTab(main, "图片");
		PullToRefreshGridView grid = (PullToRefreshGridView) ((FragContainerAdapter) newsPager(main).getAdapter()).getItem(2)
				.getView().findViewById(R.id.pull_refresh_grid);
		final GridView gv = grid.getRefreshableView();
		// the end of its 12 reached, and again before the next page (the last 2 of 14) has come
		for (int i = 0; i < 2; i++) {
			// onScroll with first 0 and visible equal to total reports the end as reached, and the
			// idle state change follows it. Both are sent twice before any answer arrives.
			grid.onScroll(gv, 0, gv.getCount(), gv.getCount());
			grid.onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		waitFor(new Condition() {
			public boolean holds() {
				return gv.getCount() > 12;
			}
		});
		// Ten more ticks after the first growth give a duplicate request time to add rows; exactly
		// 14 proves that only one page of 2 was appended.
		for (int i = 0; i < 10; i++) {
			tick();
		}
		assertEquals(14, gv.getCount());
	}

	@Test
	public void pullToRefreshReplacesTheList() {
		TestActivity main = startMain();
		final PullToRefreshListView list = pageList(newsPager(main), 0);
		// the headline list grown by its next pages
		scrollToEnd(list);
		waitFor(new Condition() {
			public boolean holds() {
				return rows(list) > 12 && !"加载中...".equals(footer(list));
			}
		});
		// back to the top, then pulled down from there
		ListView lv = list.getRefreshableView();
		// Drags from 20 to 270 until the first position is 0, at most 30 times. The longer drag to
		// 600 from the top then pulls to refresh.
		for (int i = 0; i < 30 && lv.getFirstVisiblePosition() > 0; i++) {
			drag(list, 20, 270);
		}
		drag(list, 20, 600);
		// Refresh replaces the list instead of appending to it: it goes back to 12 rows and leaves
		// the footer text empty.
		waitLoaded(list, 12);
		assertEquals("", footer(list));
	}

	@Test
	public void carouselRefreshedWithFewerAds() {
		TestActivity main = startMain();
		PullToRefreshListView list = pageList(newsPager(main), 0);
		// the first page again, now with one article and one ad where there were six
		StandInServer.breakRequests("get_more_news", "{\"result\":true,\"data\":[{\"id\":1,\"catid\":10,\"title\":\"一\",\"description\":\"\"}],"
				+ "\"hd\":[{\"id\":1,\"catid\":10,\"title\":\"一\"}]}");
		// The refresh is answered with the broken get_more_news body: one article in data and one
		// ad in hd. The carousel's adapter must drop to that single ad.
		drag(list, 20, 600);
		waitLoaded(list, 1);
		ViewPager ads = (ViewPager) list.getRefreshableView().findViewById(R.id.vpAdv);
		assertEquals(1, ads.getAdapter().getCount());
	}

	/** The view of row position (headers not counted) of a news list, as its adapter makes it. */
	private static View row(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		// Test positions skip the list's header views, such as the carousel, so the header count
		// is added before the adapter is asked for the row.
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	/** Taps row position (headers not counted) of a news list. */
	private static void tap(PullToRefreshListView list, int position) {
		int p = position + list.getRefreshableView().getHeaderViewsCount();
		// performItemClick receives the made row, with the same header-adjusted value passed as
		// both position and id.
		list.getRefreshableView().performItemClick(row(list, position), p, p);
	}

	@Test
	public void anItemOpensTheScreenOfItsKind() {
		final TestActivity main = startMain();
		PullToRefreshListView list = showTab(main, "本地");
		waitLoaded(list, 12);
		// 33: an article
		tap(list, 6);
		// The article must be opened with its newsid and catid as long extras and is_baoliao
		// false. The default of true makes a missing extra fail.
		Intent article = nextStarted(NewsDetailActivity.class);
		assertEquals(33L, article.getLongExtra("newsid", 0));
		assertEquals(11L, article.getLongExtra("catid", 0));
		assertEquals(false, article.getBooleanExtra("is_baoliao", true));
		// 27: a topic, by its topic id and title
		tap(list, 0);
		Intent topic = nextStarted(SpecialNewsActivity.class);
		assertEquals("1", topic.getSerializableExtra("0"));
		assertEquals("宜宾城市建设专题上线", topic.getSerializableExtra("1"));
		// 28: a forum post
		tap(list, 1);
		assertEquals("1", ((ForumItemVo) nextStarted(InteractionDetailActivityTest.class).getSerializableExtra("0")).getTid());
		// 29: an ad, by its ad link; 30: an outside link
		tap(list, 2);
		assertEquals("http://www.mediagroup.example/ad/house.html", nextStarted(ADVActivity.class).getSerializableExtra("0"));
		tap(list, 3);
		assertEquals("http://www.mediagroup.example/festival/index.html", nextStarted(ADVActivity.class).getSerializableExtra("0"));
		// 31: a picture set, read from the server first
		tap(list, 4);
		// A picture set opens only after its picture list is fetched, so the test waits for any
		// started activity before reading it. The gallery must receive 4 URLs and id 31.
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent gallery = nextStarted(HxGalleryActivity.class);
		assertEquals(4, gallery.getStringArrayExtra("urls").length);
		assertEquals(31L, gallery.getLongExtra("id", 0));
		// an item of the 爆料 tab shows its description under its title, and is opened as a news tip
		PullToRefreshListView tips = showTab(main, "爆料");
		// The 爆料 tab must load 5 rows, and its first row shows the description that the other
		// tabs' rows are not checked for.
		waitLoaded(tips, 5);
		TextView description = (TextView) row(tips, 0).findViewById(R.id.news_desc);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("网友来信反映的问题", description.getText().toString());
		tap(tips, 0);
		assertEquals(true, nextStarted(NewsDetailActivity.class).getBooleanExtra("is_baoliao", false));
	}
}
