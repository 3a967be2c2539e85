/*
 * Rebuilds a tabbed pager of interaction columns from a broadcast. When the action carries the
 * suffix 5, it reads a column list and empties the shared fragment list. It then creates one
 * detail fragment per column under the host fragment's child fragment manager, installs a fresh
 * adapter and binds the tab strip. The pager, strip, host fragment and list are held from
 * construction and changed in place. The list is handed to the new adapter, and the page listener
 * reads it by index.
 */
package com.obdatia.city.yb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.city.yb.activity.BaseActivity;
import com.obdatia.city.yb.adapter.FragPagerAdapter;
import com.obdatia.city.yb.constant.Const;
import com.obdatia.city.yb.fragment.BaseFragment;
import com.obdatia.city.yb.fragment.InteractionDetailFragment;
import com.obdatia.city.yb.utils.Utils;
import com.obdatia.city.yb.vo.FragmentVo;
import com.obdatia.city.yb.vo.interaction.ColumnVo;

import java.util.ArrayList;
import java.util.List;

public class InterTabChangedReceiver extends BroadcastReceiver{

	private BaseFragment frg;
	private BaseActivity activity;
	private List<FragmentVo> listFrag;
	private ViewPager pager;

	private PagerSlidingTabStrip tabStrip;
	
	public InterTabChangedReceiver(BaseActivity activity, ViewPager pager,
			PagerSlidingTabStrip tabStrip, BaseFragment frg,
			List<FragmentVo> listFrag) {
		this.pager = pager;
		this.tabStrip = tabStrip;
		this.frg = frg;
		this.activity = activity;
		this.listFrag = listFrag;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only an action equal to TAB_CHANGED_ACTION followed by "5" is handled; any other suffix,
		// such as the one for column 3, is ignored here.
		if((Const.TAB_CHANGED_ACTION + "5").equals(intent.getAction())){
			@SuppressWarnings("unchecked")
			ArrayList<ColumnVo> tabs = (ArrayList<ColumnVo>) intent.getExtras().getSerializable("data");
			
			// With no columns, the current pages stay as they are instead of being cleared.
			if(Utils.isEmpty(tabs)){
				return;
			}
			
			// Old pages and fragment entries are removed before the new adapter is created, so the
			// new adapter starts from an empty list.
			pager.removeAllViews();
			listFrag.clear();
			FragPagerAdapter adapter = new FragPagerAdapter(frg.getChildFragmentManager(), listFrag);
			for(int i=0;i<tabs.size();i++){
				FragmentVo fragVo = new FragmentVo();
				// Each fragment gets its column's fid, and the flag is true only for index 0, the
				// first tab.
				fragVo.setFrag(InteractionDetailFragment.initFrag(tabs.get(i).getFid(), i == 0));
				fragVo.setTitle(tabs.get(i).getName());
				adapter.addFragment(fragVo);
			}
			pager.setAdapter(adapter);
			// Tabs stretch to fill the strip, and the highlight starts on tab 0, the page a
			// freshly adapted pager shows.
			tabStrip.shouldExpand = true;
			tabStrip.selectedPosition = 0;
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// arg0 is the selected page index used to look up listFrag, so a detail page
					// is refreshed every time it becomes selected.
					BaseFragment page = listFrag.get(arg0).getFrag();
					if(page instanceof InteractionDetailFragment){
						((InteractionDetailFragment)page).forceRefresh();
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			// The strip is bound last, after the adapter and listener are set, so it builds its
			// tabs from the new adapter.
			tabStrip.setViewPager(pager);
		}
		
	}

}
