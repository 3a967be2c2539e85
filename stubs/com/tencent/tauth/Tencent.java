package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the QQ sign-in service, which is not rebuilt here: signing in needs the QQ client,
 * and none is on this machine, so login tells the listener of an error.
 */
public class Tencent {

	/** The error code of a sign-in that found no QQ client. */
	public static final int ERROR_NO_CLIENT = -1;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed", null));
	}
}
