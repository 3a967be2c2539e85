package com.umeng.fb.model;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback conversation, which is not rebuilt here: the replies are kept
 * as JSON in the app's SharedPreferences. getReplyList is the live list a screen shows;
 * addUserReply appends the user's text, unsent; sync marks the unsent replies sent and reports
 * them, then reports the developer replies received, none here, as no feedback server answers.
 * The listener is told on the main thread, after sync returns, as the service tells it.
 */
public class Conversation {

	private static final String KEY_REPLIES = "replies";

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				replies.add(new Reply(obj.getString("content"), obj.getLong("created_at"),
						obj.getString("status")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis(), Reply.STATUS_NOT_SENT));
		save();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (Reply.STATUS_NOT_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		save();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				JSONObject obj = new JSONObject();
				obj.put("content", reply.content);
				obj.put("created_at", reply.created_at);
				obj.put("status", reply.status);
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		prefs.edit().putString(KEY_REPLIES, array.toString()).commit();
	}
}
