package com.umeng.update;

/**
 * Stand-in for the Umeng update service's settings, which is not rebuilt here: the debug switch
 * is accepted and changes nothing.
 */
public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
