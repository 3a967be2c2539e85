/*
 * Lets the user sort the channels of one column into a draggable selected grid and an unselected
 * grid, and keeps the choice in a SubTab table of a local database. onCreate reads the server tabs
 * and the column number, syncs them into the table through checkExistLocal, then splits the stored
 * rows by their selected flag into the two lists behind the grid adapters. A tap on an item
 * snapshots it, appends it to the other grid, animates the snapshot across and updates its row,
 * while isMove blocks further taps during the animation. onBackPressed renumbers the selected rows
 * and broadcasts them with their news lists.
 */
package com.obdatia.city.yb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.topnewgrid.adapter.DragAdapter;
import com.example.topnewgrid.adapter.OtherAdapter;
import com.example.topnewgrid.bean.ChannelItem;
import com.example.topnewgrid.view.DragGrid;
import com.example.topnewgrid.view.OtherGridView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.InitUtil;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.News;
import com.obdatia.city.yb.vo.NewsSubTab;
import com.obdatia.city.yb.vo.SubTab;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页频道选项卡
 * 
 */
public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 用户栏目的GRIDVIEW */
	private DragGrid userGridView;
	/** 其它栏目的GRIDVIEW */
	private OtherGridView otherGridView;
	/** 用户栏目对应的适配器，可以拖动 */
	DragAdapter userAdapter;
	/** 其它栏目对应的适配器 */
	OtherAdapter otherAdapter;
	/** 其它栏目列表 */
	ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	/** 用户栏目列表 */
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

	/** 是否在移动，由于这边是动画结束后才进行的数据更替，设置这个变量不能让再次进行点击 ,默认为false */
	boolean isMove = false;
	/**
	 * Column number that scopes the queries and the broadcast action here; read in onCreate
	 * through getVo("1").
	 */
	private int colomunNum;
	/**
	 * Server tab list read through getVo("0"); it feeds the sync in checkExistLocal and the news
	 * lists attached to the broadcast in onBackPressed.
	 */
	ArrayList<NewsSubTab> tabs;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_activity);
		Button gBackBtn = (Button) this.findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initView();

		// Both values must be set before checkExistLocal and the query below, since they filter on
		// colomunNum.
		tabs = (ArrayList<NewsSubTab>) getVo("0");
		colomunNum = (Integer) getVo("1");
		// dbUtil has to exist before checkExistLocal runs, so it is created here and not later.
		dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity),
				Const.DB_NAME);
		checkExistLocal(tabs);
		try {
			List<SubTab> localDatas;

			// Rows of this column come back sorted by orderid; the expr text is appended after the
			// where condition.
			localDatas = dbUtil.findAll(Selector
					.from(SubTab.class)
					.where(WhereBuilder.b("columnNum", "=", colomunNum)
							.expr("order by orderid asc")));

			// A selected value of 0 goes to the lower grid and any other value to the user grid; i
			// counts over all rows, so the first constructor argument is the index in the combined
			// result, not in either list.
			for (int i = 0; i < localDatas.size(); i++) {
				SubTab tab = localDatas.get(i);
				if (tab.getSelected() == 0) {
					otherChannelList.add(new ChannelItem(i, tab.getTitle(), tab
							.getOrderid(), 0, tab.getCatid()));
				} else {
					userChannelList.add(new ChannelItem(i, tab.getTitle(), tab
							.getOrderid(), 1, tab.getCatid()));
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		initData();
	}


	/** 将服务端下发的栏目与本地数据库同步：首次全部写入（前5个默认选中），之后保留已有栏目的选中状态和顺序 */
	private void checkExistLocal(ArrayList<NewsSubTab> tabs) {
		try {
			List<SubTab> localData = dbUtil
					.findAll(Selector.from(SubTab.class).where(
							WhereBuilder.b("columnNum", "=", colomunNum)));
			// First run for this column: every server tab is stored with orderid 0 and only the
			// first five are selected, so seven tabs give five selected and two unselected.
			if (Utils.isEmpty(localData)) {
				for (int i = 0; i < tabs.size(); i++) {
					SubTab tab = tabs.get(i).getSubTab();
					tab.setColumnNum(colomunNum);
					tab.setOrderid(0);
					if (i<5) {
						tab.setSelected(1);						
					} else {
						tab.setSelected(0);
					}
					dbUtil.saveOrUpdate(tab);
				}

			} else {
				// Later runs: newTabs holds the server tabs not yet matched to a stored row.
				List<SubTab> newTabs =  new ArrayList<SubTab>();
				for (int i = 0; i < tabs.size(); i++) {
					newTabs.add(tabs.get(i).getSubTab());
				}
				for (int i = 0; i < localData.size(); i++) {
					SubTab oldTab = localData.get(i);
					boolean exist = false;
					// Scanning backwards lets newTabs.remove(j) drop a match without shifting
					// entries still to be visited; a match takes over the stored id, selected flag
					// and orderid, so the user's choice and order survive while other fields come
					// from the server.
					for (int j = newTabs.size()-1; j >=0; j--) {
						SubTab newTab = newTabs.get(j);
						if (oldTab.getCatid() == newTab.getCatid()) {
							exist = true;
							newTab.setColumnNum(colomunNum);
							newTab.setId(oldTab.getId());
							newTab.setSelected(oldTab.getSelected());
							newTab.setOrderid(oldTab.getOrderid());
							dbUtil.saveOrUpdate(newTab);
							newTabs.remove(j);
						}
					}
					// A stored catid that the server no longer sends is deleted.
					if ( !exist) {
						dbUtil.delete(SubTab.class, WhereBuilder.b("catid","=", oldTab.getCatid()));
					}
				}
				// Server tabs left unmatched are new to this column and are stored unselected.
				if (!Utils.isEmpty(newTabs)) {
					for (int i = 0; i < newTabs.size(); i++) {
						SubTab newTab = newTabs.get(i);
						newTab.setColumnNum(colomunNum);
						newTab.setSelected(0);
						dbUtil.saveOrUpdate(newTab);
					}
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created in onCreate; every database step here goes through it.
	 */
	DbUtils dbUtil;

	/**
	 * 初始化数据
	 */
	private void initData() {

		userAdapter = new DragAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		// 设置GRIDVIEW的ITEM的点击监听
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);

	}

	/** 初始化 */
	private void initView() {
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	}

	/** GRIDVIEW对应的ITEM点击监听接口 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// 如果点击的时候，之前动画还没结束，那么就让点击事件无效
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			// position为 0，1 的不可以进行任何操作
			if (position != 0 && position != 1) {

				// The snapshot stands in for the item while it moves; the start point is the
				// window location of the item's text view.
				final ImageView moveImageView = getView(view);
				if (moveImageView != null) {
					TextView newTextView = (TextView) view
							.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((DragAdapter) parent
							.getAdapter()).getItem(position);// 获取点击的频道内容
					// The channel is appended to the other grid hidden; onAnimationEnd makes it
					// visible once the snapshot arrives.
					otherAdapter.setVisible(false);
					// 添加到最后一个
					otherAdapter.addItem(channel);
					// The 50 ms delay lets the grid lay out the appended item, so its last visible
					// child gives the end point; any failure in here is caught and printed.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点的坐标
								otherGridView
										.getChildAt(
												otherGridView
														.getLastVisiblePosition())
										.getLocationInWindow(endLocation);
								MoveAnim(moveImageView, startLocation,
										endLocation, channel, userGridView);
								// setRemove only marks the position; the source adapter drops the
								// item in onAnimationEnd through remove().
								userAdapter.setRemove(position);
								// Deselecting sets selected to 0 and keeps the channel's current
								// orderid.
								String sql = "UPDATE  SubTab  Set selected=0 ,orderid=?"
											+ " WHERE catid = ?";
								dbUtil.execNonQuery(new SqlInfo(sql,
										channel.getOrderId(),
										String.valueOf(channel.getCatId())));
							} catch (Exception e) {
								System.out.println(e);

							}

						}
					}, 50L);
				}
			}
			break;
		case R.id.otherGridView:
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {

				TextView newTextView = (TextView) view
						.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((OtherAdapter) parent.getAdapter())
						.getItem(position);
				userAdapter.setVisible(false);
				// 添加到最后一个
				userAdapter.addItem(channel);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取终点的坐标
							userGridView
									.getChildAt(
											userGridView
													.getLastVisiblePosition())
									.getLocationInWindow(endLocation);

							MoveAnim(moveImageView, startLocation,
									endLocation, channel, otherGridView);
							otherAdapter.setRemove(position);
							// A newly selected channel takes the current size of userChannelList
							// as orderid; onBackPressed later renumbers every selected row anyway.
							String sql = "UPDATE  SubTab  Set selected=1,orderid=?"
									+ " WHERE catid = ?";
							dbUtil.execNonQuery(new SqlInfo(sql,
									userChannelList.size(),
									String.valueOf(channel.getCatId())));
						} catch (Exception e) {

						}
					}
				}, 50L);

			}
		default:
			break;
		}
	}

	/**
	 * 点击ITEM移动动画
	 * 
	 * @param clickGridView
	 *            被点击的GRID，用于判断移动方向
	 */
	private void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final ChannelItem moveChannel,
			final GridView clickGridView) {
		// initLocation, read from the snapshot view, becomes its margins in the overlay, while the
		// translation runs from startLocation to endLocation over 300 ms.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		// isMove is true from the animation's start until the end handler has swapped the data, so
		// onItemClick ignores taps in between.
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end handler drops the snapshot, reveals the destination item, then removes
				// the source item marked by setRemove; clickGridView being a DragGrid means the
				// move went from the user grid to the other grid.
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 将移动的VIEW放入容器并设置到初始位置
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		// The view is added first and then given margins, which place it at x and y inside the
		// overlay.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 创建移动的ITEM容器
	 */
	private ViewGroup getMoveViewGroup() {
		// Each call adds a new full-size LinearLayout to the window's decor view, so the snapshot
		// is drawn above both grids.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 根据VIEW的绘图缓存创建用于移动的ImageView
	 */
	private ImageView getView(View view) {
		// The cache is rebuilt before reading so the snapshot shows the view as it is now, and the
		// bitmap is made before caching is turned off again.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	@Override
	public void onBackPressed() {
		// The action carries the column number, so receivers registered for a different column's
		// action do not match it.
		super.onBackPressed();
		Intent intent = new Intent(Const.TAB_CHANGED_ACTION + colomunNum);
		intent.putExtra("colomunNum", colomunNum);
		try {
			// Each user channel is marked selected and numbered by its place in the user grid,
			// e.g. channels A, B, C get orderid 0, 1 and 2.
			for (int i = 0; i < userChannelList.size(); i++) {
				ChannelItem item = userChannelList.get(i);
				String sql = "UPDATE  SubTab  Set orderid=?"
						+ ",selected=1  WHERE catid = ?";
				dbUtil.execNonQuery(new SqlInfo(sql, i,
						String.valueOf(item.getCatId())));
			}
			List<SubTab> selected = dbUtil
					.findAll(Selector.from(SubTab.class).where(
							WhereBuilder.b("columnNum", "=", colomunNum).and("selected","=",1)
									.expr("order by orderid asc")));
			HashMap<String, List<News>> newsDatas = new HashMap<String, List<News>>(); 
			HashMap<String, List<News>> hdDatas = new HashMap<String, List<News>>();
			// Selected rows are matched to server tabs by title, not catid; a hd list is added
			// only when it is not empty.
			for (int i = 0; i < selected.size(); i++) {
				SubTab tab = selected.get(i);
				for (int j = 0; j < tabs.size(); j++) {
					if (tabs.get(j).getSubTab().getTitle().equals(tab.getTitle())) {
						newsDatas.put(tab.getTitle(), tabs.get(j).getNewsList());
						if (!Utils.isEmpty(tabs.get(j).getHdList())) {
							hdDatas.put(tab.getTitle(), tabs.get(j).getHdList());
						}
					}
				}
			}
			intent.putExtra("news", newsDatas);
			intent.putExtra("hd", hdDatas);
			intent.putExtra("data", (ArrayList<SubTab>) selected);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Sent even when a DbException cut the block short, in which case the intent holds only
		// colomunNum.
		sendBroadcast(intent);
	}

}
