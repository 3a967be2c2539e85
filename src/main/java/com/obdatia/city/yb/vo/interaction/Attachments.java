/*
 * Carries one image address. InteractionDetail keeps these in a map and is Serializable, so this
 * class must be Serializable too for a post to be serialized.
 */
package com.obdatia.city.yb.vo.interaction;

import java.io.Serializable;

/**
 * An attachment of a post, read by Gson: the address of its image.
 */
public class Attachments implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
