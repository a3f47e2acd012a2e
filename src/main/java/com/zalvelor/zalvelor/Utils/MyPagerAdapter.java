/*
 * Feeds a ViewPager with one page per tab. The page count is fixed when the adapter is built. For
 * each position, getItem looks up the tab at that index and prints its label before returning a
 * new blank Fragment.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalvelor.zalvelor.MealAdapter;

public class MyPagerAdapter extends FragmentStatePagerAdapter
{
	int mNumOfTabs;
	TabLayout mTabLayout;
	Activity mActivity;
	MealAdapter mLunchAdapter;
	MealAdapter mDinnerAdapter;
	MealAdapter mSnacksAdapter;

	public MyPagerAdapter(FragmentManager fm, int NumOfTabs, TabLayout tabLayout, Activity activity)
	{
		super(fm);
		this.mNumOfTabs = NumOfTabs;
		this.mTabLayout = tabLayout;
		this.mActivity = activity;
	}

	public Fragment getItem(int position)
	{
		// The TabLayout must already hold at least mNumOfTabs tabs; a missing tab yields null and
		// tab.getText() throws.
		TabLayout.Tab tab = this.mTabLayout.getTabAt(position);
		System.out.println(tab.getText());
		return new Fragment();
	}

	public int getCount()
	{
		return this.mNumOfTabs;
	}
}
