/*
 * Tests the tip screen. The first test opens it from the news pager's fourth tab and picks an
 * album picture through the source dialog. It answers the pick and crop requests by hand, types
 * text and submits, then checks the success toast. It also checks that the picture cached under a
 * UUID-shaped name has the same bytes the site serves back. The second test creates
 * FloatViewService, finds its button among the window manager's views, and checks that a click and
 * a tap with a one-pixel move both start the tip screen.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BrokeActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.service.FloatViewService;
import com.obdatia.city.yb.utils.InitUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * 爆料 from the news tab's button: a tip with a picture from the album reaches the site, which
 * keeps the picture. The floating button of FloatViewService opens it too.
 */
public class BrokeTest extends AppTestCase {

	@Test
	public void tipSentWithAPicture() throws Exception {
		TestActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
		// Position 3 is the tip tab; the title check guards against a change in channel order.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("爆料", pager.getAdapter().getPageTitle(3));
		main.findViewById(R.id.btn_baoliao).performClick();
		final BrokeActivity broke = openNext(BrokeActivity.class);

		// a picture from the album, cropped, shows in the grid
		broke.findViewById(R.id.insert_image).performClick();
		// Item 1 of the source dialog is the album choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(broke).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Robolectric records started intents instead of running them, so the picker's answer is
		// fed back by hand; the URI only has to parse.
		shadowOf(broke).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
		Intent crop = shadowOf(broke).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap itself in the "data" extra; one blank 400×400 image
		// is enough to give the grid one item.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		shadowOf(broke).receiveResult(crop, Activity.RESULT_OK, cropped);
		assertEquals(1, ((GridView) broke.findViewById(R.id.image_grid)).getAdapter().getCount());

		((EditText) broke.findViewById(R.id.post_content)).setText("翠屏区某路口积水严重");
		broke.findViewById(R.id.post_submit).performClick();
		// The submit goes to the server in the background, and the screen finishes after it, so
		// isFinishing is the signal to wait for.
		waitFor(new Condition() {
			public boolean holds() {
				return broke.isFinishing();
			}
		});
		assertEquals("爆料成功，感谢您的参与", ShadowToast.getTextOfLatestToast());

		// the site serves the picture the app uploaded
		File sent = null;
		// The uploaded picture is looked for in the image cache by a 36-character name of hex
		// digits and dashes; if several match, the last one listed is used.
		for (File f : new File(InitUtil.getImageCachePath(RuntimeEnvironment.getApplication())).listFiles()) {
			if (f.getName().matches("[0-9a-f-]{36}\\.png")) {
				sent = f;
			}
		}
		assertNotNull(sent);
		assertTrue(sent.length() > 0);
		// Matching bytes show the site kept the picture unchanged.
		assertArrayEquals(Files.readAllBytes(sent.toPath()), fetch("http://m.newsportal.example/uploadfile/baoliao/1_1.png"));
	}

	@Test
	public void floatingButtonOpensTheTip() {
		Robolectric.buildService(FloatViewService.class).create();
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		View button = null;
		// The service adds its floating view to the window manager; the shadow lists added views,
		// and the one holding alert_window_imagebtn gives the button.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.alert_window_imagebtn) != null) {
				button = v.findViewById(R.id.alert_window_imagebtn);
			}
		}
		button.performClick();
		// Used for its check that a BrokeActivity was started; the returned intent is not needed.
		nextStarted(BrokeActivity.class);
		// a tap whose finger moves a pixel before it lifts is a tap still
		long t = SystemClock.uptimeMillis();
		// Down at (1,1), a move to (2,2) after 50 ms, and up at 100 ms: a one-pixel move must
		// still count as a tap.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 2, 2, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		nextStarted(BrokeActivity.class);
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// Copies the response in 4096-byte chunks until read no longer returns a positive count.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
