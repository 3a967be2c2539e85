/*
 * Plain holder for one life-column tab. catid and catname identify and label it, news holds its
 * first page of items, and currentPage with hasMore record where paging stands.
 */
package com.obdatia.city.yb.vo;

import java.util.List;

/**
 * A tab of the life column as the server sends it, with its first page of news. Type 2 tabs
 * show the web page at url instead.
 */
public class LifeTab {
	/**
	 * An int, while News.catid is a long; Java widens it when the two are compared.
	 */
	private int catid;
	private String catname;
	private int type;
	private int currentPage;
	private boolean hasMore;
	private String url;
	private List<News> news;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<News> getNews() {
		return news;
	}

	public void setNews(List<News> news) {
		this.news = news;
	}
}
