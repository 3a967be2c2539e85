package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer to a request: its error code, ErrCode.ERR_OK when it
 * succeeded.
 */
public class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
	}

	public int errCode;
}
