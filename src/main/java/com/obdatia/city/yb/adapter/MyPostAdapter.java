/*
 * Binds one of the user's posts to a row: subject, author, time and view count, with the thumbnail
 * always hidden. The subject is grey (#999999) when the "readed_news" preferences hold true for
 * the key tid + "_" + authorid, and dark (#333333) otherwise.
 */
package com.obdatia.city.yb.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.vo.interaction.MypostVo;

import java.util.List;

public class MyPostAdapter extends
		SimpleAdapter<MypostVo> {

	public MyPostAdapter(List<MypostVo> data,
			BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
		sp = activity.getSharedPreferences("readed_news", Context.MODE_PRIVATE);
	}
	/**
	 * The constructor runs after this initializer, so the preferences are always loaded before any
	 * bind.
	 */
	private SharedPreferences sp=null;

	@Override
	public void doExtra(View convertView, final MypostVo news) {
		ViewHolder h = (ViewHolder) holder;
	
		// Both colours are set explicitly so a recycled row never keeps the read state of a
		// previous post.
		boolean hasReaded = sp.getBoolean(news.getTid()
				+ "_" + news.getAuthorid(), false);
	
		h.news_subject.setText(Html.fromHtml(news.getSubject()),
				TextView.BufferType.SPANNABLE);
		if (hasReaded) {
			h.news_subject.setTextColor(Color.parseColor("#999999"));
		} else {
			h.news_subject.setTextColor(Color.parseColor("#333333"));
		}

		h.news_img.setVisibility(TextView.GONE);
		h.news_admin.setText(news.getAuthor());
		h.news_time.setText(news.getDateline());
		h.news_views.setText(news.getViews());
	}

	public static class ViewHolder {
		TextView news_admin;
		TextView news_time;
		TextView news_views;
		TextView news_subject;
		ImageView  news_img;		
	}
}
