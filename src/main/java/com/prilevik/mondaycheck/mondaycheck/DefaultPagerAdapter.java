/*
 * Feeds a ViewPager from a fixed list of prebuilt page views and a matching list of titles. A
 * page's view is added to the pager when it is instantiated and removed when it is destroyed. The
 * view itself serves as the page key.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DefaultPagerAdapter extends PagerAdapter {
    ArrayList<View> _listTabLayout;
    ArrayList<String> _listTabTitle;

    public DefaultPagerAdapter(
            ArrayList<View> listTabLayout,
            ArrayList<String> listTabTitle) {
        super();

        // Null lists become empty ones, so a pager given nothing shows zero pages instead of
        // failing.
        if (listTabLayout == null) {
            listTabLayout = new ArrayList<View>();
        }
        if (listTabTitle == null) {
            listTabTitle = new ArrayList<String>();
        }
        this._listTabLayout = listTabLayout;
        this._listTabTitle = listTabTitle;
    }

    @Override
    public int getCount() {
        // The page count follows the views list alone. The titles list needs at least as many
        // entries, or getPageTitle throws for the extra positions.
        return _listTabLayout.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the page view itself as its key.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(_listTabLayout.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return _listTabTitle.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(_listTabLayout.get(position));
        return _listTabLayout.get(position);
    }
}
