/*
 * Exercises several parts, each inside a bare BaseActivity built by host(): the ad saver task
 * against the local database, the list footer's loading states, the forum post row adapter, and
 * the comment and news comparators. The database test polls through waitFor with a Condition,
 * because it does not assume the save has finished when execute returns. The view tests act
 * directly on freshly built views and read results back through view ids, child indexes and image
 * tags.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.ReplyActivity;
import com.obdatia.city.yb.adapter.InteractionDetailAdapter;
import com.obdatia.city.yb.task.SaveAdvTask;
import com.obdatia.city.yb.utils.CommentComparator;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.MsgComparator;
import com.obdatia.city.yb.vo.Adv;
import com.obdatia.city.yb.vo.Comment;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.interaction.InteractionDetail;
import com.obdatia.city.yb.widget.ListViewFooter;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The parts nothing in the app uses yet, each in a plain host screen: the ad saver, the list
 * footer, the thread post rows and the two orderings.
 */
public class PartsTest extends AppTestCase {

	/**
	 * Builds a BaseActivity through its full setup lifecycle, so the parts under test get a real
	 * context, resources and preferences; every test takes a fresh one.
	 */
	private static BaseActivity host() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void savedAdReplacesTheOneOfTheSameNews() throws Exception {
		BaseActivity host = host();
		// Opens cityportal.db in the folder InitUtil gives, which is where the test expects
		// SaveAdvTask to write. Creating the Adv table first means count() reads zero rows rather
		// than falling back to -1 because the table is missing.
		final DbUtils db = DbUtils.create(host, InitUtil.getDbFolderPath(host), "cityportal.db");
		db.createTableIfNotExist(Adv.class);
		new SaveAdvTask(host).execute(GsonTools.getVo("{newsId:7,name:'旧',advPic:'http://x/1.png'}", Adv.class));
		waitFor(new Condition() {
			public boolean holds() {
				return count(db) == 1;
			}
		});
		// A second ad with the same newsId 7 but another picture. The condition below passes only
		// when exactly one row remains and it carries the second picture, so the save must replace
		// the first row, not add to it.
		new SaveAdvTask(host).execute(GsonTools.getVo("{newsId:7,name:'新',advPic:'http://x/2.png'}", Adv.class));
		waitFor(new Condition() {
			public boolean holds() {
				try {
					List<Adv> all = db.findAll(Adv.class);
					return all.size() == 1 && "http://x/2.png".equals(all.get(0).getAdvPic());
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/**
	 * Number of stored ads, or -1 when the read throws. The waiting condition wants exactly 1, and
	 * -1 never equals it, so a read error keeps the wait going instead of failing at once.
	 */
	private static int count(DbUtils db) {
		try {
			return db.findAll(Adv.class).size();
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void footerFollowsTheLoading() {
		BaseActivity host = host();
		ListView list = new ListView(host);
		ListViewFooter footer = new ListViewFooter(host, list);
		footer.onLoading();
		// onLoading must attach the footer to the bare list; the later lookups by id through the
		// list only work because the footer is attached.
		assertEquals(1, list.getFooterViewsCount());
		assertTrue(footer.isLoading());
		footer.loadingFinish();
		assertFalse(footer.isLoading());
		final int[] clicks = { 0 };
		footer.loadMore(new View.OnClickListener() {
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		// Clicking the footer's layout must run the listener given to loadMore exactly once;
		// afterwards the footer text reads the click-to-load-more prompt.
		list.findViewById(R.id.get_moretweet_layout).performClick();
		assertEquals(1, clicks[0]);
		assertEquals("点击加载更多", ((TextView) list.findViewById(R.id.listview_foot_more)).getText().toString());
		// added once only, and taken away
		footer.noMoreToLoad();
		assertEquals(1, list.getFooterViewsCount());
		footer.hideFooter();
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void postRowShowsTextAndPicturesAndReplies() {
		BaseActivity host = host();
		// a stored size above the largest is shown at the largest, 26
		PreferenceManager.getDefaultSharedPreferences(host).edit().putFloat("topicFontSize", 30).commit();
		// The message mixes a div, an inline img tag and an [attach]9[/attach] marker whose id
		// keys into attachments. The adapter is expected to split it, in message order, into text
		// and picture views. With first and number both '1', the counter field is expected to read
		// 楼主.
		InteractionDetail post = GsonTools.getVo("{pid:'11',tid:'3',author:'老王',authorid:'5',dateline:'2016-4-23',"
				+ "first:'1',number:'1',formhash:'fh',message:'<div>开头</div><img src=\"http://bbs.forum.example/a.png\">"
				+ "中间[attach]9[/attach]结尾',attachments:{'9':{imageUrl:'http://bbs.forum.example/b.png'}}}",
				InteractionDetail.class);
		InteractionDetailAdapter adapter = new InteractionDetailAdapter(new ArrayList<InteractionDetail>(Arrays.asList(post)),
				host, R.layout.item_interaction_detail);
		LinearLayout row = (LinearLayout) adapter.getView(0, null, new ListView(host));
		assertEquals("老王", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("楼主", ((TextView) row.findViewById(R.id.tv_comment_num)).getText().toString());
		// after the header: text, picture, text, attached picture, text
		assertEquals(6, row.getChildCount());
		assertEquals("开头", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals("http://bbs.forum.example/a.png", ((ImageView) row.getChildAt(2)).getTag());
		assertEquals("中间", ((TextView) row.getChildAt(3)).getText().toString());
		assertEquals("http://bbs.forum.example/b.png", ((ImageView) row.getChildAt(4)).getTag());
		assertEquals("结尾", ((TextView) row.getChildAt(5)).getText().toString());
		// 26 sp is converted to pixels with the host's display metrics and compared with the text
		// size, within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 26, host.getResources().getDisplayMetrics()),
				((TextView) row.getChildAt(5)).getTextSize(), 0.01);
		// the header answers the post
		row.findViewById(R.id.rl_header).performClick();
		// The header click must start ReplyActivity for a result, with the post under extra "1"
		// and its formhash under extra "2".
		Intent reply = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(post.getPid(), ((InteractionDetail) reply.getSerializableExtra("1")).getPid());
		assertEquals("fh", reply.getStringExtra("2"));
	}

	@Test
	public void commentsOldestFirstNewsNewestFirst() {
		// Comment times carry minutes. After CommentComparator the earliest of the three must be
		// first and the latest last.
		List<Comment> comments = new ArrayList<Comment>();
		for (String t : new String[] { "2016-04-23 10:00", "2016-04-22 09:00", "2016-04-23 08:00" }) {
			Comment c = new Comment();
			c.setAddtime(t);
			comments.add(c);
		}
		Collections.sort(comments, new CommentComparator());
		assertEquals("2016-04-22 09:00", comments.get(0).getAddtime());
		assertEquals("2016-04-23 10:00", comments.get(2).getAddtime());
		// News dates carry no time. MsgComparator must put the latest first, the reverse of the
		// comment order.
		List<News> news = new ArrayList<News>();
		for (String t : new String[] { "2016-04-22", "2016-04-23", "2016-04-21" }) {
			News n = new News();
			n.setAddDate(t);
			news.add(n);
		}
		Collections.sort(news, new MsgComparator());
		assertEquals("2016-04-23", news.get(0).getAddDate());
		assertEquals("2016-04-21", news.get(2).getAddDate());
	}
}
