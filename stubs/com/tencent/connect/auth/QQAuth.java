package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the QQ sign-in session, which is not rebuilt here: no QQ client is on this
 * machine, so no session is ever valid and logout has nothing to end.
 */
public class QQAuth {

	private final QQToken token = new QQToken();

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return token;
	}
}
