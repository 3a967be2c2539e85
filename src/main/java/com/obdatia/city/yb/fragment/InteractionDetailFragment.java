/*
 * Shows one forum category as a pull-to-refresh list of threads, with an optional carousel of ads
 * as the list header. The category id and an ads flag come from the arguments bundle built by
 * initFrag. setListener wires the list and starts the first load. loadLately replaces the list
 * with page 1 and loadMore appends the next page, both through one shared HttpUtils instance, with
 * lastPage holding the highest page loaded. When the ads flag is set, doLoadAdvs fetches the ads
 * and createHeader builds the carousel, which a Timer advances every 7 seconds through a Handler.
 */
package com.obdatia.city.yb.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.InteractionDetailActivityTest;
import com.obdatia.city.yb.adapter.AdvsAdapter;
import com.obdatia.city.yb.adapter.InteractionAdapter;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.GsonTools;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.Advs;
import com.obdatia.city.yb.vo.interaction.ForumItemVo;
import com.obdatia.city.yb.widget.AdvViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionDetailFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private InteractionAdapter newsAdapter;
	/**
	 * Highest page shown so far; reset to 1 by a successful refresh and raised by one after each
	 * successful loadMore.
	 */
	private int lastPage = 1;
	private HttpUtils http = null;
	boolean flag = true;

	@Override
	protected int setLayoutResID() {
		return R.layout.news;
	}
	
	public void forceRefresh() {
		if(listView != null && !listView.isRefreshing()) {
		      // setRefreshing only shows the refreshing header: pulltorefresh 2.1.1 calls no refresh
		      // listener for it, so the first page is loaded here.
		      listView.setRefreshing();
		      loadLately();
		}
	}

	/**
	 * catId must be a decimal integer string, or Integer.parseInt throws NumberFormatException
	 * before the fragment exists.
	 */
	public static InteractionDetailFragment initFrag(String catId,
			boolean hasAdvs) {
		InteractionDetailFragment frag = new InteractionDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("catId", Integer.parseInt(catId));
		bundle.putBoolean("hasAdvs", hasAdvs);
		frag.setArguments(bundle);
		return frag;
	}

	void initWidget() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.news_list);
	}

	@Override
	protected void setListener() {
		initWidget();
		// A 20000 ms timeout; a cache size of 0 makes each refresh or page request go to the
		// server instead of reusing an earlier GET response.
		http = new HttpUtils(20000);
		http.configHttpCacheSize(0);
		newsAdapter = new InteractionAdapter(new ArrayList<ForumItemVo>(), activity
				, R.layout.item_interaction);
		listView.setAdapter(newsAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reading from the parent's adapter rather than newsAdapter keeps positions right
				// when header views are present, because the ListView wraps the adapter and header
				// rows return null here, which the null check skips.
				ForumItemVo news = (ForumItemVo) parent.getAdapter().getItem(
						position);
				if (news != null) {
					activity.skip(InteractionDetailActivityTest.class, news);
				}
			}
		});
		
		// The first page loads as soon as the listeners are set, and the ads request runs
		// alongside it.
		loadLately();
		boolean hasAdvs = getArguments().getBoolean("hasAdvs");
		if(hasAdvs){
			doLoadAdvs();
		}
	}

	private void doLoadAdvs() {
		// A separate HttpUtils with default settings is used, so the ads request does not share
		// the list's timeout or cache setting.
		HttpUtils http =  new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://bbs.cityforum.example//api/mobile/index.php?mobile=no&version=1&module=ybads",
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				System.out.println(arg0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject objs = new JSONObject(arg0.result);
					JSONArray tempLists = objs.getJSONObject("Variables").getJSONArray("ads");
					// The header is rebuilt only when the "ads" array has entries, so an empty
					// array leaves any existing carousel in place.
					if(tempLists != null && tempLists.length() > 0){
						List<Advs> results = new ArrayList<Advs>();
						for(int i = 0; i < tempLists.length(); i++){
							JSONObject temp = tempLists.getJSONObject(i);
							Advs vo = GsonTools.getVo(temp.toString(), Advs.class);
							results.add(vo);
						}
						createHeader(results);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	protected void loadMore() {
		// flag_isloadmore stops a second request while one is in flight. The count check means
		// more pages are only asked for once the list holds at least 19 items, close to the 20 per
		// page that getUrl requests; a first page of 20 gives 20 >= 19 and requests page 2.
		if(!flag_isloadmore && newsAdapter.getCount() >= 19){
		int catId = getArguments().getInt("catId");
		flag_isloadmore = true;
		http.send(HttpRequest.HttpMethod.GET, getUrl(lastPage + 1,catId),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						flag_isloadmore = true;
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						flag_isloadmore = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						flag_isloadmore = false;
						try {
							JSONObject objs = new JSONObject(arg0.result);
							JSONArray tempLists = objs.getJSONObject("Variables").getJSONArray("forum_threadlist");
							if(tempLists != null && tempLists.length() > 0){
								List<ForumItemVo> results = new ArrayList<ForumItemVo>();
								for(int i = 0; i < tempLists.length(); i++){
									JSONObject temp = tempLists.getJSONObject(i);
									ForumItemVo vo = GsonTools.getVo(temp.toString(), ForumItemVo.class);
									results.add(vo);
								}
								if(!Utils.isEmpty(results)){
									newsAdapter.addItems(results);
									// lastPage is raised only after rows arrive, so a failed or
									// unparsable page is requested again the next time the last
									// item is visible.
									lastPage = lastPage + 1;
								}else{
									activity.toast("无更多数据");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});}
	}

	/**
	 * 刷新
	 */
	private void loadLately() {
		// Always asks for page 1; the list stays as it was unless the answer holds at least one
		// thread.
		int catId = getArguments().getInt("catId");
		http.send(HttpRequest.HttpMethod.GET, getUrl(1,catId),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The refreshing header is closed on both failure and success so the
						// spinner never stays visible.
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.onRefreshComplete();
						try {
							JSONObject objs = new JSONObject(responseInfo.result);
							JSONArray tempLists = objs.getJSONObject("Variables").getJSONArray("forum_threadlist");
							if(tempLists != null && tempLists.length() > 0){
								List<ForumItemVo> results = new ArrayList<ForumItemVo>();
								for(int i = 0; i < tempLists.length(); i++){
									JSONObject temp = tempLists.getJSONObject(i);
									ForumItemVo vo = GsonTools.getVo(temp.toString(), ForumItemVo.class);
									results.add(vo);
								}
								if(!Utils.isEmpty(results)){
									// The page counter is reset together with the list contents,
									// so the next loadMore asks for page 2.
									lastPage = 1;
									newsAdapter.removeAll();
									newsAdapter.addItems(results);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}

	/**
	 * For example getUrl(2, 37) requests fid=37, page=2, 20 threads per page, ordered by post
	 * date.
	 */
	public String getUrl(int pageNum, int fid) {
		String url = "http://bbs.cityforum.example//api/mobile/index.php?mobile=no&version=1&module=ybforumdisplay&submodule=checkpost&fid="
				+ fid + "&page=" + pageNum + "&tpp=20&orderby=dateline";
		return url;
	}

	/**
	 * Carousel state, replaced as a whole each time createHeader runs.
	 */
	private View rlAdv;
	private ViewGroup vg = null;
	private AdvViewPager vpAdv = null;
	private List<View> advs = null;
	private TextView advTitle;
	private ImageView[] imageViews = null;
	/**
	 * True while a loadMore request is in flight.
	 */
	private boolean flag_isloadmore = false;

	private void createHeader(final List<Advs> hdList) {
	if(!Utils.isEmpty(hdList)) {	
		// Old carousel references are dropped and the old header is removed first, so a repeated
		// ads load replaces the header instead of adding a second one.
		vpAdv = null;
		advTitle = null;
		vg = null;
		advs = null;
		currentPage = 0;
		imageViews = null;
		if (rlAdv != null) {
			listView.getRefreshableView().removeHeaderView(rlAdv);
		}
		
		rlAdv = null;
		rlAdv = activity.makeView(R.layout.adv_container);
		
		vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv);
		int screenWidth = AppUtils.getWidth(activity);
		// The integer division happens before the multiplication: a 1080-pixel-wide screen gives
		// 1080 / 16 = 67, then 67 * 9 = 603 pixels.
		int hdHeight = screenWidth / 16 * 9; // 轮播框高度

		RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(screenWidth,
				hdHeight);
		vpAdv.setLayoutParams(vpParams);
		
		advTitle = (TextView) rlAdv.findViewById(R.id.adv_title);
		vg = (ViewGroup) rlAdv.findViewById(R.id.viewGroup);
			advs = new ArrayList<View>();
			BitmapUtils bitmapUtils = new BitmapUtils(activity,
					InitUtil.getImageCachePath(activity));
			bitmapUtils.configDefaultLoadingImage(R.drawable.loading_02);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapConfig(Bitmap.Config.RGB_565);
			config.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(activity));
			config.setAutoRotation(true);
			for (int i = 0; i < hdList.size(); i++) {
				ImageView iv = new ImageView(activity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				bitmapUtils.display(iv, "http://bbs.cityforum.example/"+ hdList.get(i)
						.getPic(), config);
				advs.add(iv);
			}
			
			// The title starts on the first ad to match page 0 of the pager.
			advTitle.setText(hdList.get(0).getTitle());
			vpAdv.setAdapter(new AdvsAdapter(activity, advs, hdList));
			vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1,
						int arg2) {
				}

				@Override
				public void onPageSelected(int arg0) {
					// Storing the swiped-to page lets the timer continue from where the user left
					// off.
					currentPage = arg0;
					advTitle.setText(hdList.get(arg0).getTitle());
					for (int i = 0; i < advs.size(); i++) {
						if (i == arg0) {
							imageViews[i]
									.setBackgroundResource(R.drawable.shape_hd_sel);
						} else {
							imageViews[i]
									.setBackgroundResource(R.drawable.shape_hd_unsel);
						}
					}
				}
			});

			// One indicator dot per ad image; index i of imageViews matches page i of the pager.
			imageViews = new ImageView[advs.size()];

			// 广告索引
			for (int i = 0; i < advs.size(); i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				LinearLayout.LayoutParams vgParams = new LinearLayout.LayoutParams(15, 15);
				vgParams.setMargins(2, 2, 2, 2);
				imageView.setLayoutParams(vgParams);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.shape_hd_sel);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.shape_hd_unsel);
				}
				vg.addView(imageViews[i]);
			}

		// Passing false makes the carousel header unselectable, so list item clicks never reach
		// it.
		listView.getRefreshableView().addHeaderView(rlAdv, null, false);
		
		// The handler and timer are created only once. The single TimerTask instance can be
		// scheduled only once, and a later carousel keeps using the existing handler and timer.
		if(handler == null) {
			// Runs on the thread that created the handler and moves the pager to the page index
			// carried in msg.what.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(vpAdv !=null && advTitle != null){
					vpAdv.setCurrentItem(msg.what);
					advTitle.setText(hdList.get(msg.what).getTitle());}
				}
			};
		}
		
		if(timer == null){
			// A non-daemon timer that first fires after 7 seconds and then every 7 seconds.
			timer = new Timer(false);
			timer.schedule(task, 7000, 7000);
		}
		listView.scrollTo(0, 0);
	}
	}
	private int currentPage = 0;
	Handler handler;
	private Timer timer;
	/**
	 * Runs on the timer thread; it only advances the index, wrapping to 0 after the last ad, and
	 * hands the index to the handler, which changes the views. For example, with 3 ads the index
	 * goes 1, 2, 0, 1.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			currentPage++;
			if (currentPage > advs.size() - 1) {
				currentPage = 0;
			}
			if (handler != null) {
				handler.sendEmptyMessage(currentPage);

			}

		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer != null){
			// Cancelling the timer stops the task posting page changes after the fragment is gone.
			timer.cancel();
		}
	}
}
