/*
 * Serves a list of fragments to a ViewPager, one page per element.
 */
package com.norbelor.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VideoFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public VideoFragmentPagerAdapter(FragmentManager fm,List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Clamps positions past the end to the last fragment: with 3 fragments, position 5 gives
        // index 2. An empty list gives index -1, and get throws.
        int index = position >= fragments.size() ? fragments.size()-1:position;
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
