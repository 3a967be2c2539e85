package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service, which is not rebuilt here: init, stopPush and resumePush
 * accept the call, nothing is sent or received. The action and extra names are the
 * ones NotificationReceiver reads from a push broadcast.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * Does nothing here, while the JPush SDK's init starts its push service and registers the
	 * device.
	 */
	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}
}
