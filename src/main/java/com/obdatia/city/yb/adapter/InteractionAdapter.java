/*
 * Binds forum threads into list rows. Each row shows the subject as HTML, greyed when a read flag
 * is stored in preferences, plus an optional cover image, the author, the last-post time and the
 * view count. Images load through this adapter's BitmapUtils, whose RGB_565, screen-capped config
 * is installed as the default display config.
 */
package com.obdatia.city.yb.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tencent.weibo.sdk.android.component.sso.tools.MD5Tools;

import java.util.List;

public class InteractionAdapter extends SimpleAdapter<ForumItemVo> {
	private BitmapUtils bitmapUtils = null;
	private SharedPreferences sp = null;
	private BitmapDisplayConfig config = new BitmapDisplayConfig();
	

	public InteractionAdapter(List<ForumItemVo> data, BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);

		bitmapUtils = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		// Installed as the default, so display calls without a config argument still use RGB_565
		// and the size cap.
		bitmapUtils.configDefaultDisplayConfig(config);
		bitmapUtils.configDefaultLoadingImage(R.drawable.loadding_default_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loadding_failed);
		bitmapUtils.configDiskCacheEnabled(true);
		// Read state is kept per device in the "readed_news" preferences .
		sp=activity.getSharedPreferences("readed_news", Context.MODE_PRIVATE);
	}



	@Override
	public void doExtra(View convertView, ForumItemVo news) {
		ViewHolder h = (ViewHolder) holder;
		// The key joins tid and authorid, e.g. tid 123 and author 45 give "123_45"; a missing key
		// reads as false, meaning unread.
		boolean hasReaded=sp.getBoolean(news.getTid()+"_"+news.getAuthorid(), false);
		// The SPANNABLE buffer keeps the styling spans produced by Html.fromHtml.
		h.news_subject.setText(Html.fromHtml(news.getSubject()), TextView.BufferType.SPANNABLE);
		if(hasReaded){
			h.news_subject.setTextColor(Color.parseColor("#999999"));
		}else{
			h.news_subject.setTextColor(Color.parseColor("#333333"));
		}
		
			if (!TextUtils.isEmpty(news.getCover()) && !TextUtils.equals("null",news.getCover())) {
				h.news_img.setVisibility(View.VISIBLE);
				bitmapUtils.display(h.news_img, "http://bbs.forum.example/"+news.getCover());
			}else{
				// Visibility is set in both branches so a reused row does not keep the previous
				// item's image state.
				h.news_img.setVisibility(View.GONE);
			}
		h.news_admin.setText(news.getAuthor());
		h.news_time.setText(news.getLastpost());
		h.news_views.setText(news.getViews());
	}
	
	/**
	 * The key is the MD5 of "aid|268|380"; for aid "77" it hashes "77|268|380", matching the
	 * size=268x380 parameter.
	 */
	private String getUrl(String aid){
		String url="http://bbs.forum.example/api/mobile/index.php?module=forumimage&version=2&aid="+aid+"&size=268x380&type=fixnone&key=";
		String md5=MD5Tools.toMD5(aid+"|268|380");
		return url+md5;
	}

	public static class ViewHolder {
		ImageView news_img;  //封面图
		TextView news_subject;//主题
		TextView news_admin;  //作者
		TextView news_time;    //最后发表时间
		TextView news_views;  //浏览次数
	}

}
