/*
 * Tests the splash screen's timed hand-off, the first-run guide, and the crash handler the
 * application installs. afterSplash sets up WelcomeActivity and advances the main looper in two
 * steps around the four-second mark. Both tests depend on state that outlives a single activity:
 * the guide is shown only on the first start, and a recording handler has to be in place before
 * YBApplication.onCreate so the app records it as the earlier handler.
 */
package com.obdatia.city.yb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.WelcomeActivity;
import com.obdatia.city.yb.activity.GuideActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.application.YBApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends NewsTestCase {

	/** The screen the splash goes on to after its 4 seconds; the splash itself is closed. */
	private static Intent afterSplash() {
		// The splash is built fresh on each call, so the guide test can use it twice to compare a
		// first start with a later one.
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// At 3900 ms, just under the four seconds, nothing may have started yet; this is why the
		// wait is split into two steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Another 200 ms brings the total to 4100 ms, past the delay, so the timed step has run
		// and finished the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void guideTheFirstTimeThenMainScreen() {
		Intent next = afterSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// the guide's last page goes on to the main screen
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to the last page, whose own view carries the click listener that leaves
		// the guide.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The click goes to whichever attached page child has a listener, so the test does not
		// depend on that button's id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		nextStarted(TestActivity.class);
		assertTrue(guide.isFinishing());

		// next start: no guide
		assertEquals(TestActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	/** A crash closes the screens, then goes on to the handler the app found at start, which ends the process. */
	@Test
	public void aCrashReachesTheHandlerBeforeTheApps() {
		final List<Throwable> former = new ArrayList<Throwable>();
		// This handler must be installed before onCreate, so the app keeps it as the one to pass
		// crashes on to; it records instead of ending the process, which keeps the test JVM alive.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				former.add(e);
			}
		});
		try {
			YBApplication.APP.onCreate();
			Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			RuntimeException crash = new RuntimeException("crash");
			// Calls whatever handler onCreate installed as the new default, just as an uncaught
			// crash would.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertTrue(splash.isFinishing());
			// Exactly one throwable, the same instance, reached the earlier handler, so the app's
			// handler forwards the crash once and unwrapped.
			assertEquals(Arrays.asList(crash), former);
		} finally {
			// Clears the default handler so the app's handler does not outlive this test and catch
			// crashes in later ones.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
