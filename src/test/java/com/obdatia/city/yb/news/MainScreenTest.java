/*
 * Checks the main screen's navigation. The bottom tabs switch which single fragment is visible and
 * recolour the chosen button; the right drawer opens with the weather and shortcuts; back asks
 * before finishing; and a poster is downloaded for the next splash. shown() idles the looper and
 * asserts at most one visible fragment, and tab() combines a click with that check. slide()
 * advances time and draws frames so the drawer animation can run. Steps that wait on the server
 * use waitFor.
 */
package com.obdatia.city.yb.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.WelcomeActivity;
import com.obdatia.city.yb.activity.MyFavActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.fragment.InteractionFragment;
import com.obdatia.city.yb.fragment.MenuFragment;
import com.obdatia.city.yb.fragment.NewsFragment;
import com.obdatia.city.yb.fragment.ZwFragment;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.widget.CustomDrawerLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends NewsTestCase {

	/** The one tab page shown in the main screen's content. */
	private static Fragment shown(TestActivity main) {
		// Pending fragment transactions run first. The loop fails with "two pages shown" if a
		// second fragment is added and not hidden, so every call also checks that tabs hide pages
		// instead of stacking them.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				assertEquals("two pages shown", null, shown);
				shown = f;
			}
		}
		return shown;
	}

	private static void tab(TestActivity main, int id, Class<?> page) {
		main.findViewById(id).performClick();
		assertTrue(page.isInstance(shown(main)));
		// The chosen button's text must be rgb(204, 0, 0); the unchosen life button checked later
		// must be rgb(138, 138, 138).
		assertEquals(Color.rgb(204, 0, 0), ((Button) main.findViewById(id)).getCurrentTextColor());
	}

	@Test
	public void bottomTabsSwitchPages() {
		TestActivity main = startMain();
		Fragment news = shown(main);
		assertTrue(news instanceof NewsFragment);
		tab(main, R.id.btn_life, MenuFragment.class);
		tab(main, R.id.btn_zw, ZwFragment.class);
		tab(main, R.id.btn_settings, InteractionFragment.class);
		tab(main, R.id.btn_news, NewsFragment.class);
		assertEquals(Color.rgb(138, 138, 138), ((Button) main.findViewById(R.id.btn_life)).getCurrentTextColor());
		// the news page comes back as it was, its tabs not loaded again
		assertTrue(news == shown(main) && newsPager(main).getAdapter().getCount() > 0);
	}

	/** Lets the drawer slide in or out, frame by frame as the screen draws them. */
	private static void slide(TestActivity main) {
		View decor = main.getWindow().getDecorView();
		// Drawing needs a bitmap canvas the size of the decor view. Each of the 40 rounds advances
		// the main looper by 16 ms and draws once, about 640 ms in all, which gives the drawer
		// both time and drawn frames to finish sliding.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	@Test
	public void drawerOpensWithWeatherAndShortcuts() {
		final TestActivity main = startMain();
		CustomDrawerLayout drawer = (CustomDrawerLayout) main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.user_info).performClick();
		slide(main);
		assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
		// the weather from the server
		waitFor(new Condition() {
			public boolean holds() {
				return main.findViewById(R.id.temp).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(((TextView) main.findViewById(R.id.temp)).getText().toString().isEmpty());

		// The collect shortcut must start MyFavActivity. The query shortcut only shows a dialog,
		// which is dismissed before the next shortcut is tried.
		main.findViewById(R.id.tv_collect).performClick();
		nextStarted(MyFavActivity.class);
		main.findViewById(R.id.tv_query).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 便民 closes the drawer and shows the life page
		main.findViewById(R.id.tv_bm).performClick();
		slide(main);
		assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
		assertTrue(shown(main) instanceof MenuFragment);
	}

	@Test
	public void backKeyAsksThenClosesEveryScreen() {
		TestActivity main = startMain();
		// The key goes straight to onKeyUp as an up event. The first back must only show the
		// confirm dialog; the activity finishes only after its positive button is clicked and the
		// looper is idled.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertFalse(main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void posterDownloadedForTheNextSplash() {
		// the first splash makes the ad folder; the main screen downloads the poster into it
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		final TestActivity main = startMain();
		waitFor(new Condition() {
			public boolean holds() {
				return InitUtil.AdIsExsit(main);
			}
		});
		// asked for as wide as the screen
		assertEquals(AppUtils.getWidth(main), BitmapFactory.decodeFile(InitUtil.getAdpath(main)).getWidth());
		// A second splash, built after the poster exists, must show a drawable in its image view.
		// The wait allows the image to be set after setup returns.
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final ImageView image = (ImageView) splash.findViewById(R.id.image);
		waitFor(new Condition() {
			public boolean holds() {
				return image.getDrawable() != null;
			}
		});
	}
}
