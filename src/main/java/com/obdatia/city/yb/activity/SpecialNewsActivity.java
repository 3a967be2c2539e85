/*
 * Shows one special topic as stacked sections, each with its own list of news items. onCreate
 * reads the topic id and title and loads the topic JSON. The response's data array is turned into
 * sections by addChild, and the same JSON gives the banner and description. Section names also
 * fill two rows of labels: up to four in the first row and the rest in the second. Tapping an item
 * opens another topic, a picture set or an article, depending on its atype.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.NewsAdapter;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.ListViewUtils;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.SpecialNewsInfo;
import com.obdatia.city.yb.vo.SpecialNewsListVo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNewsActivity extends BaseActivity {
	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;
	@ViewInject(R.id.ll_label1)
	private LinearLayout ll_label1;
	@ViewInject(R.id.ll_label2)
	private LinearLayout ll_label2;
	@ViewInject(R.id.special_image)
	private ImageView special_image;
	@ViewInject(R.id.special_title)
	private TextView special_title;
	private String topicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_news);
		ViewUtils.inject(activity);
		initGback();
		// The title and topic id are read from the values under keys "1" and "0". The item click
		// handler below passes topicid before title when it opens a nested topic.
		String title = (String) getVo("1");
		initTitle(title);
		topicId = (String) getVo("0");
		// Without a topic id there is nothing to load, so the screen closes after the toast.
		if (Utils.isEmpty(topicId)) {
			toast("查询专题失败");
			finish();
		} else {
			loadNews(topicId);
		}
	}

	/**
	 * Builds one section view per entry in order, appending each to ll_main. It closes the
	 * progress dialog opened by loadNews once all sections are added.
	 */
	private void addChild(List<SpecialNewsListVo> data) {
		for (int j = 0; j < data.size(); j++) {
			SpecialNewsListVo item = data.get(j);
			LinearLayout child = (LinearLayout) activity
					.makeView(R.layout.item_special_list);
			TextView tv_label = (TextView) child.findViewById(R.id.tv_label);
			ListView news_list = (ListView) child.findViewById(R.id.news_list);

			List<News> toNewsList = new ArrayList<News>();

			// Each entry is copied into a News object. An entry whose id, or non-empty catid, is
			// not a valid long throws during parsing, and the empty catch drops just that item.
			for (int i = 0; i < item.getLists().size(); i++) {
				try {
					News news = new News();

					news.setThumb(item.getLists().get(i).getThumb());
					news.setId(Long.parseLong(item.getLists().get(i).getId()));
					news.setTitle(item.getLists().get(i).getTitle());
					news.setDescription(item.getLists().get(i).getDescription());
					if (!Utils.isEmpty(item.getLists().get(i).getCatid())) {
						news.setCatid(Long.parseLong(item.getLists().get(i)
								.getCatid()));
					} else {
						// An empty catid becomes 0 instead of failing the parse.
						news.setCatid(0l);
					}
					news.setAtype(item.getLists().get(i).getAtype());
					news.setTopicid(item.getLists().get(i).getTopicid());
					toNewsList.add(news);
				} catch (Exception e) {
				}
			}

			NewsAdapter adapter = new NewsAdapter(new ArrayList<News>(),
					activity, R.layout.item_news);
			news_list.setAdapter(adapter);
			adapter.addItems(toNewsList);
			ListViewUtils.setListViewHeightBasedOnChildren(news_list);
			news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The tapped title is greyed at once to mark the item as read.
					TextView title = (TextView) view // 标题字体颜色
							.findViewById(R.id.news_title);
					title.setTextColor(Color.parseColor("#999999"));

					final News news = (News) adapterView.getAdapter()
							.getItem(position);

					// A topic item reopens this same activity for the nested topic. A picture-set
					// item goes to queryGridDetail, and anything else opens the article screen
					// with its id and catid.
					if ("专题".equals(news.getAtype())) {
						activity.skip(SpecialNewsActivity.class,
								news.getTopicid(), news.getTitle());
					} else if ("组图".equals(news.getAtype())) {
						Utils.queryGridDetail(activity, news.getId(),
								news.getCatid());
					} else {
						Intent intent = new Intent(activity,
								NewsDetailActivity.class);
						intent.putExtra("newsid", news.getId());
						intent.putExtra("catid", news.getCatid());
						activity.startActivity(intent);
					}
				}
			});

			// The label shows position and count. For example, the second of five sections named X
			// reads "2/5   X".
			tv_label.setText((j + 1) + "/" + data.size() + "   "
					+ item.getName());
			ll_main.addView(child);
			// Sections 0 to 3 fill the first four children of ll_label1. From the fifth section
			// on, ll_label2 is shown and child j-4 is used, so section 5 goes to its child 1.
			if (j < 4) {
				TextView tv = (TextView) ll_label1.getChildAt(j);
				tv.setText(item.getName());
				tv.setVisibility(View.VISIBLE);
			} else {
				ll_label2.setVisibility(View.VISIBLE);
				TextView tv = (TextView) ll_label2.getChildAt(j - 4);
				tv.setText(item.getName());
				tv.setVisibility(View.VISIBLE);
			}
		}
		dismissDialog();
	}

	private void loadNews(String topicId) {
		showDialog();
		HttpAPI.get(this,
				"http://m.citynews.example/index.php?m=special&c=index&a=topic&id="
						+ topicId + "&huaxiwin=huaxiwin&mv=20160423",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							List<SpecialNewsListVo> datas = GsonTools.getList(
									json.getJSONArray("data").toString(),
									SpecialNewsListVo.class);
							// Sections are built before the banner info is read. If reading "data"
							// throws, the catch closes the dialog and nothing is shown.
							addChild(datas);
							SpecialNewsInfo info = ServerData2ClientData
									.getSpecialInfoFormJson(json);
							special_title.setText(info.getDescription());
							bitmapUtils.display(special_image, info.getBanner());
						} catch (JSONException e) {
							dismissDialog();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable throwable, String msg) {
						// The failure message from the request goes straight to the toast, and the
						// dialog is closed so the screen stays usable.
						toast(msg);
						dismissDialog();
					}
				});
	}
}
