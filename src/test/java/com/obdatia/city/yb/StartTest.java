/*
 * Checks that YBApplication.onCreate reads the auto_mode preference into the static AUTO_MODE. The
 * value is committed synchronously first, and then onCreate is called again on the application
 * Robolectric already created.
 */
package com.obdatia.city.yb;

import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.obdatia.city.yb.application.YBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The app process reads the stored auto_mode into AUTO_MODE when it starts. */
	@Test
	public void storedAutoModeIsReadAtStart() {
		YBApplication app = (YBApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_mode", false).commit();
		app.onCreate();
		assertFalse(YBApplication.AUTO_MODE);
	}
}
