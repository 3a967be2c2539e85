/*
 * Plain holder for one reader comment, filled through setters; only the comment text, user name
 * and time can be read back. It must stay Serializable because NewsSubTab, which is Serializable,
 * holds a list of it.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;

/**
 * A reader comment, from a comment list or from a type 3 channel tab.
 */
public class Comment implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable after compatible field changes; change it if a
	 * change breaks the stored form.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String commentid;
	private String content;
	private String comment;
	private String title;
	private String url;
	private String username;
	private int catid;
	private int type;
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	private String addtime;
	private String ip;

	public void setId(int id) {
		this.id = id;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
