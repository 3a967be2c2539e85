/*
 * Gives forum and account tests shared screen handling on top of AppTestCase. start builds and
 * sets up an activity and records its controller, so tearDown can end every screen a test opened.
 * openForum switches the main screen to the forum tab and waits until the board pager has pages;
 * boards and threads then read from that pager. logIn goes through the login screen the app
 * starts, types the name and password, and waits for the drawer to show the name.
 */
package com.obdatia.city.yb.forum;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.LoginActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.adapter.FragContainerAdapter;
import com.obdatia.city.yb.fragment.InteractionFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What the forum and account tests have besides AppTestCase: the screens they open, destroyed
 * after each test, the forum tab with its boards, and logging in.
 */
public abstract class ForumTestCase extends AppTestCase {

	/** Screens started by a test, destroyed after it (the forum's ad timer stops with its page). */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		// setup left each screen resumed, so it is taken back through pause and stop before
		// destroy.
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	static void waitForToast(final String text) {
		// Only the most recent toast is compared, so an earlier matching toast still counts if
		// nothing has replaced it.
		waitFor(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the returned screen is
		// fully shown.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The screen the app started last, which must be a cls, opened with its intent. */
	<T extends Activity> T next(Class<T> cls) {
		// The intent from nextStarted is passed on, so the new screen sees any extras the app put
		// in it.
		return start(cls, nextStarted(cls));
	}

	/** The main screen, not waiting for its news tabs. */
	@Override
	protected TestActivity startMain() {
		return start(TestActivity.class, null);
	}

	/** The main screen's fourth tab, once it has built its board tabs from the server. */
	static InteractionFragment openForum(TestActivity main) {
		main.findViewById(R.id.btn_settings).performClick();
		// Drains queued main-thread work so the tab switch and its fragment transaction have run
		// before the fragment list is read.
		shadowOf(Looper.getMainLooper()).idle();
		InteractionFragment forum = null;
		// If several InteractionFragments are attached, the last one in the list is used.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof InteractionFragment) {
				forum = (InteractionFragment) f;
			}
		}
		assertNotNull(forum);
		final ViewPager pager = boardPager(forum);
		// The board tabs come from a server answer, so the pager starts empty; one page means the
		// answer has come.
		waitFor(new Condition() {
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
		shadowOf(Looper.getMainLooper()).idle();
		return titles(boardPager(forum));
	}

	/** The thread list of the board at position, shown as its tab shows it, once its first page has come. */
	static ListView threads(InteractionFragment forum, int position) {
		ViewPager pager = boardPager(forum);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		// getRefreshableView unwraps the pull-to-refresh view to the inner ListView, which holds
		// the headers and adapter.
		final ListView list = ((PullToRefreshListView) ((FragContainerAdapter) pager.getAdapter()).getItem(position)
				.getView().findViewById(R.id.news_list)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				return rows(list) > 0;
			}
		});
		return list;
	}

	/** The subject shown in the list's row i (headers not counted). */
	static String subject(ListView list, int i) {
		// Adapter positions include header rows, so i is offset by their count: with one header, i
		// = 0 reads position 1.
		return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list)
				.findViewById(R.id.news_subject)).getText().toString();
	}

	/** Logs in from the drawer's login row and waits for the drawer to show the name. */
	void logIn(final TestActivity main, final String name, String password) {
		main.findViewById(R.id.rl_login).performClick();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_pass, password);
		login.findViewById(R.id.login_btn).performClick();
		// Login answers asynchronously; it is done only when the drawer's tv_login text equals
		// name.
		waitFor(new Condition() {
			public boolean holds() {
				return name.equals(((TextView) main.findViewById(R.id.tv_login)).getText().toString());
			}
		});
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
