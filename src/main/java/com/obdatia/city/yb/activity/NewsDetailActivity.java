/*
 * Takes newsid and catid from the intent, marks the article as read, and fetches it with loadNews.
 * When the reply succeeds it sets news, then showNews builds the page and loadCommentNum fetches
 * the live comment count. The news field stays null until then, and the comment and favourite
 * buttons and onResume all check it. The pictures list grows as showNews adds images, body
 * pictures first and then separate ones. When a picture is tapped, the whole list as it stands is
 * handed to GalleryActivity.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.Picture;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情
 * 
 * Reads newsid and catid, loads the article and shows its title, time, source, body with its
 * pictures and the related articles. The title bar holds the comment count, which opens the
 * comments, and the favourite button.
 */
public class NewsDetailActivity extends BaseActivity {

	private long newsid, catid;
	/**
	 * is_baoliao marks a reader's tip: its source line shows the sender. is_iamges marks a picture
	 * album: a tapped picture opens the whole album instead of that one picture.
	 */
	private boolean isBaoliao, isImages, isNotify;
	/**
	 * Null until loadNews gets a reply that the parser turns into an article.
	 */
	private News news;
	private Button commentBtn;
	private LinearLayout content, relationList;
	/**
	 * Every picture of the article, in the order shown.
	 */
	private List<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		Intent intent = getIntent();
		newsid = intent.getLongExtra("newsid", 0);
		catid = intent.getLongExtra("catid", 0);
		isBaoliao = intent.getBooleanExtra("is_baoliao", false);
		isImages = intent.getBooleanExtra("is_iamges", false);
		isNotify = intent.getBooleanExtra("is_notify", false);
		// Marked as read under the key the news lists grey their titles by (as Utils.queryGridDetail).
		getSharedPreferences("readed_news", MODE_PRIVATE).edit().putBoolean(catid + "_" + newsid, true).commit();

		findViewById(R.id.gBackBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (LinearLayout) findViewById(R.id.ll_content);
		relationList = (LinearLayout) findViewById(R.id.news_list);
		commentBtn = (Button) findViewById(R.id.numofcomment);
		// Both buttons wait for the article, whose ids the comments and the favourite need.
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news != null) {
					Intent i = new Intent(activity, CommentActivity.class);
					i.putExtra("title", news.getTitle());
					i.putExtra("catid", news.getCatid());
					i.putExtra("id", news.getId());
					i.putExtra("siteid", news.getSiteid());
					startActivity(i);
				}
			}
		});
		findViewById(R.id.iv_fav).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (news != null) {
					addFav(news.getTitle(), news.getUrl(), news.getModelid());
				}
			}
		});
		loadNews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the comments shows the count with the reader's own comment.
		if (news != null) {
			loadCommentNum();
		}
	}

	/**
	 * Opened from a push, the app has no screen under this one, so leaving goes to the main
	 * screen.
	 */
	@Override
	public void finish() {
		if (isNotify) {
			startActivity(new Intent(this, TestActivity.class));
		}
		super.finish();
	}

	private void loadNews() {
		showDialog();
		// With the same numbers, the address ends in "&id=345&catid=12".
		HttpAPI.get(this, Const.uri2url(Const.GET_NEWS_DETAIL) + "&id=" + newsid + "&catid=" + catid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						dismissDialog();
						// A null article means the parser has already shown the server's message.
						news = ServerData2ClientData.jsonObject2News(json, activity);
						if (news != null) {
							showNews();
							loadCommentNum();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String message) {
						dismissDialog();
						toast(R.string.read_fail_and_retry);
					}
				});
	}

	private void showNews() {
		((TextView) findViewById(R.id.layout_news_detail_title)).setText(news.getTitle());
		((TextView) findViewById(R.id.layout_news_detail_date)).setText(news.getAddDate());
		((TextView) findViewById(R.id.layout_news_detail_from)).setText(isBaoliao ? news.getUsername() : news.getFrom());
		// The total that came with the article is shown first. loadCommentNum replaces it once its
		// reply arrives.
		commentBtn.setText(news.getCommentTotal() + "");

		// The font size is the one chosen in the settings (14, 18, 22 or 26 sp).
		float textSize = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("topicFontSize", 18);
		// Each body entry is a paragraph, or a picture when it is an address.
		if (news.getContent() != null) {
			for (String item : news.getContent()) {
				if (item.toLowerCase().startsWith("http")) {
					addPicture(item);
				} else {
					TextView tv = new TextView(activity);
					// The paragraph is HTML, so its markup is rendered instead of shown as text.
					tv.setText(Html.fromHtml(item));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					content.addView(tv);
				}
			}
		}
		// Pictures sent apart from the body follow it, each with its caption.
		if (news.getPics() != null) {
			for (Picture pic : news.getPics()) {
				// These addresses join pictures after the body's own, so the gallery's order is
				// the body pictures first, then these.
				addPicture(pic.getUrl());
				if (!Utils.isEmpty(pic.getAlt())) {
					TextView tv = new TextView(activity);
					tv.setText(pic.getAlt());
					content.addView(tv);
				}
			}
		}

		if (Utils.isEmpty(news.getRelationNews())) {
			relationList.setVisibility(View.GONE);
		} else {
			for (final News item : news.getRelationNews()) {
				// Declared final so the click listener can pass it to skipNewsDetailAct.
				final View row = makeView(R.layout.item_relation_news);
				((TextView) row.findViewById(R.id.news_title)).setText(item.getTitle());
				((TextView) row.findViewById(R.id.news_time)).setText(item.getAddDate());
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.skipNewsDetailAct(item, row, activity, 0);
					}
				});
				relationList.addView(row);
			}
		}
	}

	private void addPicture(final String url) {
		// The click handler joins the list as it is at tap time, so it also covers pictures added
		// after this one.
		pictures.add(url);
		ImageView iv = new ImageView(activity);
		iv.setAdjustViewBounds(true);
		Utils.getBitmap(activity, 1).display(iv, url);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isImages) {
					// The addresses are passed as one comma-joined string under extra "0". For
					// example, ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
					skip(GalleryActivity.class, TextUtils.join(",", pictures));
				} else {
					skip(DragActivity.class, url);
				}
			}
		});
		content.addView(iv);
	}

	private void loadCommentNum() {
		// The same key the comment screen reads and posts under.
		String commentid = "content_" + news.getCatid() + "-" + news.getId() + "-" + news.getSiteid();
		HttpAPI.get(this, Const.uri2url(Const.GET_COMMENT_NUM) + "&commentid=" + commentid,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							// getBoolean and getJSONObject throw when a field is missing. The
							// catch then leaves the button showing its earlier count.
							if (json.getBoolean("result")) {
								commentBtn.setText(json.getJSONObject("data").getInt("total") + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
