/*
 * Adds article 2 of channel 10 to the favourites from its detail screen, then opens MyFavActivity
 * and checks the list and the tap-through.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.MyFavActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.vo.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An article added to this device's favourites shows in the favourites list, which opens it.
 */
public class FavouriteTest extends ReadingTestCase {

	@Test
	public void aFavouriteAddedIsListedAndOpens() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("newsid", 2L);
		intent.putExtra("catid", 10L);
		final NewsDetailActivity detail = openArticle(intent);
		// The favourite is only saved once the "收藏成功" toast shows, so the favourites screen is not
		// built until the wait below has passed.
		detail.findViewById(R.id.iv_fav).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		MyFavActivity favourites = Robolectric.buildActivity(MyFavActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				// Rows are data items beyond the list's header and footer views, so this waits
				// until the favourites have loaded into the adapter.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// In a ListView with headers, the first data row's adapter position is the header count.
		int first = list.getHeaderViewsCount();
		News news = (News) list.getAdapter().getItem(first);
		assertEquals("南溪区公交线路调整", news.getTitle());
		// Exactly one data row, because the setUp in ReadingTestCase starts each test with no
		// favourites.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		// The favourites row opens the detail screen with the same newsid and catid the article
		// was saved with.
		Intent opened = nextStarted(NewsDetailActivity.class);
		assertEquals(2L, opened.getLongExtra("newsid", 0));
		assertEquals(10L, opened.getLongExtra("catid", 0));
	}
}
