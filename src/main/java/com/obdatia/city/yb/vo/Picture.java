/*
 * A serializable pair of address and caption. It must stay Serializable because News, which is
 * Serializable, holds lists of it.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;

/**
 * One picture of an article or picture set: its address and caption.
 */
public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String alt;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}
}
