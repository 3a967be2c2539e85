package com.umeng.update;

/**
 * Stand-in for the Umeng update service's answer: the text telling what a new version changes.
 */
public class UpdateResponse {

	public String updateLog;
}
