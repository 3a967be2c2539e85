/*
 * Shows a grid of selected bitmaps, each with a close button. Tapping close removes that bitmap
 * from the adapter's data.
 */
package com.obdatia.city.yb.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.AppUtils;

import java.util.List;

public class NewsBrokeGridAdapter extends SimpleAdapter<Bitmap> {

	public NewsBrokeGridAdapter(List<Bitmap> data, BaseActivity activity,
			int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
	}

	/**
	 * Configure image view dimensions.
	 * 
	 * @param imageViewThumb
	 *            the image view thumb
	 */
	private void configureImageViewDimensions(ImageView imageViewThumb) {
		int gridColumns = 3;
		int imageDimension = activity.getResources().getInteger(
				R.integer.asset_width_portrait);
		imageViewThumb
				.setLayoutParams(new RelativeLayout.LayoutParams(AppUtils
						.getWidth(activity)
						/ gridColumns, (AppUtils.getWidth(activity) - imageDimension)
						/ gridColumns));
	}
	
	@Override
	public void doExtra(View convertView, final Bitmap bitmap) {
		ViewHolder h = (ViewHolder) holder;
		configureImageViewDimensions(h.image);
		h.image.setImageBitmap(bitmap);
		// The listener captures this row's bitmap, so after recycling it removes the item now
		// bound, not an earlier one.
		h.iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(bitmap);
			}
		});
	}

	public static class ViewHolder {
		ImageView image;
		ImageView iv_close;
	}

}
