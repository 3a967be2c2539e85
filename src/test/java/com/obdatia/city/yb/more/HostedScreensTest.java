/*
 * Tests fragments that no screen starts by adding each one to a bare BaseActivity's content view.
 * host adds the fragment and waits for its pager to get tabs from the server; page selects a tab
 * and returns that tab fragment's view. The life, digest and picture screens are checked for tab
 * titles and for the list, grid or web view of a tab. breakRequests makes the life request fail so
 * the retry image shows, and tapping that image once requests work again builds the tabs. The
 * reply screen refuses text under ten characters with a toast.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.NewsReplyActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.DigestFragment;
import com.obdatia.city.yb.fragment.LifeFragment;
import com.obdatia.city.yb.fragment.TabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The screens nothing in the app starts, each where a host screen puts it: the life, digest and
 * picture tab screens build their tabs from the server's set; the reply screen checks the length.
 */
public class HostedScreensTest extends AppTestCase {

	/** The pager of the tab screen hosted in a plain screen, once its tabs are built. */
	private static ViewPager host(Fragment screen) {
		hostOnly(screen);
		final ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.fragment_info_viewpager);
		// The tabs come from a server request, so the adapter starts empty.
		waitFor(new Condition() {
			public boolean holds() {
				return pager.getAdapter().getCount() > 0;
			}
		});
		return pager;
	}

	private static void hostOnly(Fragment screen) {
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
		// executePendingTransactions runs the commit at once instead of on a later looper pass, so
		// the fragment's view exists when this returns.
		host.getSupportFragmentManager().executePendingTransactions();
	}

	private static View page(ViewPager pager, int position) {
		// Selecting a tab makes the pager create that page's fragment; idling runs this before
		// getView is read.
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragContainerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	@Test
	public void lifeTabsFromGetLife() {
		ViewPager pager = host(LifeFragment.initLifeFragment());
		assertEquals("美食,旅游,便民查询", titles(pager));
		assertTrue(page(pager, 0).findViewById(R.id.news_list) instanceof PullToRefreshListView);
		// the web tab shows its page
		ViewGroup web = (ViewGroup) page(pager, 2);
		// The web tab's root holds the web view as its second child.
		assertTrue(web.getChildAt(1) instanceof WebView);
		assertEquals("http://m.citynews.example/query/", shadowOf((WebView) web.getChildAt(1)).getLastLoadedUrl());
	}

	@Test
	public void aBrokenLifeTabAnswerShowsTheRetryImage() {
		// From here on, requests named get_life fail until breakRequests(null) is called.
		StandInServer.breakRequests("get_life");
		Fragment screen = LifeFragment.initLifeFragment();
		hostOnly(screen);
		final View failed = screen.getView().findViewById(R.id.failed);
		waitFor(new Condition() {
			public boolean holds() {
				return failed.getVisibility() == View.VISIBLE;
			}
		});
		// tapped once the server answers again, it builds the tabs
		StandInServer.breakRequests(null);
		failed.performClick();
		final ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.fragment_info_viewpager);
		waitFor(new Condition() {
			public boolean holds() {
				return pager.getAdapter().getCount() > 0;
			}
		});
		assertEquals("美食,旅游,便民查询", titles(pager));
	}

	@Test
	public void digestTabsFromGetJournal() {
		ViewPager pager = host(DigestFragment.initDigestFragment());
		assertEquals("周刊,评论", titles(pager));
		assertTrue(page(pager, 1).findViewById(R.id.news_list) instanceof PullToRefreshListView);
	}

	@Test
	public void pictureTabsFromGetPic() {
		ViewPager pager = host(TabFragment.initTabFragment());
		assertEquals("摄影,图说宜宾", titles(pager));
		assertTrue(page(pager, 1).findViewById(R.id.pull_refresh_grid) instanceof PullToRefreshGridView);
	}

	@Test
	public void replyShorterThanTenIsRefused() {
		NewsReplyActivity reply = Robolectric.buildActivity(NewsReplyActivity.class).setup().get();
		((EditText) reply.findViewById(R.id.post_content)).setText("太短了");
		// The length check runs on the click with no wait, so its toast is already the latest when
		// read.
		reply.findViewById(R.id.gRightBtn).performClick();
		assertEquals("回复内容不能少于10个字符", ShadowToast.getTextOfLatestToast());
	}
}
