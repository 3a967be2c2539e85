package com.obdatia.city.yb.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.InteractionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * What the forum and account tests share: the stand-in server (fresh for each test), a mounted
 * storage card, waiting for the server's answers, and the screens opened as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {

	interface Condition {
		boolean holds();
	}

	/** Screens started by a test, destroyed after it (the forum's ad timer stops with its page). */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		StandInServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	static void waitFor(String what, Condition c) {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void waitForToast(final String text) {
		waitFor("toast " + text, new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The screen that from started last, which must be a cls, opened with its intent. */
	<T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	TestActivity startMain() {
		return start(TestActivity.class, null);
	}

	/** The main screen's fourth tab, once it has built its board tabs from the server. */
	static InteractionFragment openForum(TestActivity main) {
		main.findViewById(R.id.btn_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		InteractionFragment forum = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof InteractionFragment) {
				forum = (InteractionFragment) f;
			}
		}
		assertNotNull(forum);
		final ViewPager pager = boardPager(forum);
		waitFor("board tabs", new Condition() {
			public boolean holds() {
				return pager.getAdapter().getCount() > 0;
			}
		});
		return forum;
	}

	static ViewPager boardPager(InteractionFragment forum) {
		return (ViewPager) forum.rootView.findViewById(R.id.fragment_info_viewpager);
	}

	/** The board tabs' titles, in the order the strip shows them. */
	static String boards(InteractionFragment forum) {
		ViewPager pager = boardPager(forum);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(pager.getAdapter().getPageTitle(i));
		}
		return sb.toString();
	}

	/** The thread list of the board at position, shown as its tab shows it, once its first page has come. */
	static ListView threads(InteractionFragment forum, int position) {
		ViewPager pager = boardPager(forum);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) ((FragContainerAdapter) pager.getAdapter()).getItem(position)
				.getView().findViewById(R.id.news_list)).getRefreshableView();
		waitFor("threads", new Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		return list;
	}

	/** The item rows of a list: its count without headers and footers. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The subject shown in the list's row i (headers not counted). */
	static String subject(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)
				.findViewById(R.id.news_subject)).getText().toString();
	}

	/** Logs in from the drawer's login row and waits for the drawer to show the name. */
	void logIn(final TestActivity main, final String name, String password) {
		main.findViewById(R.id.rl_login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_pass, password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("login", new Condition() {
			public boolean holds() {
				return name.equals(((TextView) main.findViewById(R.id.tv_login)).getText().toString());
			}
		});
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
