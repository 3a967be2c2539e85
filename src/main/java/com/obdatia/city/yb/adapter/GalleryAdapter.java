/*
 * Binds image URLs into near-full-screen gallery cells, sized from the screen dimensions read once
 * in the constructor.
 */
package com.obdatia.city.yb.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.AppUtils;

import java.util.List;

public class GalleryAdapter extends SimpleAdapter<String> {
	private int screenWidthPx = 0;
	private int screenHeightPx = 0;

	public GalleryAdapter(List<String> data, BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
		screenWidthPx = AppUtils.getWidth(activity);
		screenHeightPx = AppUtils.getHeight(activity);
	}

	public static class ViewHolder {
		ImageView scanner_image;
	}

	@Override
	public void doExtra(View convertView, String item) {
		GalleryAdapter.ViewHolder h = (GalleryAdapter.ViewHolder) holder;
		// If dip2px gives 6 and 120 on a 1080x1920 screen, the image becomes 1074x1800 px.
		h.scanner_image.setLayoutParams(new FrameLayout.LayoutParams(
				screenWidthPx - AppUtils.dip2px(activity, 2), screenHeightPx
						- AppUtils.dip2px(activity, 40)));
		// CENTER does no scaling, so a larger image is cropped and a smaller one is centered.
		h.scanner_image.setScaleType(ImageView.ScaleType.CENTER);
		// These defaults are set on the activity's shared BitmapUtils on every bind, so they also
		// apply to its other display calls.
		activity.bitmapUtils.configDefaultLoadingImage(R.drawable.grid_loading);
		activity.bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_failed);

		activity.bitmapUtils.display(h.scanner_image, item);
	}

}
