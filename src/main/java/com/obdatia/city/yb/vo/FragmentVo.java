/*
 * Pairs a page with its tab title for the tab pagers. The no-argument constructor leaves both null
 * until the setters run.
 */
package com.obdatia.city.yb.vo;

import com.obdatia.city.yb.fragment.BaseFragment;

/**
 * A page of a tab pager: the fragment shown and the title its tab carries.
 */
public class FragmentVo {
	/**
	 * Typed as BaseFragment, so every page must extend it.
	 */
	private BaseFragment frag;
	private String title;

	public FragmentVo() {
	}

	public FragmentVo(BaseFragment frag, String title) {
		this.frag = frag;
		this.title = title;
	}

	public BaseFragment getFrag() {
		return frag;
	}

	public void setFrag(BaseFragment frag) {
		this.frag = frag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
