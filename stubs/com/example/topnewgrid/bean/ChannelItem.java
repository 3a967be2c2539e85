package com.example.topnewgrid.bean;

/**
 * Stand-in for the topnewgrid library's channel: one news channel shown in the channel grids,
 * with its number in the list, name, order, selected flag (1 in the user's grid, 0 in the other)
 * and category id.
 */
public class ChannelItem {

	private int id;
	private String name;
	private int orderId;
	private int selected;
	private int catId;

	public ChannelItem(int id, String name, int orderId, int selected, int catId) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.catId = catId;
	}

	public String getName() {
		return name;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getCatId() {
		return catId;
	}
}
