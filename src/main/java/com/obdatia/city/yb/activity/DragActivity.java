/*
 * Shows one image in a zoomable view, with a back button that closes the screen. It reads a URL
 * passed under key "0", rewrites a thumbnail-service address into the full-image address, then
 * loads it asynchronously through the bitmap loader from Utils and sets the bitmap on success or
 * shows a toast on failure.
 */
package com.obdatia.city.yb.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.widget.dragimage.TouchImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class DragActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag);

		ImageView back = (ImageView) findViewById(R.id.gBackBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = (String) getVo("0");
		// Turn the thumbnail URL into the original image URL
		try{
			// Example: ".../thumb/thumb.php?src=/a.jpg&zc=1&w=80" becomes ".../a.jpg&zc=1&w=80",
			// the split takes "=1&w=80", and removing that and then "&zc" leaves ".../a.jpg".
			// Without "&zc", index 1 throws, and the catch keeps the host rewrite already applied.
			url = url.replace("http://m.city.example/thumb/thumb.php?src=/", "http://m.city.example/");
			String str = url.split("&zc")[1];
			url = url.replace(str, "");
			url = url.replace("&zc", "");
		} catch (Exception e) {

		}
		final TouchImageView img = (TouchImageView) findViewById(R.id.div_main);
		img.setVisibility(View.VISIBLE);
		img.setMaxZoom(2f);
        Utils.getBitmap(activity,0).display(img,url,new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                // The bitmap is set here because this callback receives the loaded image.
                img.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {
                toast("加载图片失败");
            }
        });
	}
}
