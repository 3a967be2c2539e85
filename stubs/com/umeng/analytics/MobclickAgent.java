package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service, which is not rebuilt here: events and the session
 * length are accepted, nothing is counted or sent.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void setSessionContinueMillis(long millis) {
	}
}
