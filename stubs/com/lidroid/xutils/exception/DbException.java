package com.lidroid.xutils.exception;

/**
 * Stands in for xUtils' DbException: a checked exception wrapping whatever failed in a DbUtils
 * call (the callers catch it).
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
