/*
 * Starts WXEntryActivity with only an error-code extra, under WXCallbackActivity's key, and checks
 * the toast text and that the activity finishes itself. Code 0 must report success and -2 failure.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.wxapi.WXEntryActivity;
import com.umeng.socialize.view.WXCallbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat hands the share result to WXEntryActivity, which tells it in a toast and closes.
 */
public class ShareResultTest extends AppTestCase {

	private static WXEntryActivity result(int errCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		intent.putExtra(WXCallbackActivity.EXTRA_ERR_CODE, errCode);
		// Only create is run, so the toast and the finish must both happen during onCreate.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
	}

	@Test
	public void shareResultToastedAndClosed() {
		WXEntryActivity ok = result(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ok.isFinishing());
		WXEntryActivity failed = result(-2);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertTrue(failed.isFinishing());
	}
}
