/*
 * Tests feedback opened from settings. The first submit, with only the phone, brings a prompt to
 * send again and hides the phone field. The second submit sends the message, which then appears in
 * the list while the input is cleared. A newly built feedback screen keeps the phone field hidden
 * and still lists the message, so both outlast the screen.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.FaqActivity;
import com.obdatia.city.yb.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback from the settings screen: the phone is asked for first, then the message is sent and
 * listed, and both are there the next time.
 */
public class FeedbackTest extends AppTestCase {

	private static ListView list(FaqActivity faq) {
		return ((PullToRefreshListView) faq.findViewById(R.id.lv_faq_list)).getRefreshableView();
	}

	/** The feedback messages listed, without the list's header and footer rows. */
	private static String messages(FaqActivity faq) {
		ListView lv = list(faq);
		StringBuilder sb = new StringBuilder();
		// The loop bounds skip headers at the front and footers at the end: one header, one footer
		// and a count of 3 read position 1 only.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			// A fresh view per position reads each row whether or not it is laid out.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_left)).getText());
		}
		return sb.toString();
	}

	@Test
	public void feedbackSentAfterThePhone() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.user_report).performClick();
		FaqActivity faq = openNext(FaqActivity.class);
		EditText phone = (EditText) faq.findViewById(R.id.et_phone);
		assertEquals(View.VISIBLE, phone.getVisibility());

		phone.setText("13800000000");
		faq.findViewById(R.id.btn_submit).performClick();
		assertEquals("请再次发送", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, phone.getVisibility());

		((EditText) faq.findViewById(R.id.et_input)).setText("新闻推送太多了");
		faq.findViewById(R.id.btn_submit).performClick();
		// Draining the main looper runs the posted list update before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新闻推送太多了", messages(faq));
		assertEquals("", ((EditText) faq.findViewById(R.id.et_input)).getText().toString());

		// Built directly, so anything shown here must come from what was stored, not from the
		// previous screen.
		faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
		assertEquals(View.GONE, faq.findViewById(R.id.et_phone).getVisibility());
		assertEquals("新闻推送太多了", messages(faq));
	}
}
