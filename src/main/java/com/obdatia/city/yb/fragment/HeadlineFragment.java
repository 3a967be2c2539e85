/*
 * Shows a pull-to-refresh list of News for the tab that tab() returns, with an advert player built
 * from that tab's hd list, and pages in more items over HTTP. The adapter starts with the tab's
 * own news list. Pulling down or forceRefresh runs loadLately, which replaces the list with page 1
 * and refreshes the player from the same response. Reaching the last row runs loadMore, which
 * appends page lastPage + 1. The footer's text doubles as paging state: the loading and
 * no-more-data texts block loadMore, and any other text lets it send. setListener must run first,
 * since it builds the views, client and adapter these methods use.
 */
package com.obdatia.city.yb.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.ServerData2ClientData;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.widget.NewsAdvPlayer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeadlineFragment extends BaseFragment {
    private PullToRefreshListView listView;

    private NewsAdapter newsAdapter;
    private BitmapDisplayConfig config;
    private View lv_footer;
    private LinearLayout get_more_layout;
    private TextView tv_foot_more;
    private HttpUtils http=null;
    /**
     * Highest page shown; loadMore asks for the next one and only a non-empty page 1 in loadLately
     * puts it back to 1.
     */
    private int lastPage=1;
    boolean flag = true;
    NewsAdvPlayer advplayer;
    Handler handler;

    @Override
    protected int setLayoutResID() {
        return R.layout.news;
    }
    
    public void forceRefresh() {
        // listView is null until setListener has run initWidget, so an earlier call does nothing.
        if (listView != null) {
            // setRefreshing only shows the refreshing header: pulltorefresh 2.1.1 calls no refresh
            // listener for it, so the first page is loaded here.
            listView.setRefreshing();
            loadLately();
        }
    }

    void initWidget() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);

        lv_footer = activity.makeView(R.layout.listview_footer);
        get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
        tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        // The footer is added to the list but kept hidden until loadMore's onStart shows it.
        get_more_layout.setVisibility(View.GONE);
        listView.getRefreshableView().addFooterView(lv_footer);
    }

    @Override
    protected void setListener() {
        initWidget();

        config = new BitmapDisplayConfig();
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);
        http = new HttpUtils();
        // A zero cache size, as in GridFragment, so page 1 is fetched again on each refresh rather
        // than served from the client's cache.
        http.configHttpCacheSize(0);

        // The adapter is seeded with the tab's news list, so the first page appears without a
        // request.
        newsAdapter =new NewsAdapter(tab().getNewsList(), activity, R.layout.item_news);
        initPullToRefreshListView();
    }

    @SuppressLint("HandlerLeak")
    public void initPullToRefreshListView() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // The position counts the footer row added in initWidget, so the item is read
                // through the parent's adapter rather than newsAdapter. A footer row yields no
                // News, hence the null check.
                News news = (News) parent.getAdapter().getItem(positon);
                if (news != null && view != null) {
                    Utils.skipNewsDetailAct(news, view, activity,tab().getType());
                }
            }
        });

        advplayer =new NewsAdvPlayer(activity, tab().getHdList(),listView);

        listView.setAdapter(newsAdapter);
        newsAdapter.refresh();
    }

    private void loadMore() {
        // "加载中..." (loading) means a request is in flight and "无更多数据" (no more data) means the
        // last page was short; either way nothing is sent. Only loadLately or a full page clears
        // that text, so once the end is reached paging stays off until a refresh.
        if("加载中...".equals(tv_foot_more.getText().toString()) ||
           "无更多数据".equals(tv_foot_more.getText().toString()))              {
               get_more_layout.setClickable(false);
        } else {
            // Set before send so a second last-row event in the meantime sees the loading text and
            // stops at the check above.
            tv_foot_more.setText("加载中...");
            http.send(HttpRequest.HttpMethod.GET, getUrl(lastPage+1, catId()), new RequestCallBack<String>() {

                 @Override
                 public void onStart() {
                     tv_foot_more.setText("加载中...");
                     get_more_layout.setClickable(false);
                     get_more_layout.setVisibility(View.VISIBLE);
                 }

                 @Override
                 public void onFailure(HttpException exception, String message) {
                     get_more_layout.setClickable(true);
                     tv_foot_more.setText("加载失败,点击加载更多");
                     // The failure text leaves the guard open, and tapping the footer calls
                     // loadMore again for the same page, since lastPage has not moved.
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
                         ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj, activity);
                         // a full page (12 items) means more may follow
                         if(!Utils.isEmpty(results) && results.size()>=12){
                              get_more_layout.setVisibility(View.GONE);
                              tv_foot_more.setText("");
                         }else {
                              // Example: a page of 7 items is still appended below and lastPage
                              // advances, but the footer now reads no more data, so later scrolls
                              // to the end send nothing; an empty page sets the same text and also
                              // shows a toast.
                              tv_foot_more.setText("无更多数据");
                         }
                         if(!Utils.isEmpty(results)){
                             newsAdapter.addItems(results);
                             lastPage = lastPage+1;
                         }else {
                             activity.toast("无更多数据");
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         // A parse error is handled as a network failure, so the footer offers
                         // tap-to-retry rather than staying on the loading text.
                         onFailure(null, null);
                     }
                 }
            });
        }
    }

    private void loadLately() {
        http.send(HttpRequest.HttpMethod.GET, getUrl(1, catId()), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The header is closed first, then the footer is cleared and hidden even if
                    // parsing fails, which reopens loadMore after a no-more-data page.
                    listView.onRefreshComplete();
                    tv_foot_more.setText("");
                    get_more_layout.setVisibility(View.GONE);
                    JSONObject obj;
                    try {
                        obj = new JSONObject(responseInfo.result);
                        ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj, activity);
                        // An empty page 1 keeps the current rows, lastPage and player data; a
                        // non-empty one resets paging and replaces all of them.
                        if(!Utils.isEmpty(results)){
                           lastPage = 1;
                           newsAdapter.removeAll();
                           newsAdapter.addItems(results,0);
                           // The player's items come from the same page-1 response, read with
                           // getHdList.
                           advplayer.refreshData(ServerData2ClientData.getHdList(obj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }

    private String getUrl(int pageNum, int catId) {
        // Unlike GridFragment's getUrl, every request also carries need_hd=1, the device width
        // from AppUtils and network=1, though only loadLately reads the hd list back out of the
        // response.
        return Const.uri2url(Const.GET_NEWS_MORE)
                            + "&page=" + pageNum
                            + "&catid=" + catId
                            + "&need_hd=1"
                            + "&width=" + AppUtils.getWidth(activity)
                            + "&network=1";
     }

    /**
     * Supplies the news list, hd list and type used to build the adapter and the player and to
     * open item details.
     */
    public abstract NewsSubTab tab();
    /**
     * Category sent as catid; it is read again on every request.
     */
    public abstract int catId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // advplayer is only built in setListener, so the null check covers a fragment destroyed
        // before that ran.
        if (advplayer != null) {
            advplayer.closeTimer();
        }

    }
}
