/*
 * Shows tabs as ViewPager pages. addTabs appends descriptors to a list that is handed by reference
 * to a TabPagerAdapter; the adapter is created on the first refresh with tabs and is only notified
 * afterwards. The TabLayout is optional: when present, it is re-linked to the pager after each
 * change and switches to scrollable mode above three tabs. onCreate must run before addTabs
 * because it creates the list.
 */
package de.mirorix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import de.mirorix.alpregio.Emsland.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PagerActivity extends ToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<TabDescriptor> tabs;

    private void refreshTabs() {

        // The adapter shares this list, so notifying it is enough to expose appended tabs.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            if(tabLayout != null){
                tabLayout.setupWithViewPager(viewPager);
            }
        } else if (!tabs.isEmpty()) {
            viewPager.setAdapter(new TabPagerAdapter(this, tabs));

            if(tabLayout != null){
                tabLayout.setupWithViewPager(viewPager);
            }
        }

        if(tabLayout != null){
            // Example: four tabs give MODE_SCROLLABLE, and three give MODE_FIXED.
            tabLayout.setTabMode(tabs.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        }
    }

    public void addTabs(TabDescriptor... tabs) {
        if (tabs != null && tabs.length > 0) {
            int oldSize = this.tabs.size();
            this.tabs.addAll(Arrays.asList(tabs));
            if (oldSize != this.tabs.size()) {
                refreshTabs();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_toolbar_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        if(tabLayout != null) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = new ArrayList<>();
    }
}
