/*
 * Base for the Robolectric screen tests. The server is started once per class and reset before
 * each test, and storage is set to mounted. HttpAPI's two static fields are cleared by reflection,
 * so a test does not reuse the previous test's instances. Network answers arrive on other threads,
 * so tests poll with waitFor, which sleeps and then runs the main looper. Screens started by the
 * app are taken with nextStarted and built with open or openNext.
 */
package com.obdatia.city.yb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.utils.HttpAPI;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * What the app's screen tests share: the stand-in server with its data set, a mounted storage
 * card, waiting for the server's answers, the main screen, and following the app to the screen
 * it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	public interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		StandInServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Each test starts as a new app process would: without the HTTP client (and its connections)
	 * that HttpAPI keeps in a static field from an earlier test of this JVM.
	 */
	@Before
	public void newProcess() throws Exception {
		for (String name : new String[] { "ahc", "persistentCookieStore" }) {
			// The names must match HttpAPI's static fields. After a rename, getDeclaredField
			// throws NoSuchFieldException and every test fails here. set(null, null) writes the
			// static field.
			Field field = HttpAPI.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads). */
	protected static void waitFor(Condition c) {
		// About 15 s of 50 ms ticks, roughly 300 rounds, before the test fails.
		long end = System.currentTimeMillis() + 15000;
		// Runs queued main-thread work once first, so a condition it already satisfies passes
		// without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			tick();
		}
	}

	/** Gives other threads 50 ms, then runs what they posted to the main looper. */
	protected static void tick() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen, once the news tab has built its channel tabs from the server. */
	protected TestActivity startMain() {
		final TestActivity main = open(TestActivity.class, null);
		waitFor(new Condition() {
			public boolean holds() {
				ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
				// The adapter is null until the tabs are built, so it is checked before the count.
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	/** The next screen the app started, which must be of the given class. */
	protected static Intent nextStarted(Class<? extends Activity> cls) {
		// Taking the intent removes it from the recorded list, so each call gets the next one, or
		// null when none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		}
		return intent;
	}

	/** Opens the screen the way the system does for the intent. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create and resume, then makes the window visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen the app started, as the system does. */
	protected static <T extends Activity> T openNext(Class<T> cls) {
		return open(cls, nextStarted(cls));
	}

	/** The tab titles of a pager, in the order the strip shows them. */
	protected static String titles(ViewPager pager) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Three tabs A, B and C give "A,B,C".
			sb.append(i == 0 ? "" : ",").append(pager.getAdapter().getPageTitle(i));
		}
		return sb.toString();
	}

	/** The item rows of a list: its count without headers and footers. */
	protected static int rows(ListView list) {
		// 22 items with one header and one footer give 20 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger drawn from y0 to y1 over the view, slowly, then lifted. */
	protected static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// From 790 to 10, the ten moves land at 712, 634 and so on down to 10, each 100 ms
			// apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y1, 0));
		// Runs main-looper work that falls due within the next 50 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
