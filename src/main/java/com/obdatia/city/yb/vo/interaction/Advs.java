/*
 * Carries an ad's id, picture path and title as strings. There are no setters, so the fields are
 * filled by reflection, and any key the JSON lacks leaves its field null.
 */
package com.obdatia.city.yb.vo.interaction;

/**
 * An ad of the forum's ad header, read by Gson: pic is a path relative to the forum host, id the
 * thread it opens.
 */
public class Advs {
	private String id;
	private String pic;
	private String title;

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}
}
