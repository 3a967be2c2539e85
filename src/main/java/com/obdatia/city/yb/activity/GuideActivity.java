/*
 * Builds the first-run guide as one full-screen coloured TextView per entry of PAGES, with
 * PAGES[i] drawn on COLORS[i], and pages through them in a ViewPager. The pager's adapter adds and
 * removes these prebuilt views instead of making new ones. Only a tap on the last page leads on,
 * to enter. enter records that the guide was seen, opens TestActivity and closes this screen, so
 * pressing back there does not return to the guide.
 */
package com.obdatia.city.yb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatia.city.yb.R;
import com.obdatia.city.yb.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：第一次启动时由欢迎界面打开，翻到最后一页点击进入主界面，并记下引导页已看过
 */
public class GuideActivity extends BaseActivity {

	private static final String[] PAGES = { "城市新闻\n\n本地资讯，随时阅读", "便民政务\n\n生活服务，一点即达",
			"互动社区\n\n爆料发帖，畅所欲言", "立即体验" };

	/**
	 * Read with the same index as PAGES, so this array must be at least as long as PAGES.
	 */
	private static final int[] COLORS = { Color.rgb(204, 0, 0), Color.rgb(0, 102, 204),
			Color.rgb(0, 128, 0), Color.rgb(255, 128, 64) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < PAGES.length; i++) {
			TextView page = new TextView(activity);
			page.setGravity(Gravity.CENTER);
			page.setTextColor(Color.WHITE);
			// Without a unit argument, setTextSize takes scaled pixels (sp), so this is 22sp.
			page.setTextSize(22);
			page.setBackgroundColor(COLORS[i]);
			page.setText(PAGES[i]);
			pages.add(page);
		}
		// Only the last page goes on to the main screen.
		pages.get(pages.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		pager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				// Returning the view itself as the page key lets isViewFromObject match a page by
				// identity.
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view only leaves the container. It stays in pages, ready to be added again
				// when the user swipes back.
				container.removeView(pages.get(position));
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}

	/**
	 * 记下引导页已看过（AppUtils.needShowGuide 下次为 false），进入主界面
	 */
	private void enter() {
		AppUtils.setGuideShown(activity);
		skip(TestActivity.class);
		// Finishing after the start takes the guide off the back stack.
		finish();
	}
}
