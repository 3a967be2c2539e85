/*
 * Binds one reply of a discussion thread to a list row. It fills in the author, time and avatar,
 * and shows a badge when the reply is the first post. It then turns the message body into a
 * sequence of text and image views, appended after the row's first child. doExtra strips unwanted
 * HTML, maps attachment tags to image URLs and passes both to addChild. addChild cuts the body on
 * attachment tags with getTextAndImage, then cuts each text piece on img tags with getImageUrl.
 * Tapping the header opens ReplyActivity for a result, carrying this reply.
 */
package com.obdatia.city.yb.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.activity.ReplyActivity;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.Attachments;
import com.obdatia.city.yb.vo.interaction.InteractionDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InteractionDetailAdapter extends
		SimpleAdapter<InteractionDetail> {

	/**
	 * Reads the saved "topicFontSize" and clamps it to 14..26 sp. For example, a stored 30 becomes
	 * 26, a stored 10 becomes 14, and no stored value gives 18.
	 */
	public InteractionDetailAdapter(List<InteractionDetail> data,
			BaseActivity activity, int layoutId) {
		super(data, activity, layoutId, ViewHolder.class);
		this.textSize = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext()).getFloat("topicFontSize", 18);
		if (this.textSize < 14)
			this.textSize = 14;
		if (this.textSize > 26)
			this.textSize = 26;
	}

	/**
	 * This initializer runs before the constructor body, so the clamped preference value always
	 * replaces the 18.
	 */
	private float textSize = 18;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void doExtra(View convertView, final InteractionDetail vo) {
		ViewHolder h = (ViewHolder) holder;
		h.tv_name.setText(vo.getAuthor());
		h.tv_time.setText(vo.getDateline());
		
		// The badge appears only when getFirst is exactly "1". Otherwise it is hidden, so a
		// recycled row never keeps a badge from an earlier reply.
		if("1".equals(vo.getFirst())){
			h.tv_comment_num.setText("楼主");
			h.tv_comment_num.setTextColor(Color.parseColor("#d01a19"));
			h.tv_comment_num.setVisibility(TextView.VISIBLE);
		} else {
			h.tv_comment_num.setVisibility(TextView.GONE);
		}
		
		String iconUrl = "http://bbs.forum.example/uc_server/avatar.php?uid=" + vo.getAuthorid() + "&size=middle";
		// Clearing the avatar first stops a recycled row from showing the previous author's
		// picture while the new one loads.
		h.iv_icon.setImageDrawable(null);
		Utils.getBitmap(activity, 1).display(h.iv_icon, iconUrl);
		// Line breaks are removed before the script pattern runs because "." does not match a
		// newline. A script tag spread over several lines would otherwise not match and would
		// survive.
		String content = vo.getMessage()
				.replaceAll("(?i)<font.*?>", "")
				.replaceAll("(?i)</font>", "")
				.replaceAll("(?i)<div.*?>", "") 
				.replaceAll("(?i)</div>", "")
				.replaceAll("\\r|\\n", "")
				.replaceAll("(?i)<script.*?/>|(?i)<script.*?>.*?</script>", "")
				;
		
		// Maps each attachment label to its image URL, e.g. key "12" gives "[attach]12[/attach]".
		// With no attachment map, urlMap stays empty and every attachment tag later yields an
		// ImageView with nothing loaded.
		Map<String, Attachments> map = vo.getAttachments();
		Map<String, String> urlMap = new  HashMap<String, String>();
		if(map != null){
			Set<String> keys = map.keySet();
			Iterator<String> keyIterator = keys.iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				Attachments att = map.get(key);
				String label = "[attach]" + key + "[/attach]";
				String imageUrl = att.getImageUrl();
				urlMap.put(label, imageUrl);
			}
		}

		LinearLayout container = (LinearLayout) convertView;
		this.addChild(container, content, urlMap);
		convertView.setTag(R.id.tag_first, vo.getNumber());
		
		h.rl_header.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(activity, ReplyActivity.class);
				// The reply screen receives a marker string under "0", the reply object under "1"
				// and its form hash under "2".
				bundle.putSerializable("0", "x");
				bundle.putSerializable("1", vo);
				bundle.putSerializable("2", vo.getFormhash());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 9527);
			}
		});
	}

	private void addChild(LinearLayout parent, String content,
			Map<String, String> map) {
		// Keeps only the first child and drops the segment views a previous bind added to this
		// recycled row. Without this step, views would pile up each time the row is reused.
		if (parent.getChildCount() > 1) {
			parent.removeViewsInLayout(1, parent.getChildCount() - 1);
		}
		List<String> datas = getTextAndImage(content);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 10);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		for (String segment : datas) {
			// This is the sentinel that getTextAndImage appends; it only marks the end of the
			// content and is never shown.
			if ("[attach]0000[/attach]".equals(segment)) {
				continue;
			}
			if (segment.startsWith("[attach]")) {
				ImageView iv = new ImageView(activity);
				iv.setLayoutParams(lp);
				// The tag is null when the label has no entry in the map, so no image is loaded,
				// but an empty ImageView is still added in that slot.
				iv.setTag(map.get(segment));
				if (iv.getTag() != null && map.get(segment).equals(iv.getTag())) {
					Utils.getBitmap(activity, 0).display(iv, map.get(segment));
				}
				parent.addView(iv);
			} else {
				List<String> temps = getImageUrl(segment);
				for (String temp : temps) {
					// Elements from getImageUrl are told apart only by this prefix: anything
					// starting with "http", in any case, becomes an image, and anything else
					// becomes HTML text.
					if (temp.toLowerCase().startsWith("http")) {
						ImageView iv = new ImageView(activity);
						iv.setLayoutParams(lp);
						iv.setTag(temp);
						if (iv.getTag() != null
								&& iv.getTag().equals(temp)) {
							Utils.getBitmap(activity, 0).display(iv, temp);
						}
						parent.addView(iv);
					} else { 
						LinearLayout.LayoutParams lpx = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(activity);
						tv.setLayoutParams(lpx);
						tv.setText(Html.fromHtml(temp));
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
						// 设置超链接
						 tv.setAutoLinkMask(Linkify.WEB_URLS);
						 tv.setMovementMethod(LinkMovementMethod.getInstance());
						//设置超链接
						 CharSequence text =  tv.getText();
						 if(text instanceof Spannable){
							 int end = text.length();
							 Spannable sp = (Spannable)tv.getText();
							 URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
							 SpannableStringBuilder style = new SpannableStringBuilder(text);
							 style.clearSpans();//should clear old spans
							 for(URLSpan url : urls){
								 MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
								 style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							 }
							 tv.setText(style);
						 }
						parent.addView(tv);
					}
				}
			}
		}
	}
	
	private List<String> getTextAndImage(String content) {
		// The sentinel tag makes the loop emit the text after the last real tag. For example,
		// "a[attach]5[/attach]b" yields "a", "[attach]5[/attach]", "b" and the sentinel. Empty
		// text between adjacent tags is skipped.
		String s = content + "[attach]0000[/attach]";
		String regEx = "\\[attach\\][0-9]+\\[/attach\\]";
		// 匹配的模式
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(s);
		String img = "";

		String text = "";
		List<String> datas = new ArrayList<String>();
		while (mat.find()) {
			img = mat.group();
			text = s.substring(0, s.indexOf(img));
			s = s.substring(s.indexOf(img) + img.length(), s.length());
			if (!Utils.isEmpty(text)) {
				datas.add(text);
			}
			datas.add(img);
		}
		return datas;
	}
	
	/**
	 * Splits HTML around img tags into text pieces and src URLs, in order. For example, "x<img
	 * src='u'>y" gives "x", "u", "y".
	 */
	private List<String> getImageUrl(String content) {
		Pattern p = Pattern
				.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher m = p.matcher(content);
		List<String> datas = new ArrayList<String>();
		boolean flag = false;
		while (m.find()) {
			flag = true;
			String text = content.substring(0, content.indexOf(m.group()));
			content = content.substring(content.indexOf(m.group())
					+ m.group().length(), content.length());
			if (!Utils.isEmpty(text)) {
				datas.add(text);
			}
			datas.add(m.group(1));
		}
		// With no img tag, the content is returned whole, even when empty. After the last tag, the
		// remaining text is added only when it is non-empty.
		if (!flag || !Utils.isEmpty(content)) {
			datas.add(content);
		}
		return datas;
	}

	public static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment_num ;
		ImageView iv_icon;
		ImageView iv_comment;
		RelativeLayout rl_header;
	}
	
	/**
	 * A link span whose tap shows its URL in a toast rather than opening it.
	 */
	public class MyURLSpan extends ClickableSpan {

		private String mUrl;

		public MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			activity.toast(mUrl);
		}
	}
}
