/*
 * Runs the app's start path in Robolectric rather than checking anything. It builds
 * WelcomeActivity and advances the main looper by 4 s. It then builds each screen the previous one
 * started, with the intent that started it, until a screen starts nothing. After about 3 s more
 * for network answers, it prints the text of every shown TextView on the last screen.
 */
package com.obdatia.city.yb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The start command (README), not a test: the stand-in server, then Robolectric creates the
 * application and launches WelcomeActivity, through the splash (and the guide the first time) to
 * the main screen, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		// idleFor moves the looper's clock on, so messages posted up to 4 s ahead run now.
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		// The splash goes on after 4 seconds; the guide goes on from a tap on its last page (the
		// other pages take no tap).
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("== " + screen.getClass().getSimpleName());
			if (screen.getClass().getSimpleName().equals("GuideActivity")) {
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen
						.findViewById(R.id.viewpager);
				// Jumps to the last page without animation. Clicking every child then reaches that
				// page's view, whichever child holds it.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				for (int i = 0; i < pager.getChildCount(); i++) {
					pager.getChildAt(i).performClick();
				}
			}
		}
		// The main screen's requests answer on other threads: let them arrive.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
