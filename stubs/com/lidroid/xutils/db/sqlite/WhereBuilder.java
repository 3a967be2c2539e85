package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for xUtils' WhereBuilder: builds a WHERE clause such as
 * "columnNum = ? AND selected = ? order by orderid asc". Each value is bound to a "?" (a boolean
 * as 1 or 0); expr appends its SQL as it is.
 */
public class WhereBuilder {

	private StringBuilder sql = new StringBuilder();
	private List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().append("", column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return append(" AND ", column, op, value);
	}

	public WhereBuilder expr(String expr) {
		sql.append(' ').append(expr);
		return this;
	}

	private WhereBuilder append(String join, String column, String op, Object value) {
		sql.append(join).append(column).append(' ').append(op).append(" ?");
		if (value instanceof Boolean) {
			value = (Boolean) value ? 1 : 0;
		}
		args.add(String.valueOf(value));
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
