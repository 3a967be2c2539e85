package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ user-profile request, which is not rebuilt here: with no valid session there
 * is no profile to read, so the listener is told of an error.
 */
public class UserInfo {

	/** The error code of a request made without a session. */
	public static final int ERROR_NO_SESSION = -2;

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(ERROR_NO_SESSION, "not signed in to QQ", null));
	}
}
