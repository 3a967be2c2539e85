/*
 * Serializable value holder for one poster: an id, an image URL, a category id, a link URL and an
 * image-or-text flag, each read and written through plain accessors.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;

public class Poster implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String imageUrl;
	private long catid;
	private String linkUrl;
	private boolean isImg;//标题栏图 true 表示图，false 表示文字

	/**
	 * The getter and setter drop the "is" prefix of the field, so they are named isImg and setImg.
	 */
	public boolean isImg() {
		return isImg;
	}

	public void setImg(boolean isImg) {
		this.isImg = isImg;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
		this.catid = catid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
