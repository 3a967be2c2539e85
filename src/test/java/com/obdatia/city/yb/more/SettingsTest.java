/*
 * Drives the settings screen, either opened from the main screen's drawer or built directly. The
 * first test checks that the two toggles and the font choice are written to the default shared
 * preferences and to the YBApplication flag, and that a newly built SettingsActivity reads them
 * back. The second test checks that the clear-cache entry deletes files in the image cache folder
 * and reports the result in a toast.
 */
package com.obdatia.city.yb.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdatia.city.yb.AppTestCase;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.SettingsActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.utils.InitUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen from the drawer: push, auto mode and font size are kept for the next visit;
 * clear cache empties the picture cache.
 */
public class SettingsTest extends AppTestCase {

	@Test
	public void eachSettingIsKept() {
		TestActivity main = startMain();
		main.findViewById(R.id.tv_settings).performClick();
		SettingsActivity settings = openNext(SettingsActivity.class);
		ToggleButton push = (ToggleButton) settings.findViewById(R.id.push_setting);
		ToggleButton mode = (ToggleButton) settings.findViewById(R.id.mode_setting);
		// never set: push and auto mode are on, the font medium
		assertTrue(push.isChecked());
		assertTrue(mode.isChecked());
		assertEquals("字体设置    中号", ((TextView) settings.findViewById(R.id.font_setting)).getText().toString());
		assertEquals("版本编号：1.0", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());

		// Each click flips one setting, turning push off and auto mode off. The third click opens
		// the font dialog, where item 2 is expected to store 22 and to label the font 大号.
		push.performClick();
		mode.performClick();
		settings.findViewById(R.id.font_setting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(YBApplication.AUTO_MODE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Push being off is stored inverted, as stopPush true. Auto mode is checked here only
		// through the static YBApplication.AUTO_MODE.
		assertTrue(sp.getBoolean("stopPush", false));
		assertEquals(22f, sp.getFloat("topicFontSize", 0), 0);

		// A new activity instance carries no view state from the first, so these assertions pass
		// only if the screen restores its toggles and label from what was stored.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertFalse(((ToggleButton) settings.findViewById(R.id.push_setting)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.mode_setting)).isChecked());
		assertEquals("字体设置    大号", ((TextView) settings.findViewById(R.id.font_setting)).getText().toString());
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		File cache = new File(InitUtil.getImageCachePath(settings));
		// mkdirs creates the cache folder if it is missing. createNewFile must return true, so the
		// picture was not already there before the click.
		cache.mkdirs();
		File picture = new File(cache, "a.png");
		assertTrue(picture.createNewFile());
		settings.findViewById(R.id.clear_cache).performClick();
		assertFalse(picture.exists());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
	}
}
