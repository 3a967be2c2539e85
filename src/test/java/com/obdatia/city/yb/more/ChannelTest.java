/*
 * Tests channel management starting from the main pager's five tabs. A tap moves the third user
 * channel to the other grid, and a long press and drag moves 爆料 into 本地's place. Back then
 * rebuilds the news tabs in that order, and a newly started main screen shows the same. names
 * reads the grid's visible children, touch sends an event at a child's centre, and idle advances
 * the main looper's clock.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.ChannelActivity;
import com.obdatia.city.yb.activity.TestActivity;

import java.time.Duration;

import org.junit.Test;

/**
 * Channel management from the news tab: a channel tapped moves to the other grid, a channel
 * dragged takes its new place, and back gives the news tab those channels in that order, also
 * the next time the app starts.
 */
public class ChannelTest extends AppTestCase {

	private static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			// Only visible children count, so a hidden item does not appear in the names.
			if (child.getVisibility() == View.VISIBLE) {
				sb.append(sb.length() == 0 ? "" : ",").append(((TextView) child.findViewById(R.id.text_item)).getText());
			}
		}
		return sb.toString();
	}

	private static void touch(View v, int action, View at) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are the centre of at relative to the grid; a child at left 100 and width 80
		// gives x 140. The event is recycled because MotionEvent objects are pooled.
		MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void idle(long ms) {
		// idleFor advances the looper clock and runs work due by then, letting animations and
		// delayed handlers finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void channelsMovedAndReorderedRebuildTheNewsTabs() {
		TestActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_info_viewpager);
		assertEquals("头条,本地,图片,爆料,直播", titles(pager));
		main.findViewById(R.id.im_selected_tab).performClick();
		ChannelActivity channels = openNext(ChannelActivity.class);
		GridView user = (GridView) channels.findViewById(R.id.userGridView);
		GridView other = (GridView) channels.findViewById(R.id.otherGridView);
		assertEquals("头条,本地,图片,爆料,直播", names(user));
		assertEquals("", names(other));

		// a tap moves 图片 down to the other channels
		user.performItemClick(user.getChildAt(2), 2, 2);
		// The move is animated, and a second lets it finish before the grids are read.
		idle(1000);
		assertEquals("头条,本地,爆料,直播", names(user));
		assertEquals("图片", names(other));

		// a long press on 爆料, dragged onto 本地, puts it there
		touch(user, MotionEvent.ACTION_DOWN, user.getChildAt(2));
		// Holding for the tap timeout plus the long-press timeout plus 100 ms passes the
		// long-press threshold, which starts the drag.
		idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// After the earlier move, index 2 is 爆料 and index 1 is 本地.
		touch(user, MotionEvent.ACTION_MOVE, user.getChildAt(1));
		touch(user, MotionEvent.ACTION_UP, user.getChildAt(1));
		idle(100);
		assertEquals("头条,爆料,本地,直播", names(user));

		channels.findViewById(R.id.gBackBtn).performClick();
		idle(100);
		assertEquals("头条,爆料,本地,直播", titles(pager));
		// kept: the next start shows the same
		assertEquals("头条,爆料,本地,直播", titles((ViewPager) startMain().findViewById(R.id.fragment_info_viewpager)));
	}
}
