/*
 * Tests the forum tab end to end against the server's boards and threads. It covers the board tabs
 * and their paged thread lists, the ad header, a failed board list and its retry, and saving a
 * board choice. It also covers reading a thread page by page, replying and posting with or without
 * a picture, and input refused locally. Work that answers on other threads is awaited with
 * waitFor, and request failures are set with StandInServer.breakRequests and lifted with null. The
 * helpers at the end post through a failed upload and feed a picture through the pick and crop
 * results.
 */
package com.obdatia.city.yb.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.InteractionChannelActivity;
import com.obdatia.city.yb.activity.InteractionDetailActivityTest;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.MyPostActivity;
import com.obdatia.city.yb.activity.PostTopicActivity;
import com.obdatia.city.yb.activity.ReplyActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.AdvsAdapter;
import com.obdatia.city.yb.fragment.InteractionFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class ForumTest extends ForumTestCase {

	@Test
	public void boardsAreTabsWithTheirThreads() {
		TestActivity main = startMain();
		InteractionFragment forum = openForum(main);
		// the first four boards of the server's six on the first run
		assertEquals("城市论坛,二手市场,求职招聘,情感天地", boards(forum));
		final ListView threads = threads(forum, 0);
		// A page is 20 threads, so the first load of a 25-thread board shows 20.
		assertEquals(20, rows(threads));
		assertEquals("分享一组三江口的照片（1）", subject(threads, 0));
		// the first board carries the forum's ads above its threads
		waitFor(new Condition() {
			public boolean holds() {
				return threads.findViewById(R.id.vpAdv) != null;
			}
		});
		assertEquals("论坛活动：晒晒你的家乡", ((TextView) threads.findViewById(R.id.adv_title)).getText().toString());
		// dragged to its end, the board's next page (the last 5 of 25)
		View board = (View) threads.getParent();
		// Drags up from near the bottom to near the top until the last position, the footer, is on
		// screen. It tries at most 30 times, so a list that never scrolls cannot loop forever.
		for (int i = 0; i < 30 && threads.getLastVisiblePosition() < threads.getCount() - 1; i++) {
			drag(board, board.getHeight() - 10, 10);
		}
		// Reaching the end loads page two with 5 more rows: 20 + 5 = 25.
		waitFor(new Condition() {
			public boolean holds() {
				return rows(threads) == 25;
			}
		});
	}

	@Test
	public void adsTakenAwayLetGoOfTheirPages() {
		final ListView threads = threads(openForum(startMain()), 0);
		waitFor(new Condition() {
			public boolean holds() {
				return threads.findViewById(R.id.vpAdv) != null;
			}
		});
		ViewPager ads = (ViewPager) threads.findViewById(R.id.vpAdv);
		// Both ad pages are built: the current one and its neighbour.
		assertEquals(2, ads.getChildCount());
		// the ads taken away while shown, then the pager given up: the pages it showed go
		((AdvsAdapter) ads.getAdapter()).removeAll();
		// setAdapter(null) has the old adapter destroy each page it holds. Reaching 0 children
		// means AdvsAdapter handled that after its list was emptied.
		ads.setAdapter(null);
		assertEquals(0, ads.getChildCount());
	}

	@Test
	public void aBrokenBoardListShowsTheRetryImage() {
		// Set before the main screen opens, so the board list's first request already fails.
		StandInServer.breakRequests("module=hotforum");
		TestActivity main = startMain();
		// This button shows the forum tab. Its fragment is then looked up among the manager's
		// fragments, and the last InteractionFragment found is used.
		main.findViewById(R.id.btn_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		InteractionFragment forum = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof InteractionFragment) {
				forum = (InteractionFragment) f;
			}
		}
		final View failed = forum.rootView.findViewById(R.id.failed);
		// The failure image shows once the failed answer reaches the main thread.
		waitFor(new Condition() {
			public boolean holds() {
				return failed.getVisibility() == View.VISIBLE;
			}
		});
		// tapped once the server answers again, it loads the boards
		StandInServer.breakRequests(null);
		// The tap retries the request, which now succeeds.
		failed.performClick();
		final ViewPager pager = boardPager(forum);
		waitFor(new Condition() {
			public boolean holds() {
				return pager.getAdapter().getCount() > 0;
			}
		});
		assertEquals("城市论坛,二手市场,求职招聘,情感天地", boards(forum));
	}

	@Test
	public void boardChoiceSavedAndTabsRebuilt() {
		TestActivity main = startMain();
		InteractionFragment forum = openForum(main);
		forum.rootView.findViewById(R.id.im_selected_tab).performClick();
		InteractionChannelActivity channels = next(InteractionChannelActivity.class);
		GridView shown = (GridView) channels.findViewById(R.id.userGridView);
		GridView others = (GridView) channels.findViewById(R.id.otherGridView);
		// The shown grid starts with the four default boards.
		assertEquals(4, shown.getAdapter().getCount());
		// 二手市场 and 求职招聘 put away (the others: 美食天地, 摄影作品, 二手市场, 求职招聘), then
		// 摄影作品 and 求职招聘 shown again, last
		shown.performItemClick(null, 1, 1);
		shown.performItemClick(null, 1, 1);
		others.performItemClick(null, 1, 1);
		others.performItemClick(null, 2, 2);
		// Back ends the choice. After the looper runs, the forum tab has rebuilt its tabs in the
		// saved order.
		channels.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("城市论坛,情感天地,摄影作品,求职招聘", boards(forum));
		// The third tab's first thread belongs to the newly shown board, so that tab's list was
		// loaded for it and not left over from the old board.
		assertEquals("摄影作品：今年的樱花开了", subject(threads(forum, 2), 0));

		// the next start shows the saved choice in its order
		TestActivity again = startMain();
		assertEquals("城市论坛,情感天地,摄影作品,求职招聘", boards(openForum(again)));
	}

	@Test
	public void threadReadToItsLastPage() {
		TestActivity main = startMain();
		ListView threads = threads(openForum(main), 0);
		// Position getHeaderViewsCount is the first thread, after any header rows.
		threads.performItemClick(null, threads.getHeaderViewsCount(), 0);
		final InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		assertEquals("分享一组三江口的照片（1）", ((TextView) thread.findViewById(R.id.gTitle)).getText().toString());
		final LinearLayout posts = (LinearLayout) thread.findViewById(R.id.ll_content);
		// 20 posts of the 41, and the "more" row last
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 21;
			}
		});
		// The first post is labelled as the thread's own post.
		assertEquals("楼主", ((TextView) posts.getChildAt(0).findViewById(R.id.tv_comment_num)).getText().toString());
		assertEquals("点击加载更多", footer(thread));
		// Child 20 is the more row after the 20 posts; tapping it loads page two.
		posts.getChildAt(20).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 41;
			}
		});
		// 40 shown, one left on a third page
		assertEquals("点击加载更多", footer(thread));
		// Each page adds its posts before the more row, so the children go 21, 41, 42. At 42 the
		// row's text says none remain.
		posts.getChildAt(40).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 42;
			}
		});
		assertEquals("无更多跟帖", footer(thread));
	}

	@Test
	public void replyToAPostOfALaterPage() {
		TestActivity main = startMain();
		logIn(main, "江北老王", "123456");
		ListView threads = threads(openForum(main), 0);
		threads.performItemClick(null, threads.getHeaderViewsCount(), 0);
		InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		final LinearLayout posts = (LinearLayout) thread.findViewById(R.id.ll_content);
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 21;
			}
		});
		posts.getChildAt(20).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 41;
			}
		});
		// the 21st post, the first of the second page
		posts.getChildAt(20).findViewById(R.id.rl_header).performClick();
		final ReplyActivity reply = next(ReplyActivity.class);
		type(reply, R.id.post_content, "说得很有道理");
		// Success shows that a reply screen opened from a post on a later page can post.
		reply.findViewById(R.id.post_btn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return reply.isFinishing();
			}
		});
		assertEquals("成功回帖", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myThreadsEndAtExactlyTwenty() {
		TestActivity main = startMain();
		// 江北老王 started 20 threads: one page, and nothing more to load
		logIn(main, "江北老王", "123456");
		main.findViewById(R.id.tv_post).performClick();
		MyPostActivity mine = next(MyPostActivity.class);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				return rows(list) == 20;
			}
		});
		// A full page of 20 with none after it must end the list rather than offer more.
		assertEquals("无更多跟帖", footer(mine));
	}

	@Test
	public void replyWithAPicturePostedAndShown() throws Exception {
		TestActivity main = startMain();
		logIn(main, "江北老王", "123456");
		ListView threads = threads(openForum(main), 0);
		// The second thread has three posts, so with the more row it has 4 children.
		threads.performItemClick(null, threads.getHeaderViewsCount() + 1, 0);
		InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		final LinearLayout posts = (LinearLayout) thread.findViewById(R.id.ll_content);
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 4;
			}
		});
		// replying to the first post, which may carry pictures
		thread.findViewById(R.id.btn_share).performClick();
		// Read without taking it. Results are not delivered by themselves here, so this one is
		// handed back with receiveResult later.
		Intent replyIntent = shadowOf(thread).peekNextStartedActivityForResult().intent;
		ReplyActivity reply = next(ReplyActivity.class);
		type(reply, R.id.post_content, "同感，停车位太少了");
		reply.findViewById(R.id.insert_image).performClick();
		pickPicture(reply);
		assertEquals(1, ((GridView) reply.findViewById(R.id.image_grid)).getAdapter().getCount());

		reply.findViewById(R.id.post_btn).performClick();
		final ReplyActivity posting = reply;
		waitFor(new Condition() {
			public boolean holds() {
				return posting.isFinishing();
			}
		});
		assertEquals("成功回帖", ShadowToast.getTextOfLatestToast());
		// Delivers the reply screen's result code and data to the thread, as the system would on
		// return.
		shadowOf(thread).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		// the thread read again: the reply last, its text and its picture
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 5;
			}
		});
		// Index 3 is the reply, after the three older posts; index 4 is the more row.
		ViewGroup last = (ViewGroup) posts.getChildAt(3);
		assertEquals("江北老王", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
		// Its children are the header, the text and then the picture, whose tag is its address
		// under the forum's attachment path.
		assertEquals("同感，停车位太少了", ((TextView) last.getChildAt(1)).getText().toString());
		assertTrue(last.getChildAt(2) instanceof ImageView);
		assertTrue(String.valueOf(last.getChildAt(2).getTag()).startsWith("http://bbs.forum.example/data/attachment/forum/"));
	}

	@Test
	public void aPictureUploadedOnceWhenPostedAgainAfterAFailedUpload() throws Exception {
		TestActivity main = startMain();
		logIn(main, "江北老王", "123456");
		InteractionFragment forum = openForum(main);
		ListView threads = threads(forum, 0);
		threads.performItemClick(null, threads.getHeaderViewsCount() + 1, 0);
		InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		final LinearLayout posts = (LinearLayout) thread.findViewById(R.id.ll_content);
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 4;
			}
		});
		thread.findViewById(R.id.btn_share).performClick();
		Intent replyIntent = shadowOf(thread).peekNextStartedActivityForResult().intent;
		ReplyActivity reply = next(ReplyActivity.class);
		type(reply, R.id.post_content, "同感，停车位太少了");
		reply.findViewById(R.id.insert_image).performClick();
		pickPicture(reply);
		// The first press fails at the upload. The second must upload once, so the reply has one
		// picture and not two.
		postedAgainAfterAFailedUpload(reply, R.id.post_btn);
		shadowOf(thread).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() == 5;
			}
		});
		// the reply: its header, its text and one picture
		assertEquals(3, ((ViewGroup) posts.getChildAt(3)).getChildCount());

		// a thread, the same way
		forum.rootView.findViewById(R.id.btn_baoliao).performClick();
		final PostTopicActivity post = next(PostTopicActivity.class);
		// Waited for before anything is typed, as in threadPostedListedInItsBoardAndInMyThreads.
		waitFor(new Condition() {
			public boolean holds() {
				return post.findViewById(R.id.ll_type).getVisibility() == View.VISIBLE;
			}
		});
		type(post, R.id.post_title, "翠屏山的杜鹃开了");
		type(post, R.id.post_content, "周末上山看了，满山都是，推荐大家去");
		post.findViewById(R.id.gPicBtn).performClick();
		pickPicture(post);
		postedAgainAfterAFailedUpload(post, R.id.gRightBtn);
		ViewPager pager = boardPager(forum);
		// Moving away and back makes board 0 load again, so the new thread can appear first.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		final ListView board = threads(forum, 0);
		waitFor(new Condition() {
			public boolean holds() {
				return "翠屏山的杜鹃开了".equals(subject(board, 0));
			}
		});
		board.performItemClick(null, board.getHeaderViewsCount(), 0);
		final LinearLayout first = (LinearLayout) next(InteractionDetailActivityTest.class).findViewById(R.id.ll_content);
		waitFor(new Condition() {
			public boolean holds() {
				// The new thread's one post plus the more row.
				return first.getChildCount() == 2;
			}
		});
		// Header, text and one picture: the second press uploaded the picture only once.
		assertEquals(3, ((ViewGroup) first.getChildAt(0)).getChildCount());
	}

	@Test
	public void threadPostedListedInItsBoardAndInMyThreads() {
		final TestActivity main = startMain();
		logIn(main, "竹海清风", "123456");
		InteractionFragment forum = openForum(main);
		forum.rootView.findViewById(R.id.btn_baoliao).performClick();
		final PostTopicActivity post = next(PostTopicActivity.class);
		// the first board is chosen; its thread types come from the server
		waitFor(new Condition() {
			public boolean holds() {
				return post.findViewById(R.id.ll_type).getVisibility() == View.VISIBLE;
			}
		});
		type(post, R.id.post_title, "翠屏山的杜鹃开了");
		type(post, R.id.post_content, "周末上山看了，满山都是，推荐大家去");
		// There is no picture here, so no upload comes before the post.
		post.findViewById(R.id.gRightBtn).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return post.isFinishing();
			}
		});
		assertEquals("非常感谢，您的主题已发布", ShadowToast.getTextOfLatestToast());

		// back on the board, which loads again when its tab is shown
		ViewPager pager = boardPager(forum);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		final ListView threads = threads(forum, 0);
		waitFor(new Condition() {
			public boolean holds() {
				return "翠屏山的杜鹃开了".equals(subject(threads, 0));
			}
		});

		// my threads, from the drawer
		main.findViewById(R.id.tv_post).performClick();
		MyPostActivity mine = next(MyPostActivity.class);
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.news_list)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		// newest first, among the threads 竹海清风 started before
		assertEquals("翠屏山的杜鹃开了", subject(list, 0));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		assertEquals("翠屏山的杜鹃开了", ((TextView) thread.findViewById(R.id.gTitle)).getText().toString());
	}

	@Test
	public void shortInputAndNoLoginRefused() {
		TestActivity main = startMain();
		InteractionFragment forum = openForum(main);
		// not logged in: the post button sends to log in
		forum.rootView.findViewById(R.id.btn_baoliao).performClick();
		// Refused before the post screen opens; the login screen is started instead.
		assertEquals("请先登录,再发帖", ShadowToast.getTextOfLatestToast());
		assertNotNull(next(LoginActivity.class));

		// a reply: too short without a picture, then sent to log in
		ListView threads = threads(forum, 0);
		threads.performItemClick(null, threads.getHeaderViewsCount(), 0);
		InteractionDetailActivityTest thread = next(InteractionDetailActivityTest.class);
		final LinearLayout posts = (LinearLayout) thread.findViewById(R.id.ll_content);
		waitFor(new Condition() {
			public boolean holds() {
				return posts.getChildCount() > 1;
			}
		});
		// Child 1 is a reply, not the thread's first post.
		posts.getChildAt(1).findViewById(R.id.rl_header).performClick();
		ReplyActivity reply = next(ReplyActivity.class);
		// a reply to a reply takes no pictures
		assertEquals(View.GONE, reply.findViewById(R.id.insert_image).getVisibility());
		type(reply, R.id.post_content, "顶");
		// One character against a minimum of 5. The length is checked before the login.
		reply.findViewById(R.id.post_btn).performClick();
		assertEquals("回复内容不能少于5个字符", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.post_content, "说得很有道理");
		// Six characters pass the length check, and only then is the missing login reported.
		reply.findViewById(R.id.post_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNotNull(next(LoginActivity.class));

		// logged in: a thread's subject and text are checked before anything is sent
		logIn(main, "江北老王", "123456");
		forum.rootView.findViewById(R.id.btn_baoliao).performClick();
		PostTopicActivity post = next(PostTopicActivity.class);
		// An empty subject is refused first.
		post.findViewById(R.id.gRightBtn).performClick();
		assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
		type(post, R.id.post_title, "标题");
		type(post, R.id.post_content, "太短");
		// Two characters of text against the minimum of 5, so the screen stays open.
		post.findViewById(R.id.gRightBtn).performClick();
		assertEquals("帖子内容不能少于5个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
	}

	/** The "more" row's text under a thread's posts or a list of threads. */
	private static String footer(Activity screen) {
		return ((TextView) screen.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	/** Posted with the button while uploads fail, then again once they work, until the screen closes. */
	private static void postedAgainAfterAFailedUpload(final Activity screen, int button) {
		// Uploads are made to fail. The screen must stay open so the same button can be pressed
		// again.
		StandInServer.breakRequests("ybforumupload");
		screen.findViewById(button).performClick();
		waitForToast("上传图片失败");
		StandInServer.breakRequests(null);
		screen.findViewById(button).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		});
	}

	/** The gallery's picture chosen from the screen's picture dialog, and cropped. */
	private static void pickPicture(Activity screen) throws Exception {
		// Item 1 is the gallery choice, as the pick intent checked next shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery answers with a picture file, the cropper with the cropped picture
		File picture = pictureFile(screen);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick answers with the file's URI, which the screen then hands to the cropper as its
		// data.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// The cropper's answer carries the cropped picture as a Bitmap in the data extra.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picture.getPath())));
	}

	/** A picture as the gallery has it: a PNG file. */
	private static File pictureFile(Activity a) throws Exception {
		// 64 by 48 in one colour, which is enough to decode and upload.
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(40, 120, 200));
		// The same name on every call, so the file is overwritten.
		File file = new File(a.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
