/*
 * Shows a splash screen that quits at once with a toast when external storage is missing.
 * Otherwise it creates the ad folder and shows the ad image if one exists. After four seconds it
 * opens either GuideActivity or TestActivity, as AppUtils.needShowGuide decides, and finishes
 * itself.
 */
package com.obdatia.city.yb;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.GuideActivity;
import com.obdatia.city.yb.activity.TestActivity;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends BaseActivity {
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng treats a return within 60 seconds (1000 × 60 ms) as the same session.
		MobclickAgent.setSessionContinueMillis(1000 * 60);
		//判断SD卡是否存在
		if (!AppUtils.isStorageExists()) {
			toast(R.string.storage_not_exist);
		    finish();
		    // Returning here stops the rest of onCreate, so no layout, folder, ad or delayed jump
		    // is set up.
		    return;
		}
		setContentView(R.layout.activity_welcome);

		initBaseFolder();
		iv = (ImageView) findViewById(R.id.image);

		// iv must be bound before showAd, which displays into it.
		if (InitUtil.AdIsExsit(activity)) {
			showAd();
		}
		// 展示4秒跳转加载第一个页面
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread once 4000 ms have passed, whether or not the ad has
				// finished loading.
				if (AppUtils.needShowGuide(activity)) {
					skip(GuideActivity.class);
				} else {
					skip(TestActivity.class);
				}
				// Finishing removes the splash from the back stack, so pressing back on the next
				// screen does not return here.
				finish();
			}
		}, 4000);
	}

	/**
	 * 初始化文件夹格式
	 */
	public void initBaseFolder() {
		InitUtil.createAdFolder(this);
	}
	
	/**
	 * Clears the ad path from the memory and disk caches first, so display re-reads the current
	 * file instead of a stale cached copy; RGB_565 and the screen-size cap limit the decoded
	 * bitmap's memory.
	 */
	private void showAd(){
		BitmapUtils bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		displayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		displayConfig.setAutoRotation(true);
		bitmapUtils.clearCache(InitUtil.getAdpath(activity));
		bitmapUtils.clearDiskCache(InitUtil.getAdpath(activity));
		bitmapUtils.clearMemoryCache(InitUtil.getAdpath(activity));
		bitmapUtils.display(iv, InitUtil.getAdpath(activity), displayConfig);
	}
}
