/*
 * Shows the signed-in user's own forum threads in a pull-to-refresh list, 20 per page. initWidget
 * builds the adapter and footer, then calls loadLately(0) for the first page with a progress
 * dialog. Pulling down calls loadLately(1), which reloads page 1 without the dialog. Reaching the
 * last row calls loadMore, which fetches page lastPage and appends it. Both loaders share lastPage
 * and the footer, whose text also serves as a gate that stops loadMore. Tapping a row opens the
 * thread detail screen.
 */
package com.obdatia.city.yb.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.MyPostAdapter;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;
import com.obdatia.city.yb.vo.interaction.MypostVo;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 */
public class MyPostActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypost);
		initWidget();
		Button back = (Button) findViewById(R.id.gBackBtn);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 下拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新时间戳
				String label = DateUtils.formatDateTime(activity, System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Status 1 skips the dialog, and a failure only ends the refresh animation with no
				// toast.
				loadLately(1);
			}

		});

		// 上拉加载更多
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		// 点击帖子
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				// Only tid and subject are copied into the ForumItemVo handed to the detail
				// screen.
				MypostVo news = (MypostVo) parent.getAdapter().getItem(positon);
				if (news != null) {
					ForumItemVo vo = new ForumItemVo();
					vo.setTid(news.getTid());
					vo.setSubject(news.getSubject());
					activity.skip(InteractionDetailActivityTest.class, vo);
				}
			}
		});

	}

	private MyPostAdapter newsAdapter;
	private PullToRefreshListView listView;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	private View lv_footer;

	/**
	 * Next page for loadMore to request; loadLately sets it to 2 after page 1 loads, and each
	 * successful append adds one.
	 */
	private int lastPage = 1;

	/**
	 * 加载下一页
	 */
	protected void loadMore() {
		// The footer text is the only guard, so a request in flight, an exhausted list or an empty
		// list all block further calls. The failure text is not in this list, so a retry can come
		// from a scroll or a footer tap.
		if ("加载中...".equals(tv_foot_more.getText().toString())
				|| "无更多跟帖".equals(tv_foot_more.getText().toString())
				|| "暂无帖子".equals(tv_foot_more.getText().toString())) {
			get_more_layout.setClickable(false);
			return;
		}
		tv_foot_more.setText("加载中...");
		get_more_layout.setClickable(false);
		get_more_layout.setVisibility(View.VISIBLE);

		String url = "https://forum.example/api/mobile/?version=1&module=ybmythread&ppp=20&page="
				+ lastPage;

		HttpAPI.getAsyncHttpClient(activity).get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						get_more_layout.setClickable(true);
						tv_foot_more.setText("加载失败,点击加载更多");
						get_more_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadMore();

							}
						});
					}

					@Override
					public void onSuccess(String content) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(content);
							// 获取Response
							JSONArray array = obj.getJSONObject("Variables")
									.getJSONArray("data");

							int total = Integer.parseInt(obj.getJSONObject(
									"Variables").getString("threadcount"));
							// JSON parse errors go to the catch, where the footer shows the retry
							// text.
							if (array != null && array.length() > 0) {
								// 成功
								List<MypostVo> temp = new ArrayList<MypostVo>();
								for (int i = 0; i < array.length(); i++) {
									MypostVo vo = GsonTools.getVo(array
											.getJSONObject(i).toString(),
											MypostVo.class);
									temp.add(vo);
								}
								// Example with 45 threads: page 2 gives 45 <= 40 false, so the
								// footer hides and lastPage becomes 3; page 3 gives 45 <= 60, so
								// the end text stops later calls.
								if (Utils.isEmpty(temp)
										|| total <= lastPage * 20) {
									tv_foot_more.setText("无更多跟帖");
								} else {
									get_more_layout.setVisibility(View.GONE);
									// Clearing the text lets the next last-item event pass the
									// guard.
									tv_foot_more.setText("");
								}

								newsAdapter.addItems(temp);
								lastPage += 1;

								return;
							}
							tv_foot_more.setText("无更多跟帖");

						} catch (JSONException e) {
							e.printStackTrace();
							tv_foot_more.setText("加载失败,点击加载更多");
						}

					}
				});
	}

	/**
	 * 加载最新帖子
	 */
	private void loadLately(final int status) {

		// Only the first load from initWidget passes 0 and shows the dialog.
		if (status == 0)
			showDialog();

		String url = "https://forum.example/api/mobile/?version=1&module=ybmythread&ppp=20&page=1";

		HttpAPI.getAsyncHttpClient(activity).get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						listView.onRefreshComplete();
						if (status == 0) {
							dismissDialog();
							toast("获取帖子失败");
						}
					}

					@Override
					public void onSuccess(String content) {
						dismissDialog();
						listView.onRefreshComplete();
						// Page 1 is now shown, so the next loadMore asks for page 2.
						lastPage = 2;
						try {
							JSONObject obj = new JSONObject(content);
							// 获取Response
							JSONArray array = obj.getJSONObject("Variables")
									.getJSONArray("data");
							if (array == null || array.length() <= 0) {
								return;
							}
							List<MypostVo> temp = new ArrayList<MypostVo>();
							for (int i = 0; i < array.length(); i++) {
								MypostVo vo = GsonTools.getVo(array
										.getJSONObject(i).toString(),
										MypostVo.class);
								temp.add(vo);
							}
							// The old rows are removed only when the new page has items, so an
							// empty reply keeps the current list.
							if (!Utils.isEmpty(temp))
								newsAdapter.removeAll();
							newsAdapter.addItems(temp);

							// 获取nextPage
							int total = Integer.parseInt(obj.getJSONObject(
									"Variables").getString("threadcount"));
							// With at most one page of threads, the end text stops loadMore;
							// otherwise the text is cleared so scrolling can load page 2.
							if (total <= 20) {
								tv_foot_more.setText("无更多跟帖");
								get_more_layout.setClickable(false);
								get_more_layout.setVisibility(View.VISIBLE);
							} else {
								get_more_layout.setVisibility(View.GONE);
								tv_foot_more.setText("");
							}
						} catch (JSONException e) {
							// This text also blocks loadMore until a refresh succeeds.
							tv_foot_more.setText("暂无帖子");
							get_more_layout.setClickable(false);
							get_more_layout.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	void initWidget() {
		listView = (PullToRefreshListView) findViewById(R.id.news_list);

		newsAdapter = new MyPostAdapter(new ArrayList<MypostVo>(), activity,
				R.layout.item_interaction);

		listView.setAdapter(newsAdapter);
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer
				.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		get_more_layout.setVisibility(View.GONE);
		// The footer is added before the first load so both loaders can update it; it stays hidden
		// until a load sets its state.
		listView.getRefreshableView().addFooterView(lv_footer);
		loadLately(0);

	}
}
