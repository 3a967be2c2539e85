/*
 * Plain holder for one topic-section article as Gson reads it. Every field is a String, ids and
 * times included, and Gson's string reading also accepts JSON numbers, so numeric values still
 * fill them. Gson sets the fields directly, so reading does not need the setters.
 */
package com.obdatia.city.yb.vo;

/**
 * One article of a topic section. Field names are the keys of the topic JSON, which Gson reads.
 */
public class SpecialNews {
	/**
	 * A String, unlike News's long id, so converting one to the other needs parsing, which throws
	 * NumberFormatException on empty or non-numeric text.
	 */
	private String id;
	private String catid;
	private String title;
	private String description;
	private String thumb;
	private String url;
	private String curl;
	/**
	 * inputtime and updatetime stay as the text received; nothing here parses them.
	 */
	private String inputtime;
	private String updatetime;
	private String isdata;
	/**
	 * A flag kept as a string, as in News, so compare it as text.
	 */
	private String islink;
	private String keywords;
	private String listorder;
	private String searchid;
	private String specialid;
	private String style;
	private String typeid;
	private String userid;
	private String username;
	private String videoid;
	/**
	 * atype and topicid share their names with News fields, so their values can be copied across
	 * one by one.
	 */
	private String atype;
	private String tid;
	private String topicid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setIsdata(String isdata) {
		this.isdata = isdata;
	}

	public void setIslink(String islink) {
		this.islink = islink;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public void setSearchid(String searchid) {
		this.searchid = searchid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}
}
