/*
 * Fragment pager that reads the caller's fragment and title lists directly at every call instead
 * of copying them.
 */
package com.welravio.app.digitalcity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 分页Fragment适配器; 列表由调用者原地更新后notifyDataSetChanged, 标题可以为空
 */
public class MyFragmentPagerAdatper extends FragmentPagerAdapter {

	private final List<Fragment> fragments;
	private final List<String> titles;

	public MyFragmentPagerAdatper(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** 以Fragment区分页面, 列表换成新的Fragment时不复用旧的 */
	public long getItemId(int position) {
		// FragmentPagerAdapter names each fragment by this id, so a new Fragment at the same
		// position is looked up under a new name.
		return fragments.get(position).hashCode();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		// A fragment no longer in the list gets POSITION_NONE, so the pager drops it. One still
		// present reports its new index, for example 0 after moving from 2.
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null or too-short title list gives "" instead of throwing.
		return titles != null && position < titles.size() ? titles.get(position) : "";
	}
}
