/*
 * Tests an article's comment screen, opened by tapping the comment count on its detail screen. The
 * comment list is a LinearLayout whose first child is the post form and whose last child is a
 * status row, either "more" or "no comments", with comment rows in between. Child counts therefore
 * work out to the form plus comments plus one status row. Because ReadingTestCase resets the
 * server data before each test, article 1 always has twelve comments and article 2 none.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.CommentActivity;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An article's comments, opened from its comment count: pages of ten, and a comment posted.
 */
public class CommentTest extends ReadingTestCase {

	/** The comments of an article of channel 10, from its detail screen's comment count. */
	private CommentActivity openComments(long newsid) {
		// catid 10 is fixed here, so only articles of that channel can be opened this way.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("newsid", newsid);
		intent.putExtra("catid", 10L);
		NewsDetailActivity detail = openArticle(intent);
		detail.findViewById(R.id.numofcomment).performClick();
		// The comment screen is only started by the click, so openNext picks up the activity that
		// click launched.
		return openNext(CommentActivity.class);
	}

	private static LinearLayout list(CommentActivity comments) {
		return (LinearLayout) comments.findViewById(R.id.commentList);
	}

	@Test
	public void commentsArePagedUntilNoMore() {
		// article 1 has twelve comments
		final CommentActivity comments = openComments(1);
		// the post form, the first ten comments, the "more" row
		waitFor(new Condition() {
			public boolean holds() {
				// Twelve children is one form, ten comments (the first page) and one "more" row.
				return list(comments).getChildCount() == 12;
			}
		});
		assertEquals("评论: 翠屏区新建学校开学", ((TextView) comments.findViewById(R.id.reTitle)).getText().toString());
		// Child 0 is the form, so child 1 is the first comment.
		assertEquals("评论：说得好（1）", ((TextView) list(comments).getChildAt(1).findViewById(R.id.content)).getText().toString());

		android.view.View more = comments.findViewById(R.id.loaderMoreText);
		((android.view.View) more.getParent()).performClick();
		// the last two come in before the "more" row, which goes once there are no more
		waitFor(new Condition() {
			public boolean holds() {
				// Thirteen children is the form plus all twelve comments; the "more" row has been
				// removed because the second page had only two.
				return list(comments).getChildCount() == 13;
			}
		});
		assertNull(comments.findViewById(R.id.loaderMoreText));
		// Index 12 is the last child: form at 0, comments at 1 to 12.
		assertEquals("评论：支持（12）", ((TextView) list(comments).getChildAt(12).findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void aPostedCommentShowsFirstAndAnEmptyOneIsRefused() {
		// article 2 has none: the row under the form says so
		final CommentActivity comments = openComments(2);
		waitFor(new Condition() {
			public boolean holds() {
				return "暂无评论，快来抢沙发吧".equals(((TextView) comments.findViewById(R.id.loaderMoreText)).getText().toString());
			}
		});

		// not logged in: the button sends to the login screen, where the user logs in
		comments.findViewById(R.id.commentBtn).performClick();
		// The comment screen object stays alive behind the login screen and is used again after
		// login, so the login state must be shared beyond LoginActivity.
		LoginActivity login = openNext(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText("江北老王");
		((EditText) login.findViewById(R.id.login_pass)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "登录成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		comments.findViewById(R.id.commentBtn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused post left the list alone: still the form and the "no comments" row.
		assertEquals(2, list(comments).getChildCount());

		((EditText) comments.findViewById(R.id.reContent)).setText("公交方便多了");
		comments.findViewById(R.id.commentBtn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// the comment in place of the "no comments" row, under the user's name
		assertEquals(2, list(comments).getChildCount());
		TextView first = (TextView) list(comments).getChildAt(1).findViewById(R.id.content);
		assertEquals("评论：公交方便多了", first.getText().toString());
		assertEquals("江北老王", ((TextView) list(comments).getChildAt(1).findViewById(R.id.username)).getText().toString());
		// After a successful post the input box is cleared.
		assertEquals("", ((EditText) comments.findViewById(R.id.reContent)).getText().toString());
	}
}
