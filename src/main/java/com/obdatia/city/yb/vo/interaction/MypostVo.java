/*
 * Carries six strings of a thread the user started, all filled through reflection since there are
 * no setters. Unlike ForumItemVo, it is not Serializable.
 */
package com.obdatia.city.yb.vo.interaction;

/**
 * A thread of the user's own, read by Gson from the forum JSON.
 */
public class MypostVo {
	private String tid;
	private String subject;
	private String author;
	private String authorid;
	private String dateline;
	private String views;

	public String getTid() {
		return tid;
	}

	public String getSubject() {
		return subject;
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

	public String getViews() {
		return views;
	}
}
