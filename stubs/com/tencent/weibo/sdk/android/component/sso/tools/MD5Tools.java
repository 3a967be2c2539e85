package com.tencent.weibo.sdk.android.component.sso.tools;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the Tencent Weibo SDK's MD5 helper: the MD5 of a string's UTF-8 bytes as 32
 * lower-case hex digits, from commons-codec.
 */
public class MD5Tools {

	public static String toMD5(String source) {
		return DigestUtils.md5Hex(source);
	}
}
