package com.lidroid.xutils.db.sqlite;

/**
 * Stands in for xUtils' SqlInfo: an SQL statement and the values bound to its "?" marks, run
 * by DbUtils.execNonQuery.
 */
public class SqlInfo {

	private String sql;
	private Object[] bindArgs;

	public SqlInfo(String sql, Object... bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs;
	}
}
