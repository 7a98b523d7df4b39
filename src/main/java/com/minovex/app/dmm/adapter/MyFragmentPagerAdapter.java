/*
 * Feeds a fixed list of Fragments to a ViewPager by position. FragmentPagerAdapter keeps each
 * created Fragment in the FragmentManager, so getItem is usually called only the first time a page
 * is needed. Changing the list afterwards does not replace pages already created.
 */
package com.minovex.app.dmm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 缓存/收藏页的ViewPager适配器,每页一个Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;
	private int currIndex;// 上次选中的页

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, int currIndex) {
		super(fm);
		this.list = list;
		this.currIndex = currIndex;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
