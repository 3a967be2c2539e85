/*
 * Binds News items to grid cells: counts and title as text, and a picture loaded through this
 * adapter's own BitmapUtils. That loader has a disk cache, fixed placeholders and an RGB_565
 * display config capped at screen size. Thumbnails are fetched from a resizing thumbnail service
 * instead of the original image URL.
 */
package com.obdatia.city.yb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class GridViewAdapter extends SimpleAdapter<News> {
	private BitmapUtils bitmapUtils = null;
	private BitmapDisplayConfig config;
	private Activity act;

	public GridViewAdapter(List<News> data, BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
		act = activity;

		config = new BitmapDisplayConfig();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory.
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);

		// Using a separate instance keeps these placeholders from changing the activity's shared
		// loader.
		bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		bitmapUtils.configDefaultLoadingImage(R.drawable.grid_loading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_failed);

		bitmapUtils.configDiskCacheEnabled(true);
	}

	/**
	 * If dip2px(act, 150) is 450, the URL ends "...q=80&zc=1&w=450&h=450&src=" followed by the
	 * source URL exactly as given.
	 */
	public String getThumbUrl(String url) {

		StringBuilder sb = new StringBuilder();
		sb.append("http://www.thumbs.example/thumb/thumb.php?q=80&zc=1");
		sb.append("&w=").append(AppUtils.dip2px(act, 150));
		sb.append("&h=").append(AppUtils.dip2px(act, 150));
		sb.append("&src=").append(url);

		return sb.toString();
	}

	@Override
	public void doExtra(View convertView, News item) {
		GridViewAdapter.ViewHolder h = (GridViewAdapter.ViewHolder) holder;

		// Concatenating with "" passes a String, so setText never treats a number as a resource
		// id.
		h.collect_count.setText(item.getFavorite() + "");
		h.comment_count.setText(item.getCommentTotal() + "");
		h.image_count.setText(item.getPictureurls() + "");
		h.title.setText(item.getTitle());
		
		// A thumb of 10 characters or fewer, such as "" or "0", counts as absent and shows the
		// bundled failure image.
		if (item.getThumb() != null && item.getThumb().length() > 10) {
			bitmapUtils.display(h.news_image, getThumbUrl(item.getThumb()), config);
		} else {
			bitmapUtils.display(h.news_image, "assets/grid_failed.png", config);
		}
	}

	public static class ViewHolder {
		ImageView news_image;
		TextView title;
		TextView comment_count;
		TextView collect_count;
		TextView image_count;
	}

}
