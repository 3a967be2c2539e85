package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the Umeng feedback service, which is not rebuilt here: the default conversation
 * and the user's contact are kept in the app's SharedPreferences ("umeng_feedback") instead of
 * on a feedback server. setUserInfo keeps the contact; updateUserInfo, which would upload it,
 * stores it again, as there is no server to send it to.
 */
public class FeedbackAgent {

	private static final String PREFS = "umeng_feedback";
	private static final String KEY_CONTACT = "contact";

	private final SharedPreferences prefs;
	private UserInfo userInfo;

	public FeedbackAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		userInfo = new UserInfo();
		try {
			JSONObject contact = new JSONObject(prefs.getString(KEY_CONTACT, "{}"));
			Iterator<String> keys = contact.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				userInfo.getContact().put(key, contact.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs);
	}

	public synchronized UserInfo getUserInfo() {
		return userInfo;
	}

	public synchronized void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		updateUserInfo();
	}

	public synchronized boolean updateUserInfo() {
		JSONObject contact = new JSONObject(userInfo.getContact());
		return prefs.edit().putString(KEY_CONTACT, contact.toString()).commit();
	}
}
