/*
 * Serves a fixed list of fragments as pager pages, one per tab, titled by the entry at the same
 * index in the titles array. getCount follows the fragment list, so the array needs at least as
 * many entries or getPageTitle throws for the later pages.
 */
package com.ixneren.reader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments; // 一个tab页面对应一个Fragment
    private String[] titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] title) {
        super(fm);
        this.fragments = fragments;
        this.titles = title;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
