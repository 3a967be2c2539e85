/*
 * Plain holder for a web page tab: the label text and the address its page loads, set and read
 * through accessors.
 */
package com.obdatia.city.yb.vo;

/**
 * A web page tab: its title and address.
 */
public class MenuVo {
	private String language;//标签标题
	private String url;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
