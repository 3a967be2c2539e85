/*
 * Shows keyword search results for news as a pull-to-refresh list that grows page by page.
 * loadLately always fetches page 1 and replaces the list, while loadMore fetches currentPage and
 * appends to it. Both share currentPage, the adapter and the footer views. The footer's text also
 * serves as the paging state: loadMore refuses to run while it shows the loading text or the
 * no-more-data text. The header button opens a dialog that swaps in a new query and reloads from
 * page 1.
 */
package com.obdatia.city.yb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity{

	private PullToRefreshListView listView = null;
	//adapter
	private NewsAdapter adapter = null;

	
	/**
	 * Next page loadMore will request. A successful page-1 load sets it to 2, and each non-empty
	 * appended page adds 1.
	 */
	private int currentPage = 1;
	private HttpUtils http = null;


	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	
	
	private TextView gTitle;

	private Button gShowBtn;
	private Button gBackBtn;
	private String searchText;
	private View lv_footer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		http = new HttpUtils();
		searchText = getIntent().getStringExtra("searchText");
		listView = (PullToRefreshListView)findViewById(R.id.listView1);
		adapter = new NewsAdapter(new ArrayList<News>(), activity, R.layout.item_news);

		listView.setAdapter(adapter);
		//   底部 加载更多
		lv_footer = activity.makeView(R.layout.listview_footer);//底部更多

		get_more_layout = (LinearLayout)lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView)lv_footer.findViewById(R.id.listview_foot_more);
		get_more_layout.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(lv_footer);
		
		
		gTitle = (TextView) findViewById(R.id.gTitle);
		gShowBtn = (Button) findViewById(R.id.gShowBtn);
		gShowBtn.setVisibility(View.VISIBLE);
		gShowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		gBackBtn = (Button) findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gTitle.setText(R.string.search_result);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView,final View view , int position, long id) {
				final News news = (News)adapterView.getAdapter().getItem(position);
				if(news != null) {
					// Catid 44 is compared as text. It passes 4 to skipNewsDetailAct, and every
					// other item passes 3.
					if("44".equals(String.valueOf(news.getCatid()))){
						Utils.skipNewsDetailAct(news, view, activity, 4);
					}else{
						Utils.skipNewsDetailAct(news, view, activity, 3);
					}
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Type 1 reloads page 1 without the progress dialog, since the pull-to-refresh
				// header already shows progress.
				loadLately(1);
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});


		// Type 0 is the first load for the query from the intent, and it shows the progress
		// dialog.
		loadLately(0);
		
	}

	
	private void search(){
		
		View searchView = makeView(R.layout.search_dialog);
		
		final EditText searchEditText = (EditText)searchView.findViewById(R.id.search_text);
		

		AlertDialog.Builder ab = new AlertDialog.Builder(SearchResultActivity.this);
		ab.setTitle(R.string.search_news);
		ab.setView(searchView);
		
		// The search action sits in the negative button slot and cancel in the positive slot. An
		// empty entry leaves the list alone, but searchText has already been overwritten.
		ab.setNegativeButton(R.string.search, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				searchText = searchEditText.getEditableText().toString();
				if(!TextUtils.isEmpty(searchText)){
					dialog.dismiss();
					currentPage = 1;
					// Type 2 shows the dialog and clears the list on success even if the new query
					// finds nothing, so old results don't linger under a new query.
					loadLately(2);
				}
			}
		});
		
		ab.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}
	
	private void loadMore(){

		// Footer text acts as a lock. Between onStart and a reply it reads as loading, and after a
		// short or empty page it reads as no more data, so repeated last-item events send no extra
		// requests.
		if("加载中...".equals(tv_foot_more.getText().toString()) || "无更多数据".equals(tv_foot_more.getText().toString())){
			get_more_layout.setClickable(false);
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Const.uri2url(Const.SEARCH));
		// The query is trimmed and URL-encoded before it is appended after the page number.
		sb.append("&page=").append(currentPage).append("&q=").append(Uri.encode(searchText.trim()));
		
		
		http.send(HttpRequest.HttpMethod.GET, sb.toString(),new RequestCallBack<String>() {

			@Override
			public void onStart() {
				tv_foot_more.setText("加载中...");
				get_more_layout.setClickable(false);
				get_more_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				get_more_layout.setClickable(true);
				tv_foot_more.setText("加载失败,点击加载更多");
				// A failed page can be retried only by tapping the footer. The failure text
				// doesn't match the guard above, so scrolling to the end also retries.
				get_more_layout.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						loadMore();
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj,activity);
					if(Utils.isEmpty(results)){
						tv_foot_more.setText("无更多数据");
					}else if(results.size()<12){
						tv_foot_more.setText("无更多数据");
					}else{
						get_more_layout.setVisibility(View.GONE);
						tv_foot_more.setText("");
					}
					if(!Utils.isEmpty(results)){
						adapter.addItems(results);
						currentPage ++;
					}else{
						activity.toast("无更多数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					tv_foot_more.setText("加载失败,点击加载更多");
				}
			}
		});
	}
	private void loadLately(final int type){
		StringBuffer sb = new StringBuffer();
		sb.append(Const.uri2url(Const.SEARCH));
		// The page is fixed at 1 no matter what currentPage holds.
		sb.append("&page=").append(1).append("&q=").append(Uri.encode(searchText.trim()));
		
		http.send(HttpRequest.HttpMethod.GET, sb.toString(),new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if(type == 0 || type == 2){
					showDialog();
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				listView.onRefreshComplete();
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listView.onRefreshComplete();
				dismissDialog();
				
				
				// Clearing the footer text unlocks loadMore after any successful reload, including
				// one that follows a no-more-data state.
				tv_foot_more.setText("");
				get_more_layout.setVisibility(View.GONE);
				
				if(type==2){
					adapter.removeAll();
				}
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj,activity);
					if(!Utils.isEmpty(results)){
						// The next loadMore should ask for page 2. An empty page 1 leaves both
						// currentPage and the list as they were, except for type 2, which has
						// already cleared the list.
						currentPage = 2;
						adapter.removeAll();
						adapter.addItems(results,0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}
