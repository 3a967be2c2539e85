/*
 * Loads the stored boards from the ColumnVo table into two lists. Selected rows, ordered by
 * orderid, feed the draggable upper grid and the rest feed the lower grid, and every row is
 * indexed in columns by its numeric fid. A click moves a ChannelItem from one adapter to the
 * other. On back, userChannelList and otherChannelList are walked in order and each row is found
 * again in columns by getCatId. The rows are saved with new selected and orderid values. The shown
 * boards are then broadcast under INTER_ACTION_COM.
 */
package com.obdatia.city.yb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.example.topnewgrid.adapter.DragAdapter;
import com.example.topnewgrid.adapter.OtherAdapter;
import com.example.topnewgrid.bean.ChannelItem;
import com.example.topnewgrid.view.DragGrid;
import com.example.topnewgrid.view.OtherGridView;
import com.obdatia.city.yb.R;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.interaction.ColumnVo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动板块选择：上面是显示的板块（可拖动排序），下面是其它板块，点击在两边之间移动。
 * 返回时保存到ColumnVo表，并发出InterTabChangedReceiver接收的广播重建选项卡。
 */
public class InteractionChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** InteractionFragment注册的广播 */
	private static final String INTER_ACTION_COM = Const.TAB_CHANGED_ACTION + "5";

	/** 显示板块的GRIDVIEW */
	private DragGrid userGridView;
	/** 其它板块的GRIDVIEW */
	private OtherGridView otherGridView;
	/**
	 * These adapters get the two lists below. onBackPressed reads the lists, not the adapters, to
	 * decide what is saved.
	 */
	DragAdapter userAdapter;
	OtherAdapter otherAdapter;
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	/** 本地保存的板块，以fid为键 */
	private Map<Integer, ColumnVo> columns = new HashMap<Integer, ColumnVo>();
	private DbUtils dbUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_activity);
		Button gBackBtn = (Button) findViewById(R.id.gBackBtn);
		gBackBtn.setVisibility(View.VISIBLE);
		gBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);

		// The rows were written by InteractionFragment from the server's board list: the shown
		// boards in their order, then the others.
		dbUtil = Utils.getDb(activity);
		try {
			List<ColumnVo> selected = dbUtil.findAll(Selector.from(ColumnVo.class)
					.where(WhereBuilder.b("selected", "=", 1).expr("order by orderid asc")));
			List<ColumnVo> others = dbUtil.findAll(Selector.from(ColumnVo.class)
					.where(WhereBuilder.b("selected", "=", 0)));
			// i numbers the items across both lists. For example, with three shown boards they get
			// 0, 1 and 2, and the first other board gets 3.
			int i = 0;
			if (selected != null) {
				for (ColumnVo vo : selected) {
					// fid is stored as a string but parsed to an int, both as the map key and as
					// the value that onBackPressed looks up through getCatId.
					columns.put(Integer.parseInt(vo.getFid()), vo);
					userChannelList.add(new ChannelItem(i++, vo.getName(), vo.getOrderid(), 1,
							Integer.parseInt(vo.getFid())));
				}
			}
			if (others != null) {
				for (ColumnVo vo : others) {
					columns.put(Integer.parseInt(vo.getFid()), vo);
					otherChannelList.add(new ChannelItem(i++, vo.getName(), vo.getOrderid(), 0,
							Integer.parseInt(vo.getFid())));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		userAdapter = new DragAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherAdapter(this, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
	}

	/** 点击板块，移到另一边的最后 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both grids share this listener, so the parent view's id tells which side was tapped.
		switch (parent.getId()) {
		case R.id.userGridView:
			// 第一个板块（带广告头）不可移除，至少留一个板块
			if (position != 0) {
				// The item is read before the adapter removes it. After the removal, position no
				// longer points at it.
				ChannelItem channel = userAdapter.getItem(position);
				userAdapter.setRemove(position);
				userAdapter.remove();
				otherAdapter.addItem(channel);
			}
			break;
		case R.id.otherGridView:
			ChannelItem channel = otherAdapter.getItem(position);
			otherAdapter.setRemove(position);
			otherAdapter.remove();
			userAdapter.addItem(channel);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish runs first, but the rest of this method still runs before the screen goes away,
		// so the save and the broadcast happen.
		super.onBackPressed();
		// Shown boards are numbered by their place in the upper grid, so A, B, C get orderid 0,
		// 1, 2; the others are stored unselected.
		ArrayList<ColumnVo> selected = new ArrayList<ColumnVo>();
		try {
			for (int i = 0; i < userChannelList.size(); i++) {
				ColumnVo vo = columns.get(userChannelList.get(i).getCatId());
				vo.setSelected(1);
				vo.setOrderid(i);
				dbUtil.saveOrUpdate(vo);
				selected.add(vo);
			}
			for (int i = 0; i < otherChannelList.size(); i++) {
				ColumnVo vo = columns.get(otherChannelList.get(i).getCatId());
				vo.setSelected(0);
				// A board that is not shown gets orderid 0, since only the shown boards' order
				// matters.
				vo.setOrderid(0);
				dbUtil.saveOrUpdate(vo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(INTER_ACTION_COM);
		// The list goes out as a Serializable extra under "data", holding only the shown boards in
		// their new order.
		intent.putExtra("data", selected);
		sendBroadcast(intent);
	}

}
