package com.lidroid.xutils.http.client;

/**
 * Stands in for xUtils' HttpRequest, of which the code uses only the method names given to
 * HttpUtils.send.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
