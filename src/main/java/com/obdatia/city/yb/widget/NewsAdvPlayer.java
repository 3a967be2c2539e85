/*
 * Builds an advertisement carousel and shows it as a non-selectable header of a pull-to-refresh
 * list. It makes one page per News item, showing the item's title and thumbnail, plus a row of
 * indicator dots. A Timer thread advances the shared currentPage every five seconds and posts the
 * index to a Handler, which then moves the ViewPager. Manual swipes update currentPage and the
 * dots through the page listener. refreshData rebuilds the pages and dots in place, reusing the
 * same header, pager, handler and timer.
 */
package com.obdatia.city.yb.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.adapter.AdvAdapter;
import com.obdatia.city.yb.utils.AppUtils;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsAdvPlayer {
	private BaseActivity activity;
	private ViewGroup vg = null;
	private View rlAdv;// 广告容器view，作为列表头部被添加在第0个位置
	private AdvViewPager vpAdv = null;
	private List<View> advs = null;
	private int currentPage = 0;
	private Timer timer;
	/**
	 * Runs on the timer thread and wraps after the last page, so with 3 ads the index goes 2 to 0.
	 * The message's what field carries the target page.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (!Utils.isEmpty(advs)) {
				currentPage++;
				if (currentPage > advs.size() - 1) {
					currentPage = 0;
				}
				if (handler != null) {
					handler.sendEmptyMessage(currentPage);
				}
			}
		}
	};
	private Handler handler;
	private BitmapDisplayConfig config;
	private PullToRefreshListView listView;

	public NewsAdvPlayer(BaseActivity activity, List<News> advList, PullToRefreshListView listView) {
		this.activity = activity;
		this.listView = listView;
		config = new BitmapDisplayConfig();
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
		config.setAutoRotation(true);
		addIcons(advList);
	}

	/**
	 * 动态添加广告页和指示点
	 */
	private void addIcons(List<News> advList) {
		// An empty list leaves any existing carousel and timer as they are. On the first call it
		// means no header is added and no timer is started.
		if (Utils.isEmpty(advList)) {
			return;
		}
		currentPage = 0;
		// The header is removed here so the addHeaderView call at the end does not add it twice.
		// Pages and dots are cleared so they can be rebuilt from the new list.
		if (rlAdv != null) {// 已初始化过，刷新数据
			listView.getRefreshableView().removeHeaderView(rlAdv);
			advs.clear();
			vg.removeAllViews();
		} else {// 首次初始化
			rlAdv = activity.makeView(R.layout.adv_container);
			vpAdv = (AdvViewPager) rlAdv.findViewById(R.id.vpAdv);
			int width = AppUtils.getWidth(activity);
			// Integer division runs first, so a width of 1080 gives 1080/16 = 67, then 67*9 = 603,
			// slightly under a true 16:9 height.
			int height = width / 16 * 9;
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
			vpAdv.setLayoutParams(param);
			vg = (ViewGroup) rlAdv.findViewById(R.id.viewGroup);
			advs = new ArrayList<View>();
		}
		// Loading and failure placeholders fill each page until its thumbnail arrives. The display
		// config keeps bitmaps in RGB_565 and caps them at screen size.
		BitmapUtils bt = new BitmapUtils(activity, InitUtil.getImageCachePath(activity));
		bt.configDefaultLoadingImage(R.drawable.grid_loading);
		bt.configDefaultLoadFailedImage(R.drawable.grid_failed);
		for (int i = 0; i < advList.size(); i++) {
			View child = activity.makeView(R.layout.item_adv);
			TextView tv = (TextView) child.findViewById(R.id.adv_title);
			View iv = child.findViewById(R.id.adv_image);
			tv.setText(advList.get(i).getTitle());
			bt.display(iv, advList.get(i).getThumb(), config);
			advs.add(child);
		}
		vpAdv.setAdapter(new AdvAdapter(activity, advs, advList));
		vpAdv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Syncing currentPage lets the timer continue from the page the user swiped to. The
			// dot index matches the page index because both are built from the advs list.
			public void onPageSelected(int position) {
				currentPage = position;
				for (int i = 0; i < advs.size(); i++) {
					if (i == position) {
						vg.getChildAt(i).setBackgroundResource(R.drawable.shape_hd_sel);
					} else {
						vg.getChildAt(i).setBackgroundResource(R.drawable.shape_hd_unsel);
					}
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		// The first dot starts selected to match the reset of currentPage to 0.
		for (int i = 0; i < advs.size(); i++) {
			ImageView child = new ImageView(activity);
			child.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(2, 2, 2, 2);
			child.setLayoutParams(layoutParams);
			if (i == 0) {
				child.setBackgroundResource(R.drawable.shape_hd_sel);
			} else {
				child.setBackgroundResource(R.drawable.shape_hd_unsel);
			}
			vg.addView(child);
		}
		// Passing false for isSelectable keeps taps on the carousel from being handled as list
		// item clicks.
		listView.getRefreshableView().addHeaderView(rlAdv, null, false);
		startTimer(advList);
	}

	private void startTimer(List<News> advList) {
		// The handler is created only once. Handler() binds to the looper of the calling thread,
		// so the first build must run on the UI thread for setCurrentItem to be safe.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					vpAdv.setCurrentItem(msg.what);
				}
			};
		}
		// The timer is created and scheduled only once, so later refreshes keep the existing
		// five-second cycle. After closeTimer the field stays non-null, so a later refresh does
		// not restart auto-scrolling.
		if (timer == null) {
			timer = new Timer(false);
			timer.schedule(task, 5000, 5000);// 启动后5秒开始，并且以5秒一次的频率执行
		}
	}

	public void closeTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void refreshData(List<News> advList) {
		addIcons(advList);
	}

}
