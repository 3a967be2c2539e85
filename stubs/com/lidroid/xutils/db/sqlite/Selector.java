package com.lidroid.xutils.db.sqlite;

/**
 * Stands in for xUtils' Selector: the table (named after the class) and the WhereBuilder of a
 * DbUtils.findAll query.
 */
public class Selector<T> {

	private Class<T> entityType;
	private WhereBuilder where;

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
