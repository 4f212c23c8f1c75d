/*
 * Feeds the main view pager its two fragments, creating a new fragment instance each time the
 * pager asks for a position.
 */
package com.zenrinor.abcflashlight.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrinor.abcflashlight.fragment.FlashlightCategoriesFragment;
import com.zenrinor.abcflashlight.fragment.FlashlightSettingsFragment;

/**
 * The main pager's two pages: 0 is the flashlight, 1 is the flash-alert settings.
 */
public class FlashlightFragmentAdapter extends FragmentPagerAdapter {
    private static final int PAGE_COUNT = 2;

    public FlashlightFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives the settings page. getCount keeps the pager to
        // positions 0 and 1, so no other value is expected.
        if (position == 0) {
            return new FlashlightCategoriesFragment();
        }
        return new FlashlightSettingsFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
