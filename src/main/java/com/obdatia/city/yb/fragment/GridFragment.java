/*
 * Shows a pull-to-refresh grid of News items, starting with the page the subclass gives through
 * getFirstPageData and then kept current over HTTP. Pulling down or calling forceRefresh runs
 * loadLately, which fetches page 1 and replaces the adapter's contents. Reaching the last item
 * runs loadMore, which fetches page lastPage + 1 and appends it. Both loaders share one HttpUtils
 * client and build their address with getUrl and getCatId, so setCatId must be called before the
 * first request for the category to take effect. setListener must run before either loader, since
 * it creates the widgets, client and adapter they use.
 */
package com.obdatia.city.yb.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.adapter.GridViewAdapter;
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

public abstract class GridFragment extends BaseFragment {
    private PullToRefreshGridView gridView;
    /**
     * Highest page shown so far; it only moves after a page arrives with items, so a failed or
     * empty fetch leaves the next loadMore asking for the same page again.
     */
    private int lastPage = 1;
    private HttpUtils http = null;
    private GridViewAdapter gridAdapter;
    private LinearLayout bar;
    private ImageView image;
    /**
     * Sent as catid on every request; stays 0 until setCatId is called.
     */
    private int catId;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_view;
    }

    public void forceRefresh() {
        // gridView stays null until setListener has run initWidget, so a refresh asked for earlier
        // does nothing.
        if (gridView != null) {
            // setRefreshing only shows the refreshing header: pulltorefresh 2.1.1 calls no refresh
            // listener for it, so the first page is loaded here.
            gridView.setRefreshing();
            loadLately();
        }
    }

    private void initWidget() {
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_grid);
        gridView.setScrollingWhileRefreshingEnabled(true);
        bar = (LinearLayout) rootView.findViewById(R.id.progress_bar);
        image = (ImageView) rootView.findViewById(R.id.image);
    }

    @Override
    protected void setListener() {
        initWidget();

        http = new HttpUtils();
        // Sets the client's response cache size to zero, so repeated GETs of the same address,
        // such as page 1 on each refresh, go to the server again.
        http.configHttpCacheSize(0);

        // The adapter starts empty; the subclass's first page is added at the end of this method.
        gridAdapter = new GridViewAdapter(new ArrayList<News>(), activity, R.layout.item_grid_pic);
        gridView.setAdapter(gridAdapter);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadLately();
            }
        });
        gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                News news = gridAdapter.getItem(positon);
                Utils.queryGridDetail(activity, news.getId(), news.getCatid());
            }
        });

        // These items are appended before any request, so the grid has content without waiting on
        // the network.
        addPageData(getFirstPageData());
    }

    private void loadMore() {
        // The bar shows while a page is on its way, so that page is not asked for again.
        if (bar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Set here before send, and not only in onStart, so a second last-item event arriving
        // before the request starts already sees the bar and returns.
        bar.setVisibility(View.VISIBLE);
        http.send(HttpRequest.HttpMethod.GET, getUrl(lastPage + 1, getCatId()), new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // onFailure and onSuccess cast this background back to AnimationDrawable to stop
                // the animation started here.
                image.setBackgroundResource(R.drawable.loading);
                ((AnimationDrawable)image.getBackground()).start();
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                ((AnimationDrawable)image.getBackground()).stop();
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response.result);
                    ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj, activity);
                    if (!Utils.isEmpty(results)) {
                        gridAdapter.addItems(results);
                        // Example: with pages 1 and 2 shown, lastPage is 2, the request asks for
                        // page 3, and only a non-empty page 3 raises lastPage to 3.
                        lastPage += 1;
                    }else {
                        activity.toast("无更多数据");
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the lines after the try still stop the
                    // animation and hide the bar, so later scrolls can load again.
                    e.printStackTrace();
                }

                ((AnimationDrawable)image.getBackground()).stop();
                bar.setVisibility(View.GONE);
            }
        });
    }

    private void loadLately() {
        http.send(HttpRequest.HttpMethod.GET, getUrl(1, getCatId()), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                // The refresh header is closed on failure as on success, and the grid keeps its
                // current items.
                gridView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                gridView.onRefreshComplete();
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result);
                    ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj, activity);
                    // An empty or unparsable page 1 keeps the old items and lastPage; only a
                    // non-empty one resets paging to 1 and replaces the whole list.
                    if (!Utils.isEmpty(results)) {
                        lastPage = 1;
                        gridAdapter.removeAll();
                        gridAdapter.addItems(results, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getUrl(int pageNum, int catId) {
        // Example: getUrl(3, 5) returns the GET_NEWS_MORE address followed by &page=3&catid=5.
        return Const.uri2url(Const.GET_NEWS_MORE)
                        + "&page=" + pageNum
                        + "&catid=" + catId;
    }

    public String getDetailUrl(long id, int catId) {
        // Builds the picture-detail address the same way, with the item id in place of the page.
        return Const.uri2url(Const.GET_PIC_DETAIL)
                                                + "&id=" + id
                                                + "&catid=" + catId;
   }

    public abstract List<News> getFirstPageData();

    /**
     * Appends to whatever the adapter already holds and clears nothing.
     */
    public void addPageData(List<News> firstPageData) {
        gridAdapter.addItems(firstPageData);
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }
}
