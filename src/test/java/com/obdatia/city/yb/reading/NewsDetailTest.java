/*
 * Tests the article detail screen: reaching it from the main screen's first news list, how its
 * body is laid out, and where its pictures lead. The body container ll_content gets one child per
 * paragraph, picture and caption, in order, so the tests count and index into it. The
 * openArticle(long, boolean) overload builds the intent for channel 10 and hands it to the
 * inherited openArticle, which waits until the title has loaded.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.DragActivity;
import com.obdatia.city.yb.activity.GalleryActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.NewsFragment;
import com.obdatia.city.yb.vo.News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Reading an article opened from the news list: its text in the chosen font size, related
 * articles, its pictures.
 */
public class NewsDetailTest extends ReadingTestCase {

	/**
	 * album is put under the "is_iamges" key, which switches a tapped picture from the
	 * single-picture zoom to the whole-album gallery.
	 */
	static NewsDetailActivity openArticle(long newsid, boolean album) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("newsid", newsid);
		intent.putExtra("catid", 10L);
		intent.putExtra("is_iamges", album);
		return openArticle(intent);
	}

	@Test
	public void anArticleOpenedFromTheNewsListShowsItsTitleAndBody() {
		// as in a new process: an earlier test's main screen may have left its tab load failed
		NewsFragment.isInitSuccess = true;
		TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
		waitFor(new Condition() {
			public boolean holds() {
				// The pager's adapter is set only once the tabs have loaded, so this waits for
				// both a non-null adapter and at least one page.
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		// the first channel's list
		View page = ((FragContainerAdapter) pager.getAdapter()).getItem(0).getView();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int first = list.getHeaderViewsCount();
		assertEquals("翠屏区新建学校开学", ((News) list.getAdapter().getItem(first)).getTitle());
		// The view passed to performItemClick comes from getView at the data row's adapter
		// position, so the row's click listener sees the same position and id.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);

		// Whatever intent the list tap started is opened as the detail screen, so the newsid and
		// catid come from the list item itself.
		NewsDetailActivity detail = openArticle(nextStarted(NewsDetailActivity.class));
		assertEquals("翠屏区新建学校开学", ((TextView) detail.findViewById(R.id.layout_news_detail_title)).getText().toString());
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.ll_content);
		// This article's body has two children, and its paragraph text is in child 1.
		assertEquals(2, content.getChildCount());
		assertEquals("据介绍，下一步将继续完善配套设施，方便市民出行和生活。", ((TextView) content.getChildAt(1)).getText().toString());
	}

	@Test
	public void theBodyIsInTheChosenFontSizeAndRelatedArticlesOpen() {
		// The font size preference is committed before the screen opens, so the detail screen
		// reads 22 when it builds the body.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("topicFontSize", 22).commit();
		NewsDetailActivity detail = openArticle(2, false);

		LinearLayout content = (LinearLayout) detail.findViewById(R.id.ll_content);
		// three paragraphs, then the picture with its caption
		assertEquals(5, content.getChildCount());
		TextView first = (TextView) content.getChildAt(0);
		assertEquals("记者从有关部门获悉，此项工作已按计划推进，群众反映良好。", first.getText().toString());
		// getTextSize returns pixels, so dividing by scaledDensity turns it back into sp before
		// comparing it with the stored 22.
		float sp = detail.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(22f, first.getTextSize() / sp, 0.01f);
		assertTrue(content.getChildAt(3) instanceof ImageView);
		assertEquals("南溪区公交线路调整 1", ((TextView) content.getChildAt(4)).getText().toString());
		assertEquals("掌上宜宾", ((TextView) detail.findViewById(R.id.layout_news_detail_from)).getText().toString());

		// the heading, then the other articles of the channel
		LinearLayout related = (LinearLayout) detail.findViewById(R.id.news_list);
		// Four children is a heading followed by three related articles from the channel; child 1
		// is the first article.
		assertEquals(4, related.getChildCount());
		View row = related.getChildAt(1);
		assertEquals("翠屏区新建学校开学", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		row.performClick();
		Intent opened = nextStarted(NewsDetailActivity.class);
		assertEquals(1L, opened.getLongExtra("newsid", 0));
	}

	@Test
	public void aPictureOpensAloneOrWithTheWholeAlbum() {
		// an ordinary article (two paragraphs, two pictures with captions): the tapped picture, to zoom
		LinearLayout content = (LinearLayout) openArticle(3, false).findViewById(R.id.ll_content);
		// Article 3's body runs paragraph, paragraph, picture, caption, picture, caption, so index
		// 4 is the second picture.
		content.getChildAt(4).performClick();
		Intent drag = nextStarted(DragActivity.class);
		// A lone picture is sent to DragActivity as its URL under extra "0".
		assertEquals("http://m.city.example/thumb/thumb.php?src=/uploadfile/pic/3_2.png", drag.getSerializableExtra("0"));

		// a picture album (three paragraphs, two pictures): all its pictures, in the gallery
		content = (LinearLayout) openArticle(18, true).findViewById(R.id.ll_content);
		// Album 18 runs three paragraphs then two pictures, so index 3 is the first picture.
		content.getChildAt(3).performClick();
		Intent gallery = nextStarted(GalleryActivity.class);
		// The gallery gets every picture URL in one string, joined by commas in body order.
		assertEquals("http://m.city.example/thumb/thumb.php?src=/uploadfile/pic/18_1.png,"
				+ "http://m.city.example/thumb/thumb.php?src=/uploadfile/pic/18_2.png", gallery.getSerializableExtra("0"));
		GalleryActivity pictures = open(GalleryActivity.class, gallery);
		// The gallery opens at the first picture, out of the two passed in.
		assertEquals("图      1/2", ((TextView) pictures.findViewById(R.id.tips)).getText().toString());
	}
}
