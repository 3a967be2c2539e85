/*
 * Plain holder for one channel tab, serializable because NewsSubTab holds it. Every field except
 * title and url is an int, and each int is 0 until set.
 */
package com.obdatia.city.yb.vo;

import java.io.Serializable;

/**
 * A channel tab of a column. Stored in the SubTab table: columnNum is the column it belongs to,
 * selected 1 shows it as a tab, orderid its place among the shown tabs.
 */
public class SubTab implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int catid;
	private String title;
	/**
	 * Text as received, null until set.
	 */
	private String url;
	private int type;
	private int modelid;
	private int columnNum;
	/**
	 * An int, not a boolean; a new SubTab holds 0 here until setSelected runs.
	 */
	private int selected;
	private int orderid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public int getColumnNum() {
		return columnNum;
	}

	public void setColumnNum(int columnNum) {
		this.columnNum = columnNum;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
}
