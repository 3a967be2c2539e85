/*
 * Checks, without any screen, the rules the screens rely on: ServerData2ClientData parsing live
 * answers fetched from StandInServer, Utils' empty, email and md5 checks, how Const and Utils
 * build request URLs, and the xUtils query the news tab uses for stored tabs. Answers are fetched
 * the same way the app builds its addresses, through Const.uri2url, so the address rules and the
 * parser are tested together. The server is started once for the class and not reset, since these
 * tests only read from it.
 */
package com.obdatia.city.yb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.vo.Comment;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.vo.SubTab;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The rules the screens rest on: the parser on the site's answers, Utils' checks, the request
 * addresses, and stored tabs read back with the news tab's own query.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

	@BeforeClass
	public static void startServer() {
		// The server is started once for the whole class.
		StandInServer.start();
	}

	/** The site's answer to uri, as the app asks for it. */
	private static JSONObject site(String uri) throws Exception {
		// uri2url turns the app-relative uri into the full address the app would request.
		InputStream in = new URL(Const.uri2url(uri)).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop; each chunk is copied only
		// up to the number of bytes actually read.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The whole body is decoded as UTF-8 before parsing, so multi-byte characters are never
		// split across buffer chunks.
		return new JSONObject(out.toString("UTF-8"));
	}

	@Test
	public void tabsCarryTheirNewsAndOnlyTheHeadlineTabTheCarousel() throws Exception {
		ArrayList<NewsSubTab> tabs = ServerData2ClientData.jsonArraySubTabNews(
				site(Const.TAB_ALL_DATASOURCE + "&act=flash_news"), RuntimeEnvironment.getApplication());
		assertEquals("头条", tabs.get(0).getSubTab().getTitle());
		assertEquals(12, tabs.get(0).getNewsList().size());
		assertEquals(6, tabs.get(0).getHdList().size());
		// Only the first (headline) tab has a carousel list; for other tabs it is null, not empty.
		assertNull(tabs.get(1).getHdList());
	}

	@Test
	public void aNewsPageAndThePageAfterTheLast() throws Exception {
		String page = Const.GET_NEWS_MORE + "&catid=10&page=";
		ArrayList<News> second = ServerData2ClientData.getNewsListFromJSONObject(site(page + 2), RuntimeEnvironment.getApplication());
		assertEquals(12, second.size());
		assertEquals(10, second.get(0).getCatid());
		// Page 9 is past the last page, and the parser returns an empty list for it rather than
		// null.
		assertTrue(ServerData2ClientData.getNewsListFromJSONObject(site(page + 9), RuntimeEnvironment.getApplication()).isEmpty());
	}

	@Test
	public void anArticleWithItsPictures() throws Exception {
		News news = ServerData2ClientData.jsonObject2News(site(Const.GET_NEWS_DETAIL + "&id=3&catid=10"), RuntimeEnvironment.getApplication());
		assertEquals(3, news.getId());
		assertFalse(news.getContent().isEmpty());
		// an article's pictures come as "pics", a picture set's as "pictureurls"
		assertEquals(2, news.getPics().size());
		assertTrue(news.getPics().get(0).getUrl().startsWith("http://"));
	}

	@Test
	public void aFailedTabPageIsNullWithTheSitesMessage() throws Exception {
		assertNull(ServerData2ClientData.getNewsSubTabFromJSONObject(site(Const.TAB_ONE_DATASOURCE + "&catid=999"),
				RuntimeEnvironment.getApplication()));
		// Catid 999 does not exist; the parser returns null and shows the site's error message as
		// a toast.
		assertEquals("栏目不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsWithTheirTimeAndNoneForAnArticleWithout() throws Exception {
		ArrayList<Comment> comments = ServerData2ClientData.getCommentListFromJSONObject(
				site(Const.COMMENT_LIST + "&commentid=content_10-1-1&page=1"), RuntimeEnvironment.getApplication());
		// Ten is one full page of comments.
		assertEquals(10, comments.size());
		// creat_at comes in seconds and shows with the time of day
		assertTrue(comments.get(0).getAddtime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertNull(ServerData2ClientData.getCommentListFromJSONObject(
				site(Const.COMMENT_LIST + "&commentid=content_10-2-1&page=1"), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aTopicsBannerAndDescription() throws Exception {
		// ZHUANTI already includes DOMAIN, so that prefix is cut off to leave the relative form
		// uri2url expects, followed by topic id 1.
		JSONObject topic = site(Const.ZHUANTI.substring(Const.DOMAIN.length()) + "1");
		assertEquals("城市规划、交通建设一网打尽", ServerData2ClientData.getSpecialInfoFormJson(topic).getDescription());
		assertTrue(ServerData2ClientData.getSpecialInfoFormJson(topic).getBanner().startsWith("http://"));
	}

	@Test
	public void checks() {
		assertTrue(Utils.isEmpty((String) null));
		assertTrue(Utils.isEmpty(""));
		assertTrue(Utils.isEmpty("  "));
		// Whitespace only and the literal "NULL" both count as empty, but "0" does not.
		assertTrue(Utils.isEmpty("NULL"));
		assertFalse(Utils.isEmpty("0"));
		assertTrue(Utils.isEmpty(new ArrayList<String>()));
		assertFalse(Utils.isEmpty(Arrays.asList("a")));

		assertTrue(Utils.checkEmail("a.b@c-d.com"));
		// These cases show that the part after @ has to contain a dot and that a one-letter final
		// label is rejected.
		assertFalse(Utils.checkEmail("a.b@c"));
		assertFalse(Utils.checkEmail("a@b.c"));
		assertFalse(Utils.checkEmail("ab.com"));

		// The digest comes back as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
		// a byte under 0x10 keeps its leading zero
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
	}

	@Test
	public void requestAddresses() {
		assertEquals("https://m.newsportal.example/index.php?m=content&c=index&a=get_pic&huaxiwin=huaxiwin&mv=" + Const.MV,
				Const.uri2url(Const.GET_PIC));
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		// the flash news tab always asks as on wifi; others follow auto mode
		YBApplication.AUTO_MODE = false;
		// The parameters are joined with & when the URL already has a query and with ? when it has
		// none; in both cases network=1.
		assertTrue(Utils.buildTabUrl(activity, "http://x/a?act=flash_news").startsWith(
				"http://x/a?act=flash_news&huaxiwin=huaxiwin&client_version=20160423&network=1&width="));
		assertTrue(Utils.buildTabUrl(activity, "http://x/a").startsWith("http://x/a?huaxiwin=huaxiwin&client_version=20160423&network=1&width="));
	}

	@Test
	public void storedTabsReadBackWithTheNewsTabsQuery() throws Exception {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		DbUtils db = Utils.getDb(activity);
		// The table has to exist before save.
		db.createTableIfNotExist(SubTab.class);
		// The arguments are catid, columnNum, selected, orderid; only catids 11 and 10 have
		// columnNum 1 and selected 1.
		db.save(tab(11, 1, 1, 2));
		db.save(tab(12, 1, 0, 0));
		db.save(tab(10, 1, 1, 1));
		db.save(tab(50, 2, 1, 0));
		List<SubTab> shown = db.findAll(Selector.from(SubTab.class)
				.where(WhereBuilder.b("columnNum", "=", 1).and("selected", "=", 1).expr("order by orderid asc")));
		// The query drops 12 (not selected) and 50 (column 2), then sorts the two left by orderid
		// ascending, so 10 (orderid 1) comes before 11 (orderid 2).
		assertEquals(2, shown.size());
		assertEquals(10, shown.get(0).getCatid());
		assertEquals(11, shown.get(1).getCatid());
	}

	private static SubTab tab(int catid, int columnNum, int selected, int orderid) {
		SubTab tab = new SubTab();
		tab.setCatid(catid);
		// The title is derived from catid so that every saved row has a non-empty title.
		tab.setTitle("t" + catid);
		tab.setColumnNum(columnNum);
		tab.setSelected(selected);
		tab.setOrderid(orderid);
		return tab;
	}
}
