package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in callback: told the answer (a JSONObject), an error or a cancel.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
