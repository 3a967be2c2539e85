/*
 * Plain holder for a topic's own record as Gson reads it. Every field is a String named after a
 * JSON key and is filled directly without the setters.
 */
package com.obdatia.city.yb.vo;

/**
 * A topic's own details (the "info" object): its banner and description among them.
 */
public class SpecialNewsInfo {
	/**
	 * A String id; a missing key leaves this field, like every other one, null.
	 */
	private String id;
	private String aid;
	private String title;
	private String description;
	private String banner;
	private String thumb;
	private String url;
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	private String createtime;
	private String css;
	/**
	 * disabled, elite, ishtml, ispage and isvideo are flags held as strings, so test them as text,
	 * not as booleans.
	 */
	private String disabled;
	private String elite;
	private String filename;
	private String index_template;
	private String ishtml;
	private String ispage;
	private String isvideo;
	private String list_template;
	private String listorder;
	/**
	 * A single String here, unlike the picture lists in News.
	 */
	private String pics;
	private String show_template;
	/**
	 * A String here but an int in News, so moving the value across needs parsing.
	 */
	private String siteid;
	private String style;
	private String typeids;
	private String userid;
	private String username;
	private String voteid;

	public void setId(String id) {
		this.id = id;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public void setElite(String elite) {
		this.elite = elite;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setIndex_template(String index_template) {
		this.index_template = index_template;
	}

	public void setIshtml(String ishtml) {
		this.ishtml = ishtml;
	}

	public void setIspage(String ispage) {
		this.ispage = ispage;
	}

	public void setIsvideo(String isvideo) {
		this.isvideo = isvideo;
	}

	public void setList_template(String list_template) {
		this.list_template = list_template;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setShow_template(String show_template) {
		this.show_template = show_template;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTypeids(String typeids) {
		this.typeids = typeids;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}
}
