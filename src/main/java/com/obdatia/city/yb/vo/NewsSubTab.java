/*
 * Holds what one server reply gives a channel tab, as one Serializable object. Every type inside
 * it, SubTab, News and Comment, is Serializable too, which Java serialization needs to write the
 * whole object.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A channel tab with the page of news the server sent for it: the tab itself, its list (or
 * comments for type 3), the headline carousel items and paging.
 */
public class NewsSubTab implements Serializable {
	private static final long serialVersionUID = 1L;
	private SubTab subTab;
	/**
	 * Set separately from subTab's own type, so the two can differ if only one is updated.
	 */
	private int type;
	private List<News> newsList;
	private List<News> hdList;//头条轮播
	private List<Comment> commentList;
	/**
	 * A single item kept apart from newsList and hdList.
	 */
	private News topNews;
	private boolean hasMore;
	private int currentPage;

	public SubTab getSubTab() {
		return subTab;
	}

	public void setSubTab(SubTab subTab) {
		this.subTab = subTab;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public List<News> getHdList() {
		return hdList;
	}

	public void setHdList(List<News> hdList) {
		this.hdList = hdList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public void setTopNews(News topNews) {
		this.topNews = topNews;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
