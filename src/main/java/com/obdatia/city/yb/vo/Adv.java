/*
 * Plain holder for the start-up ad, filled through setters; only newsId and the image address can
 * be read back.
 */
package com.obdatia.city.yb.vo;

/**
 * The start-up advertisement. Stored in the Adv table.
 */
public class Adv {
	/**
	 * Has no setter, so it stays 0 unless something fills the field directly.
	 */
	private long newsId;
	private String advPic;//广告图片地址
	private String linkurl;
	private String name;
	private String type;

	public long getNewsId() {
		return newsId;
	}

	public String getAdvPic() {
		return advPic;
	}

	public void setAdvPic(String advPic) {
		this.advPic = advPic;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
