/*
 * Carries one board. fid and name come only through reflection, while id, selected and orderid
 * have setters. That lets the board's stored id, whether it is shown, and its position be changed
 * after parsing and then saved.
 */
package com.obdatia.city.yb.vo.interaction;

import java.io.Serializable;

/**
 * A forum board, read by Gson from the forum's board list and stored in the ColumnVo table:
 * selected 1 shows it as a tab, orderid its place among the shown boards.
 */
public class ColumnVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String fid;
	private String name;
	private int selected;
	private int orderid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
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
