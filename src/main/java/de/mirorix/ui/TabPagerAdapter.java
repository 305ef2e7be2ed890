/*
 * Backs a ViewPager with a list of tab descriptors held by reference. The page count and titles
 * come from the list, and each page's fragment is built from its descriptor's class name and
 * arguments.
 */
package de.mirorix.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import de.mirorix.activities.BaseActivity;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter
{
    private BaseActivity activity;

    private List<TabDescriptor> tabs;

    public TabPagerAdapter(BaseActivity activity, List<TabDescriptor> tabs)
    {
        super(activity.getSupportFragmentManager());

        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Creates a fresh fragment on each call; the base adapter calls this only for positions it
     * holds no fragment for.
     */
    @Override
    public Fragment getItem(int pos)
    {
        TabDescriptor tabDescriptor = tabs.get(pos);

        return Fragment.instantiate(activity, tabDescriptor.getFragmentClass().getName(), tabDescriptor.getArguments());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
