package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the Umeng share service's WeChat callback screen, which is not rebuilt here:
 * WeChat starts it with the result of a share. When its intent holds a result (the error code
 * under EXTRA_ERR_CODE), onCreate hands it to onResp; with none there is nothing to report and
 * it closes.
 */
public class WXCallbackActivity extends Activity {

	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && getIntent().hasExtra(EXTRA_ERR_CODE)) {
			BaseResp resp = new BaseResp();
			resp.errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, 0);
			onResp(resp);
		} else {
			finish();
		}
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
