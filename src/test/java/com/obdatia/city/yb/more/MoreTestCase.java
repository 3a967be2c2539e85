package com.obdatia.city.yb.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.TestActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * What these tests share: the stand-in server with its data set, a mounted storage card, waiting
 * for the server's answers, the main screen, and following the app to the screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MoreTestCase {

	interface Condition {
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

	/** The main screen, once the news tab has built its channel tabs from the server. */
	static TestActivity startMain() {
		final TestActivity main = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
				return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
			}
		});
		return main;
	}

	/** The tab titles of a pager, in the order the strip shows them. */
	static String titles(ViewPager pager) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(pager.getAdapter().getPageTitle(i));
		}
		return sb.toString();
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

	/** Opens the screen the app started, as the system does. */
	static <T extends Activity> T openNext(Class<T> cls) {
		return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
	}
}
