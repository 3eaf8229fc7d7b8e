/*
 * Builds the pager's page fragments on demand by position, while getCount returns the tab count
 * given at construction.
 */
package com.jalberen.ellipse;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The ViewPager's pages: TabFragment1 (Define), TabFragment2 (Preview), TabFragment3 (G-code).
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabFragment1();
            case 1:
                return new TabFragment2();
            // Position 2 gets a new TabFragment3, as does any higher position if the count passed
            // in is above 3.
            default:
                return new TabFragment3();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
