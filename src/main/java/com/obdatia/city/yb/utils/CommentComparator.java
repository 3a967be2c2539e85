/*
 * Sorts comments by their add-time strings in ascending text order; a null add-time throws.
 */
package com.obdatia.city.yb.utils;

import com.obdatia.city.yb.vo.Comment;

import java.util.Comparator;

public class CommentComparator implements Comparator<Comment> {
	@Override
	public int compare(Comment lhs, Comment rhs) {
		String date1 = lhs.getAddtime();
		String date2  = rhs.getAddtime();
		return date1.compareTo(date2);
	}
}
