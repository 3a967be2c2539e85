package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback service's message: one entry of a conversation, its text, its
 * time in milliseconds and whether it has been sent yet. Only the user writes here, as no
 * developer replies arrive.
 */
public class Reply {

	static final String STATUS_NOT_SENT = "not_sent";
	static final String STATUS_SENT = "sent";

	final String content;
	final long created_at;
	String status;

	Reply(String content, long created_at, String status) {
		this.content = content;
		this.created_at = created_at;
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public long getCreated_at() {
		return created_at;
	}
}
