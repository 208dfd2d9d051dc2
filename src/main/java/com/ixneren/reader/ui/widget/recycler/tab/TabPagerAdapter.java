/*
 * Pager adapter over a list of items that builds each page view once through the subclass's
 * createView and caches it by position. Later instantiations reuse the cached view and only call
 * onPageInstantiated, so per-visit refresh work belongs there. destroyItem detaches the view from
 * the pager but keeps it in the cache.
 */
package com.ixneren.reader.ui.widget.recycler.tab;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabPagerAdapter<T> extends PagerAdapter {
    private List<T> items;
    private Map<Integer, View> views;

    public TabPagerAdapter(List<T> items) {
        this.views = new HashMap<>();
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    protected T getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so a page matches only
        // its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (null == view) {
            view = createView(position);
            views.put(position, view);
        }
        // Runs on every instantiation, for new and cached views alike, once the view exists.
        onPageInstantiated(position);
        container.addView(view, 0);
        return view;
    }

    public View getView(int position) {
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only a cached view can be removed; the cache entry itself stays for reuse.
        View view = views.get(position);
        if (view != null)
            ((ViewPager) container).removeView(view);
    }

    protected abstract void onPageInstantiated(int position);

    protected abstract View createView(int position);


}
