/*
 * Carries one news item through the app. List rows, headlines, article pages and picture sets all
 * use this class, so each source fills only some fields and the rest stay null or 0. nextNews,
 * preNews and relationNews link further News values, so one item can carry a whole graph of items.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A news item as the news site's lists, articles and picture sets describe it, filled by
 * ServerData2ClientData. Serializable, since lists of it travel in intents and broadcasts.
 */
public class News implements Serializable {
	/**
	 * Fixed so that both ends of an intent or broadcast agree on the class form; change it when a
	 * field change breaks compatibility.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A long here, while Comment and SubTab use int ids; Java widens int to long when they are
	 * compared.
	 */
	private long id;
	private long catid;
	private String title;
	private String description;
	private String thumb;
	private String url;
	private String addDate;//发布时间，列表中为服务端原值，头条为格式化后的日期
	private String atype;//类型：专题、组图等
	private String label;
	private String color;
	private String topicid;
	private String tid;//论坛帖子id
	private String hits;
	private String audiourl;
	private String videopic;
	private String videourl;
	/**
	 * is_pics and islink are flags kept as strings, so they are tested by text comparison, not as
	 * booleans, and are null when the source omits them.
	 */
	private String is_pics;
	private String islink;
	private String extra_url;
	/**
	 * commentTotal and favorite are ints, 0 when unset.
	 */
	private int commentTotal;
	private int pictureurls;//列表中为图片数
	private int favorite;
	/**
	 * Bare address strings, while picList and pics hold Picture objects that also carry a caption.
	 */
	private List<String> picurls;
	private String username;
	private String picsdes;
	private String from;
	private String is_addad;
	/**
	 * modelid and siteid stay 0 when the source does not send them.
	 */
	private int modelid;
	private int siteid;
	private List<Picture> picList;
	private List<Picture> pics;
	/**
	 * The article body as a list of strings, not one text.
	 */
	private List<String> content;
	/**
	 * Serializing an item writes every item reachable through nextNews, preNews and relationNews.
	 * Java serialization writes each shared or cyclic reference only once.
	 */
	private News nextNews;
	private News preNews;
	/**
	 * Null when unset, so check it before iterating.
	 */
	private List<News> relationNews;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public void setVideopic(String videopic) {
		this.videopic = videopic;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getIs_pics() {
		return is_pics;
	}

	public void setIs_pics(String is_pics) {
		this.is_pics = is_pics;
	}

	public String getIslink() {
		return islink;
	}

	public void setIslink(String islink) {
		this.islink = islink;
	}

	public String getExtra_url() {
		return extra_url;
	}

	public void setExtra_url(String extra_url) {
		this.extra_url = extra_url;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public int getPictureurls() {
		return pictureurls;
	}

	public void setPictureurls(int pictureurls) {
		this.pictureurls = pictureurls;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public List<String> getPicurls() {
		return picurls;
	}

	public void setPicurls(List<String> picurls) {
		this.picurls = picurls;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPicsdes(String picsdes) {
		this.picsdes = picsdes;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIs_addad(String is_addad) {
		this.is_addad = is_addad;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getSiteid() {
		return siteid;
	}

	public void setSiteid(int siteid) {
		this.siteid = siteid;
	}

	public List<Picture> getPicList() {
		return picList;
	}

	public void setPicList(List<Picture> picList) {
		this.picList = picList;
	}

	public List<Picture> getPics() {
		return pics;
	}

	public void setPics(List<Picture> pics) {
		this.pics = pics;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public void setNextNews(News nextNews) {
		this.nextNews = nextNews;
	}

	public void setPreNews(News preNews) {
		this.preNews = preNews;
	}

	public List<News> getRelationNews() {
		return relationNews;
	}

	public void setRelationNews(List<News> relationNews) {
		this.relationNews = relationNews;
	}
}
