/*
 * Renders a news list with its own getView and two row types. Gallery rows are items whose atype
 * is "组图" and whose picurls list is non-empty; they use item_grid_news with three images. All
 * other rows use the layout passed in, with a title, description, thumbnail and a type badge. The
 * same condition drives getItemViewType and the layout choice in getView, so a recycled view
 * always has the holder fields its type needs. Read titles are greyed using keys catid + "_" + id
 * in the "readed_news" preferences.
 */
package com.obdatia.city.yb.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class NewsAdapter extends CopyOfSimpleAdapter<News> {

	private BaseActivity activity;
	private int resId;
	private BitmapDisplayConfig config;
	private BitmapUtils bitmapUtils = null;
	
	public NewsAdapter(List<News> data, BaseActivity activity, int layoutId) {
	    super(data, activity);
		this.activity = activity;
		this.resId = layoutId;
		
		// Images are decoded as RGB_565, capped at the screen size, auto-rotated and cached on
		// disk under the app's image cache path. The loading and failed drawables fill the view
		// while a load is pending or after it fails.
		this.config = new BitmapDisplayConfig();
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);
		bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		bitmapUtils.configDefaultDisplayConfig(config);
		bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_failed);
		bitmapUtils.configDiskCacheEnabled(true);
		sp = activity.getSharedPreferences("readed_news", Context.MODE_PRIVATE);
	}
	private SharedPreferences sp=null;
	/**
	 * The type values must stay within 0..getViewTypeCount()-1, which is 0..1 here.
	 */
	private int NEWS_TYPE = 0;
	private int GALLERY_TYPE = 1;
	
	@Override
	public int getItemViewType(int position) {
		News item = getItem(position);
		if("组图".equals(item.getAtype()) && !Utils.isEmpty(item.getPicurls())){
			return GALLERY_TYPE;
		} else {
			return NEWS_TYPE;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final News news = getItem(position);
		ViewHolder h;
		// A holder is built only for a new view. A recycled view reuses the holder in its tag,
		// which is valid because the list passes back only views of the same type.
		if (convertView == null) {
			h = new ViewHolder();
			if("组图".equals(news.getAtype()) && !Utils.isEmpty(news.getPicurls())){
				convertView = activity.makeView(R.layout.item_grid_news);
				h.container = (LinearLayout)convertView.findViewById(R.id.ll_container);
				h.news_title = (TextView)convertView.findViewById(R.id.news_title);
			} else {
				convertView = activity.makeView(resId);
				h.news_desc = (TextView)convertView.findViewById(R.id.news_desc);
				h.news_img = (ImageView)convertView.findViewById(R.id.news_img);
				h.news_title = (TextView)convertView.findViewById(R.id.news_title);
				h.news_type = (TextView)convertView.findViewById(R.id.news_type);
			}
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		if("组图".equals(news.getAtype()) && !Utils.isEmpty(news.getPicurls())){
			h.news_title
			.setText(Html.fromHtml(news.getTitle()), TextView.BufferType.SPANNABLE);
			boolean hasReaded = sp.getBoolean(news.getCatid()
					+ "_" + news.getId(), false);
			if (hasReaded) {
				h.news_title.setTextColor(Color.parseColor("#999999"));
			} else {
				h.news_title.setTextColor(Color.parseColor("#333333"));
			}
			// Fewer than three URLs throws at the first missing index. The exception is swallowed,
			// and the slots after it stay empty: a recycled row's pictures are cleared first.
			try {
				ImageView iv_1 = (ImageView)h.container.findViewById(R.id.iv_1);
				ImageView iv_2 = (ImageView)h.container.findViewById(R.id.iv_2);
				ImageView iv_3 = (ImageView)h.container.findViewById(R.id.iv_3);
				iv_2.setImageDrawable(null);
				iv_3.setImageDrawable(null);
				bitmapUtils.display(iv_1, news.getPicurls().get(0));
				bitmapUtils.display(iv_2, news.getPicurls().get(1));
				bitmapUtils.display(iv_3, news.getPicurls().get(2));
			} catch (Exception e) {}
		} else {
			boolean hasReaded = sp.getBoolean(news.getCatid()
					+ "_" + news.getId(), false);
			h.news_title
				.setText(Html.fromHtml(news.getTitle()), TextView.BufferType.SPANNABLE);
			// Category 44 shows the description and a single-line title pinned to the top. Every
			// other category hides the description and centres a wrapping title. Both branches set
			// new layout params, so a recycled row takes on the right layout.
			if(news.getCatid() == 44){
				h.news_desc.setVisibility(TextView.VISIBLE);
				h.news_title.setSingleLine(true);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				h.news_title.setLayoutParams(lp);
			} else {
				h.news_desc.setVisibility(TextView.GONE);
				h.news_title.setSingleLine(false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				h.news_title.setLayoutParams(lp);
			}
			if (hasReaded) {
				h.news_title.setTextColor(Color.parseColor("#999999"));
			} else {
				h.news_title.setTextColor(Color.parseColor("#333333"));
			}
			h.news_desc.setText(
					Html.fromHtml(news.getDescription()) ,TextView.BufferType.SPANNABLE);
			// The thumbnail is hidden when empty or when it is the literal text "null" in any
			// case. Otherwise it is shown and loaded.
			if (TextUtils.isEmpty(news.getThumb()) || TextUtils.equals("null", news.getThumb().toLowerCase())) {
				h.news_img.setVisibility(TextView.GONE);
			} else {
				h.news_img.setVisibility(TextView.VISIBLE);
				bitmapUtils.display(h.news_img, news.getThumb());
			}
			
			// Any non-empty atype other than "普通文章" shows a badge. Known types get fixed colours;
			// any other type shows its own text in red on label_original_bg. Each branch sets
			// text, background and colour, so nothing carries over from the row's previous item.
			if(!Utils.isEmpty(news.getAtype()) && !"普通文章".equals(news.getAtype())){
				h.news_type.setVisibility(TextView.VISIBLE);
				if(("专题".equals(news.getAtype()))){
					h.news_type.setText("专题");
					h.news_type.setBackgroundColor(Color.parseColor("#ff0000"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if("视频".equals(news.getAtype())){
					h.news_type.setText("视频");
					h.news_type.setBackgroundColor(Color.parseColor("#0000ff"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if("音频".equals(news.getAtype())){
					h.news_type.setText("音频");
					h.news_type.setBackgroundColor(Color.parseColor("#0000ff"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if("组图".equals(news.getAtype())){
					h.news_type.setText("组图");
					h.news_type.setBackgroundColor(Color.parseColor("#ff8040"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				}  else if("原创".equals(news.getAtype())){
					h.news_type.setText("原创");
					h.news_type.setBackgroundColor(Color.parseColor("#008000"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else if("帖子".equals(news.getAtype()) || "热帖".equals(news.getAtype())){
					h.news_type.setText(news.getAtype());
					h.news_type.setBackgroundColor(Color.parseColor("#008000"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else {
					h.news_type.setText(news.getAtype());
					h.news_type.setBackgroundResource(R.drawable.label_original_bg);
					h.news_type.setTextColor(Color.parseColor("#ff0000"));
				}
			} else if("普通文章".equals(news.getAtype()) && !Utils.isEmpty(news.getLabel())){
				h.news_type.setVisibility(TextView.VISIBLE);
				if(("图集".equals(news.getLabel()))){
					h.news_type.setText("图集");
					h.news_type.setBackgroundColor(Color.parseColor("#ff8040"));
					h.news_type.setTextColor(Color.parseColor("#ffffff"));
				} else {
					h.news_type.setText(news.getLabel());
					h.news_type.setBackgroundResource(R.drawable.label_original_bg);
					h.news_type.setTextColor(Color.parseColor("#ff0000"));
				}
			} else {
		    	// With no atype, or a plain article with no label, the badge is hidden.
		    	h.news_type.setVisibility(TextView.GONE);
			}
		}
	    return convertView;
	}

	public static class ViewHolder {
		TextView news_desc;
		ImageView news_img;
		LinearLayout container;
		TextView news_title;
		TextView news_type;
	}
}
