package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.SearchResultActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the reading tests share: the stand-in server, waiting for its answers, and following the
 * app from one screen to the next it starts.
 */
public abstract class ReadingTestCase {

	interface Condition {
		boolean holds();
	}

	/** Each test starts from the data set: no comments posted, no favourites. */
	@Before
	public void startServer() {
		StandInServer.start();
		StandInServer.reset();
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	static void waitFor(Condition c) {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets answers already on their way arrive, for checks that something did not happen. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next screen the app started, which must be of the given class. */
	static Intent nextStarted(Class<? extends Activity> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		}
		return intent;
	}

	/** Opens the screen the way the system does for the intent the app started. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps the first item that a search for the words lists, and returns what it started. */
	static Intent tapFirstFound(String words, Class<? extends Activity> cls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra("searchText", words);
		SearchResultActivity results = open(SearchResultActivity.class, intent);
		final ListView list = ((PullToRefreshListView) results.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return nextStarted(cls);
	}
}
