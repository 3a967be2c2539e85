package com.obdatia.city.yb.utils;

import com.obdatia.city.yb.vo.News;

import java.util.Comparator;

/**
 * Orders news by addDate, newest first, by comparing rhs to lhs as plain strings. A null addDate
 * throws NullPointerException.
 */
public class MsgComparator implements Comparator<News> {
	@Override
	public int compare(News lhs, News rhs) {
		String date1 = lhs.getAddDate();
		String date2 = rhs.getAddDate();
		return date2.compareTo(date1);
	}
}
