/*
 * Serves a fixed fragment list as pager pages. Whenever the pager asks where a page sits, as on
 * notifyDataSetChanged, each TaskWelfareFragment is refreshed. The value passed is true only when
 * the fragment's menu id matches the activity's current one.
 */
package com.ixneren.reader.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.ixneren.reader.ui.TaskWelfareActivity;
import com.ixneren.reader.ui.fragment.TaskWelfareFragment;

import java.util.List;

public class TaskWelfarePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private TaskWelfareActivity activity;

    public TaskWelfarePagerAdapter(TaskWelfareActivity activity,FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof TaskWelfareFragment){
            TaskWelfareFragment fragment = (TaskWelfareFragment) object;
            // Other fragment types are skipped. The returned position comes from
            // FragmentPagerAdapter unchanged, so the refresh runs without the pager recreating the
            // page.
            fragment.refresh(TextUtils.equals(activity.getMenuId(),fragment.getMenuId()));
        }
        return super.getItemPosition(object);
    }
}
