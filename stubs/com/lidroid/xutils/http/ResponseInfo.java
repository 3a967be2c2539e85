package com.lidroid.xutils.http;

/**
 * Stands in for xUtils' ResponseInfo: what a finished request hands to
 * RequestCallBack.onSuccess, the body (a String, or the downloaded File) in result.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
