/*
 * Shows this device's favourite news in a pull-to-refresh list, keyed by the device UUID.
 * loadLately fetches page 1 and replaces the list, both on start and on pull-down, while loadMore
 * appends the next page when the last row becomes visible. The two share currentPage, which names
 * the next page to fetch, and the footer text doubles as paging state: while it reads as loading
 * or as no more data, loadMore sends nothing. Tapping a row opens either the article or the
 * picture-set view, using ids parsed out of the row's URL.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obdatia.city.yb.adapter.MyFavAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.HttpAPI;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyFavActivity extends BaseActivity {

	private PullToRefreshListView listView = null;
	private MyFavAdapter adapter = null;
	private Button backBtn = null;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	private View lv_footer;
	private TextView gTitle;
	/**
	 * Next page for loadMore; starts at 2 because loadLately always fetches page 1, and is reset
	 * to 2 whenever page 1 is reloaded with results.
	 */
	private int currentPage = 2;
	/**
	 * One xUtils HttpUtils instance sends the requests of both loaders.
	 */
	private HttpUtils http = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		http = new HttpUtils();
		listView = (PullToRefreshListView) findViewById(R.id.listView1);
		adapter = new MyFavAdapter(new ArrayList<News>(), activity, R.layout.item_fav_news);
		listView.getRefreshableView().setAdapter(adapter);

		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		// The loading row starts hidden; loadMore shows it while a page is being fetched.
		get_more_layout.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(lv_footer);

		gTitle = (TextView) findViewById(R.id.gTitle);
		gTitle.setText(R.string.my_fav);

		backBtn = (Button) findViewById(R.id.gBackBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpAPI.cancelRequest(MyFavActivity.this);
				finish();
			}
		});

		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News n = (News) listView.getRefreshableView().getAdapter().getItem(position);
				if (n != null) {
                    // modelid 1 opens the article screen, modelid 3 or an atype of 组图 goes to
                    // Utils.queryGridDetail, and any other row does nothing; ids come from the row
                    // URL, with 0 passed when the URL holds none.
                    if (n.getModelid() == 1) {
                        Intent i = new Intent(MyFavActivity.this, NewsDetailActivity.class);
                        i.putExtra("newsid", Long.valueOf(getIdFromUrl(n.getUrl())));
                        i.putExtra("catid", Long.valueOf(getCatidFromUrl(n.getUrl())));
                        startActivity(i);
                    } else if (n.getModelid() == 3 || n.getAtype().equals("组图")) {
                        Utils.queryGridDetail(activity, Long.valueOf(getIdFromUrl(n.getUrl())), Long.valueOf(getCatidFromUrl(n.getUrl())));
                    }
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        // Pull-down passes type 1, so no dialog is shown on top of the refresh
                        // header.
                        loadLately(1);
					}
				});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
                loadMore();
			}
		});

        // Type 0 marks the first load and shows the progress dialog.
        loadLately(0);

	}


    /**
     * Types 0 and 2 show a dialog while loading, any other value relies on the pull-to-refresh
     * indicator; page 1 is requested every time.
     */
    private void loadLately(final int type)
    {
        http.send(HttpRequest.HttpMethod.GET, Const.uri2url(Const.MY_FAV) + "&uid=" + Utils.getDeviceUUID(this)+"&page=" + 1, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                if (type == 0 || type == 2)
                {
                    showDialog();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                listView.onRefreshComplete();
                dismissDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                listView.onRefreshComplete();
                dismissDialog();
                tv_foot_more.setText("");
                get_more_layout.setVisibility(View.GONE);
                // The footer view is taken off the list on every successful reply, before the body
                // is parsed.
                listView.getRefreshableView().removeFooterView(lv_footer);

                JSONArray obj;
                try {
                    obj = new JSONArray(arg0.result);
                    ArrayList<News> results = ServerData2ClientData.getFavNewsListFromJSONObject(obj, activity);
                    if(!Utils.isEmpty(results)){
                        // Non-empty results replace the list and reset paging; an empty reply
                        // leaves the old rows in place and only shows a toast.
                        currentPage = 2;
                        adapter.removeAll();
                        adapter.addItems(results, 0);
                    }else{
                        toast("尚未收藏任何新闻");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	private void loadMore() {
		// Guard: the footer text says a request is running or the end was reached, so a repeated
		// last-item event sends nothing; the failure text differs from both, so a retry gets
		// through.
		if ("加载中...".equals(tv_foot_more.getText().toString()) || "无更多数据".equals(tv_foot_more.getText().toString())) {
			get_more_layout.setClickable(false);
		} else {
            http.send(HttpRequest.HttpMethod.GET, Const.uri2url(Const.MY_FAV) + "&uid=" + Utils.getDeviceUUID(this)+"&page=" + currentPage, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    tv_foot_more.setText("加载中...");
                    get_more_layout.setClickable(false);
                    get_more_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    get_more_layout.setClickable(true);
                    tv_foot_more.setText("加载失败,点击加载更多");
                    // After a failure the footer row becomes a retry button that calls loadMore
                    // again with the same currentPage.
                    get_more_layout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    JSONArray obj;
                    try {
                        obj = new JSONArray(response.result);
                        ArrayList<News> results = ServerData2ClientData.getFavNewsListFromJSONObject(obj, activity);
                        if (!Utils.isEmpty(results)) {
                            // A page with fewer than 12 rows is taken as the last one: 5 rows set
                            // the no-more-data text, which blocks later calls, while 12 rows clear
                            // the text so the next scroll to the end loads again.
                            if (results.size() < 12) {
                                tv_foot_more.setText("无更多数据");
                            } else {
                                tv_foot_more.setText("");
                                get_more_layout.setVisibility(View.GONE);
                            }
                        }else{
                            tv_foot_more.setText("无更多数据");
                        }

                        if (!Utils.isEmpty(results)) {
                            adapter.addItems(results);
                            // currentPage advances only when rows were added, so an empty page is
                            // never skipped past.
                            currentPage++;
                        } else {
                            activity.toast("无更多数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure sets the retry text, which unlocks the guard, but no
                        // click listener is attached here.
                        tv_foot_more.setText("加载失败,点击加载更多");
                    }
                }
            });
		}
	}
	
	
	// Reads catid from the query string, else from a "show-{catid}-{id}-" path; "0" when absent.
	private String getCatidFromUrl(String url) {
		String catid = "0";
		if (!TextUtils.isEmpty(url))
		{
			// replaceFirst returns the input unchanged when the pattern does not match, so
			// equality with url means no match; ?m=content&catid=12&id=345 gives 12, and the
			// greedy leading .* makes the last catid= win.
			catid = url.replaceFirst("^.*[&|\\?]catid=(\\d+).*$", "$1");
			if (TextUtils.isEmpty(catid) || TextUtils.equals(url, catid))
			{
				// Path fallback: show-7-89-1.html yields 7 from the first group.
				catid = url.replaceFirst("^.*?show-(\\d+)-(\\d+)-.*$", "$1");
				if (TextUtils.isEmpty(catid) || TextUtils.equals(url, catid))
				{
					catid = "0";
				}
			}
		}

		return catid;
	}
	
	// Reads id from the query string, else from a "show-{catid}-{id}-" path; "0" when absent.
	private String getIdFromUrl(String url) {
		String id = "0";
		if (!TextUtils.isEmpty(url))
		{
			// The separator required before id= keeps catid= from matching; with ?catid=12&id=345
			// the match is &id=345, giving 345.
			id = url.replaceFirst("^.*[&|\\?]id=(\\d+).*$", "$1");
			if (TextUtils.isEmpty(id) || TextUtils.equals(url, id))
			{
				// Same path form, taking the second group: show-7-89-1.html yields 89.
				id = url.replaceFirst("^.*?show-(\\d+)-(\\d+)-.*$", "$2");
				if (TextUtils.isEmpty(id) || TextUtils.equals(url, id))
				{
					id = "0";
				}
			}
		}
		
		return id;
	}
}
