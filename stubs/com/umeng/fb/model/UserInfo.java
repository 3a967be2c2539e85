package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng feedback service's user record: the contact map (phone, name, ...) the
 * user leaves with the feedback.
 */
public class UserInfo {

	private Map<String, String> contact = new HashMap<String, String>();

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
