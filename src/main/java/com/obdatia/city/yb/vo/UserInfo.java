/*
 * Carries a forum user's id, name, avatar and hash as strings. The id and name have no setters and
 * are filled by reflection, as Gson does. The avatar and hash can be replaced after parsing.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;

/**
 * The logged-in forum user, read by Gson from the forum's "Variables" and stored in the UserInfo
 * table. Serializable, since the login broadcast carries it.
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed, so a serialized copy stays readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String member_uid;
	private String member_username;
	private String member_avatar;
	private String hash;

	public String getMember_uid() {
		return member_uid;
	}

	public String getMember_username() {
		return member_username;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}
}
