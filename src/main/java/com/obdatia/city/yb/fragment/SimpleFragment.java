/*
 * Shows a pull-to-refresh list of news for one category, seeded from subclass data and then paged
 * from the server. setListener wires the views, creates the HTTP client and adapter, and adds
 * getFirstPageData's items. Pulling down or forceRefresh calls loadLately, which fetches page 1
 * and replaces the list. Reaching the last row calls loadMore, which fetches page lastPage + 1 and
 * appends it. The footer text doubles as paging state: its loading and no-more-data labels block
 * loadMore until a successful refresh clears the text.
 */
package com.obdatia.city.yb.fragment;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.NewsAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleFragment extends BaseFragment {
	private PullToRefreshListView listView;
	/**
	 * Highest page already shown; the seeded first page counts as page 1, so the first loadMore
	 * asks for page 2. It grows only on a non-empty load-more and goes back to 1 on a non-empty
	 * refresh.
	 */
	private int lastPage = 1;
	private View lv_footer;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	private NewsAdapter adapter;
	/**
	 * 网络请求
	 */
	private HttpUtils http = null;
	/**
	 * 栏目类型
	 */
	private int tabType;

	@Override
	protected int setLayoutResID() {
		return R.layout.news;
	}

	/**
	 * Does nothing until setListener has run, because listView is only assigned in initWidget.
	 */
	public void forceRefresh() {
		if (listView != null) {
			// setRefreshing only shows the refreshing header: pulltorefresh 2.1.1 calls no refresh
			// listener for it, so the first page is loaded here.
			listView.setRefreshing();
			loadLately();
		}
	}

	/**
	 * The footer row is added to the inner ListView, so it scrolls in as the last row, and stays
	 * hidden until a load-more starts.
	 */
	void initWidget() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		get_more_layout.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(lv_footer);

	}

	public int getTabType() {
		return tabType;
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	/**
	 * Sent as catid on every page request, both refresh and load-more.
	 */
	public abstract int catId();

	/**
	 * Items shown before any network load; null or empty adds nothing.
	 */
	public abstract List<News> getFirstPageData();

	@Override
	protected void setListener() {
		// Must come first: the adapter and all listeners below are attached to listView, which
		// initWidget assigns.
		initWidget();
		http = new HttpUtils();
		// Zero-size response cache, so repeated GETs of the same page URL go to the server again.
		http.configHttpCacheSize(0);
		adapter = new NewsAdapter(new ArrayList<News>(), activity, R.layout.item_news);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown in the pull header as the last
				// update.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上一次的更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadLately();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		// 监听用户点击事件
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// The parent's adapter wraps header and footer rows, so positions map correctly;
				// the footer row yields no News and is skipped by the null check.
				News news = (News) parent.getAdapter().getItem(positon);
				if (news != null && view != null) {
					Utils.skipNewsDetailAct(news, view, activity, getTabType());
				}
			}
		});

		// Runs after setAdapter so the seeded items land in the adapter the list shows.
		addFirstPageData(getFirstPageData());
	}

	protected void loadMore() {
		// While the footer reads loading or no-more-data, repeated last-item events return here
		// without another request.
		if ("加载中...".equals(tv_foot_more.getText().toString())
				|| "无更多数据".equals(tv_foot_more.getText().toString())) {
			get_more_layout.setClickable(false);
			return;
		}
		// Example: after two successful load-mores lastPage is 3, so this asks for page 4.
		String url = getUrl(lastPage + 1, catId());
		// Set before sending so a second last-item event during the request hits the guard above.
		tv_foot_more.setText("加载中...");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				tv_foot_more.setText("加载中...");
				get_more_layout.setClickable(false);
				get_more_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// The footer becomes a retry button; lastPage is unchanged, so a tap asks for the
				// same page again.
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
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject obj;
				try {
					obj = new JSONObject(response.result);
					ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj,
							activity);
					// Fewer than 12 items marks the last page: 7 items leave the no-more-data
					// text, blocking later calls; 12 items hide the footer and clear the text so
					// the next scroll loads again.
					if (Utils.isEmpty(results) || (results.size() < 12)) {
						tv_foot_more.setText("无更多数据"); // 无新数据
					} else {
						get_more_layout.setVisibility(View.GONE);
						tv_foot_more.setText("");
					}
					if (!Utils.isEmpty(results)) {
						adapter.addItems(results);
						// Only advances when items arrived, so an empty page can be requested
						// again after a refresh.
						lastPage++;
					} else {
						activity.toast("无更多数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is handled like a network failure, giving
					// the retry footer.
					onFailure(null, null);
				}
			}
		});
	}

	private void addFirstPageData(List<News> firstPageData) {
		if (adapter != null && !Utils.isEmpty(firstPageData)) {
			adapter.addItems(firstPageData);
		}
	}

	/**
	 * Fetches page 1 for the refresh header and forceRefresh; the header is stopped on both
	 * success and failure.
	 */
	private void loadLately() {
		String url = getUrl(1, catId());
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listView.onRefreshComplete();
				// Clearing the footer text lifts the loadMore guard, even after a no-more-data
				// result.
				tv_foot_more.setText("");
				get_more_layout.setVisibility(View.GONE);
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj,
							activity);

					// An empty result keeps the current list and lastPage untouched.
					if (!Utils.isEmpty(results)) {
						lastPage = 1;
						adapter.removeAll();
						adapter.addItems(results, 0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Example: page 2 and catId 5 append "&page=2&catid=5"; parameters start with '&', so the base
	 * URL must already carry a query part.
	 */
	public String getUrl(int pageNum, int catId) {
		String url = Const.uri2url(Const.GET_NEWS_MORE);
		url = url + "&page=" + pageNum + "&catid=" + catId;
		return url;
	}
}
