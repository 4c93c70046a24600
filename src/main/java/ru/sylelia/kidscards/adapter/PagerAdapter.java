package ru.sylelia.kidscards.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments. getItem hands out the list's own instances, and the
 * pages keep getting user-visible hints.
 */
public class PagerAdapter extends FragmentPagerAdapter
{
    private final List<Fragment> fragments;

    @SuppressWarnings("deprecation")
    public PagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }
}
