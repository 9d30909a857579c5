/*
 * Backs a view pager with a fixed list of fragments and a parallel list of page titles, both
 * supplied at construction. The page count comes from the fragment list alone, and getPageTitle
 * indexes the title list with the same position, so titles needs at least as many entries as
 * fragments.
 */
package com.velnotor.naming.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    // 用于存储fragment实例
    private List<Fragment> fragments;
    // 用于存储fragment标题
    private List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
