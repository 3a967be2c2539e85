/*
 * Tests what happens when a push notification is opened, by sending the same broadcast JPush sends
 * when a notification is tapped. The JSON in the extra picks the target: modelid 1 opens an
 * article, modelid 3 opens a picture set by way of MiddleActivity, and any other value or a
 * missing modelid opens nothing. Every send is followed by settle, so the checks only run after
 * any started screens have been queued.
 */
package com.obdatia.city.yb.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.HxGalleryActivity;
import com.obdatia.city.yb.activity.MiddleActivity;
import com.obdatia.city.yb.activity.NewsDetailActivity;
import com.obdatia.city.yb.activity.TestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/**
 * A push notification opened: an article (modelid 1) or a picture set (modelid 3).
 */
public class PushTest extends ReadingTestCase {

	/** The broadcast the push service sends when its notification is tapped. */
	private static void openNotification(String extra) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The category is the app's package, which the receiver has to match before it handles the
		// broadcast.
		intent.addCategory("com.obdatia.city.yb");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Without this, the last test's "nothing started" check could pass just because an answer
		// had not arrived yet.
		settle();
	}

	@Test
	public void anArticlePushOpensTheArticleAndBackGoesToTheMainScreen() {
		openNotification("{\"modelid\":1,\"catid\":10,\"id\":1}");
		NewsDetailActivity detail = openArticle(nextStarted(NewsDetailActivity.class));
		assertEquals("翠屏区新建学校开学", ((TextView) detail.findViewById(R.id.layout_news_detail_title)).getText().toString());

		// A detail screen opened from a push starts the main screen on back and finishes itself,
		// so the user lands on TestActivity rather than leaving the app.
		detail.findViewById(R.id.gBackBtn).performClick();
		nextStarted(TestActivity.class);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aPictureSetPushOpensThePictureSet() {
		openNotification("{\"modelid\":3,\"catid\":11,\"id\":31}");
		// A picture-set push first starts MiddleActivity, which then starts the gallery on its
		// own.
		MiddleActivity middle = openNext(MiddleActivity.class);
		waitFor(new Condition() {
			public boolean holds() {
				// peek leaves the started intent in place, so openNext can still take the gallery
				// below.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		// MiddleActivity finishes itself once it has started the gallery.
		assertTrue(middle.isFinishing());
		HxGalleryActivity pictures = openNext(HxGalleryActivity.class);
		assertEquals("1/4", ((TextView) pictures.findViewById(R.id.current_pos)).getText().toString());
		assertEquals("组图：合江门的清晨", ((TextView) pictures.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aPushOfAnotherKindOrWithoutOneOpensNothing() {
		openNotification("{\"modelid\":2,\"catid\":10,\"id\":1}");
		openNotification("{\"catid\":10,\"id\":1}");
		// Both the unknown modelid 2 and the missing modelid leave nothing started, checked after
		// both sends have settled.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
