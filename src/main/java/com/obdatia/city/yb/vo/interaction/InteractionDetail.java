/*
 * Carries one post's fields as strings, together with its attachments. Only formhash can be set
 * after parsing; the other fields and the map are filled through reflection. The map is null when
 * the post's JSON has no attachments key, so callers must check it before looking an id up.
 */
package com.obdatia.city.yb.vo.interaction;

import java.io.Serializable;
import java.util.Map;

/**
 * One post of a thread, read by Gson from the forum's "postlist". first is "1" for the thread's
 * own post; attachments are keyed by their id, as [attach]id[/attach] in the message.
 */
public class InteractionDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pid;
	private String tid;
	private String author;
	private String authorid;
	private String dateline;
	private String first;
	private String message;
	private String number;
	private String formhash;
	/**
	 * Keyed by attachment id as a string; an id that is not present gives null.
	 */
	private Map<String, Attachments> attachments;

	public String getPid() {
		return pid;
	}

	public String getTid() {
		return tid;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getDateline() {
		return dateline;
	}

	public String getFirst() {
		return first;
	}

	public String getMessage() {
		return message;
	}

	public String getNumber() {
		return number;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public Map<String, Attachments> getAttachments() {
		return attachments;
	}
}
