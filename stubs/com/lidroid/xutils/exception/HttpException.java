package com.lidroid.xutils.exception;

/**
 * Stands in for xUtils' HttpException: a failed request (a network error, or a status other
 * than 2xx in the message), handed to RequestCallBack.onFailure.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
