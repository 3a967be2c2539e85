/*
 * Gson fills name and lists by field, so no setters are needed; a missing key leaves its field
 * null.
 */
package com.obdatia.city.yb.vo;

import java.util.List;

/**
 * A section of a topic: its name and articles, read by Gson from the topic's "data" array.
 */
public class SpecialNewsListVo {
	private String name;
	private List<SpecialNews> lists;

	public String getName() {
		return name;
	}

	public List<SpecialNews> getLists() {
		return lists;
	}
}
