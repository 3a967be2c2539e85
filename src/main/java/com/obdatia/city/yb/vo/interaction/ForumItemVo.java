/*
 * Carries a thread's list entry as strings, so views and lastpost are text rather than numbers.
 * Only tid and subject have setters; the other fields are filled through reflection.
 */
package com.obdatia.city.yb.vo.interaction;

import java.io.Serializable;

/**
 * A forum thread in a board's list, read by Gson from the forum JSON.
 */
public class ForumItemVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tid;
	private String subject;
	private String author;
	private String authorid;
	private String cover;//封面，相对论坛地址的路径
	private String lastpost;
	private String views;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getCover() {
		return cover;
	}

	public String getLastpost() {
		return lastpost;
	}

	public String getViews() {
		return views;
	}
}
