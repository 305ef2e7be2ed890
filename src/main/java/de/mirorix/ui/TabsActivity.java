/*
 * Shows tabbed fragments in the realtabcontent view without a pager. Each FragmentTab in the tabs
 * list sits at the same position as its TabLayout tab; the selected tab's fragment is attached,
 * while the others are detached but kept in the fragment manager under their tag. addTabs and
 * removeTabs unhook the selection listener while changing both lists, then re-link it, and in
 * normal use onTabUnselected and onTabSelected drive detach and attach. Titles, tags, selection,
 * mode and flags are written to the saved state and rebuilt in onCreate from fragments the
 * fragment manager still holds.
 */
package de.mirorix.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class TabsActivity extends ToolbarActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;

    private List<FragmentTab> tabs;

    /**
     * Position of the tab last unselected, or -1 before any; selectPreviousTab uses it.
     */
    private int previousTab;
    /**
     * When true, adding or removing tabs recomputes the tab mode from the tab count.
     */
    private boolean autoTabMode;
    private List<TabSelectionListener> selectionListeners;

    /**
     * Set by setTabLayoutHidden; keeps the tab layout gone while the action bar is shown or
     * hidden.
     */
    private boolean tabLayoutHidden;

    /**
     * Returns the index of the first tab with the tag and selects it, or returns tabs.size() when
     * none matches, a value selectTabAt ignores.
     */
    private int findAndSelectTab(String perspectiveTag) {
        int tabSelection = 0;
        for (FragmentTab tab : tabs) {
            if (tab.getTag().equals(perspectiveTag)) {
                selectTabAt(tabSelection);

                break;
            }
            tabSelection++;
        }
        return tabSelection;
    }

    public int getSelectedTabPosition() {
        return tabLayout.getSelectedTabPosition();
    }

    public void selectPreviousTab() {
        if (previousTab != -1) {
            selectTabAt(previousTab);
        }
    }

    public Set<String> getTags() {
        Set<String> tags = new LinkedHashSet<>();

        for (FragmentTab tabDescriptor : tabs) {
            tags.add(tabDescriptor.getTag());
        }

        return tags;
    }

    /**
     * Needs a selected tab, because position -1 fails in tabs.get.
     */
    public Fragment getCurrentFragment() {
        return findFragmentByTag(tabs.get(tabLayout.getSelectedTabPosition()).getTag());
    }

    /**
     * A listener that is equal to one already held is not added again.
     */
    public void addSelectionListener(TabSelectionListener listener) {

        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void addTabs(String selectedTag, FragmentTab... newTabs) {

        if (newTabs != null && newTabs.length > 0) {

            // With the listener off, the automatic selection TabLayout makes when its first tab is
            // added does not reach onTabSelected before the fragments are committed.
            tabLayout.setOnTabSelectedListener(null);

            Set<String> tags = new HashSet<>();
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            for (FragmentTab newTab : newTabs) {

                // A fragment still registered under the tag, for example after recreation, is
                // reused instead of being added again.
                Fragment fragment = findFragmentByTag(newTab.getTag());
                if(fragment == null){
                    fragment = Fragment.instantiate(this, newTab.getFragmentClass().getName(), newTab.getArguments());
                    transaction.add(R.id.realtabcontent, fragment, newTab.getTag());
                }

                newTab.setFragment(fragment);

                tabs.add(newTab);
                tabLayout.addTab(tabLayout.newTab()
                                .setText(newTab.getTitle())
                                .setTag(newTab.getTag())
                );

                tags.add(newTab.getTag());
            }

            // check for default tab
            String defaultTab;
            // The requested tag is honoured only if it is among the new tabs; otherwise the first
            // tab overall becomes the default.
            if (selectedTag != null && tags.contains(selectedTag)) {
                defaultTab = selectedTag;
            } else {
                defaultTab = tabs.get(0).getTag();
            }

            // Selection and detaching run only when at least one fragment was newly added.
            // Example: adding A, B, C to an empty activity with "B" commits three adds, then
            // selects B and detaches A and C; since the listener is off, onTabSelected is not
            // called and B simply stays attached.
            if (!transaction.isEmpty()) {
                transaction.commit();

                transaction = fragmentManager.beginTransaction();
                // hide initially
                for(int pos = 0; pos < tabs.size(); pos++){
                    FragmentTab tab = tabs.get(pos);
                    if(tab.getTag().equals(defaultTab)){
                        tabLayout.getTabAt(pos).select();
                    } else {
                        transaction.detach(tab.getFragment());
                    }
                }
                transaction.commit();
                    // Runs the pending transactions now, so the fragment states are settled before
                    // the listener is restored.
                    fragmentManager.executePendingTransactions();
            }
            tabLayout.setOnTabSelectedListener(this);

            if (autoTabMode) {
                tabLayout.setTabMode(tabs.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
            }
        }
    }

    public void addTabs(FragmentTab... tabs) {
        addTabs(null, tabs);
    }

    /**
     * Removes every tab whose tag is listed along with its fragment, then reselects: the earlier
     * selection if it survived, else the first tab.
     */
    public void removeTabs(String... tags) {

        if (tags != null && tags.length > 0) {
            tabLayout.setOnTabSelectedListener(null);

            int selection = tabLayout.getSelectedTabPosition();
            // Recorded before any removal, because the layout's selected position changes as tabs
            // go.
            String selectedTag = selection >= 0 && selection < tabLayout.getTabCount() ? (String) tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag() : null;

            Set<String> deleteTags = new HashSet<>(Arrays.asList(tags));
            List<FragmentTab> removeTabDescriptors = new ArrayList<>();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Loops over the unchanged list and removes descriptors only afterwards, so pos stays
            // a valid index. Example: with tabs A, B, C and tags A, B, the layout tabs removed are
            // at 0 and then at 1 - 1 = 0, leaving C.
            for (int pos = 0; pos < tabs.size(); pos++) {
                FragmentTab tab = tabs.get(pos);

                if (deleteTags.contains(tab.getTag())) {
                    // earlier removals have shifted the remaining tabs to the left
                    tabLayout.removeTabAt(pos - removeTabDescriptors.size());
                    removeTabDescriptors.add(tab);

                    if (tab.getFragment() != null) {
                        transaction.remove(tab.getFragment());
                        tab.setFragment(null);
                    }
                }
            }

            if (!transaction.isEmpty()) {
                transaction.commit();
            }

            tabs.removeAll(removeTabDescriptors);

            tabLayout.setOnTabSelectedListener(this);

            if (selectedTag != null && !deleteTags.contains(selectedTag)) {
                selectTag(selectedTag);
            } else if (tabs.size() > 0) {
                // The layout already marks position 0 as selected without telling the listener,
                // and selecting it again would only reach onTabReselected. onTabSelected is
                // therefore called directly to attach that tab's fragment.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    onTabSelected(tabLayout.getTabAt(0));
                } else {
                    selectTabAt(0);
                }
            }

            if (autoTabMode) {
                tabLayout.setTabMode(tabs.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
            }

        }
    }

    /**
     * Remembered so that showActionBar and hideActionBar leave the tab layout alone.
     */
    public void setTabLayoutHidden(boolean hidden) {
        this.tabLayoutHidden = hidden;

        tabLayout.setVisibility(this.tabLayoutHidden ? View.GONE : View.VISIBLE);
    }

    public boolean hasTag(String tag) {
        for (FragmentTab tab : tabs) {
            if (tab.getTag().equals(tag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * findAndSelectTab already selects the match, so the second select hits the same tab and only
     * reaches onTabReselected.
     */
    public void selectTag(String tag) {
        selectTabAt(findAndSelectTab(tag));
    }

    public Fragment findFragmentByTag(String tag){
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Positions outside 0 to tab count minus one are ignored.
     */
    public void selectTabAt(int position) {
        if(position >= 0 && position < tabLayout.getTabCount()) {
            tabLayout.getTabAt(position).select();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_toolbar_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabs = new ArrayList<>();
        selectionListeners = new ArrayList<>();

        // On recreation the listener is not yet set, so rebuilding the tabs and selecting the
        // saved position fire no attach or detach; fragments come back from the fragment manager
        // by tag.
        if (savedInstanceState != null) {
            tabLayout.setTabMode(savedInstanceState.getInt("tab_mode", TabLayout.MODE_FIXED));
            tabLayoutHidden = savedInstanceState.getBoolean("tab_layout_hidden", false);
            autoTabMode = savedInstanceState.getBoolean("auto_tab_mode", true);
            previousTab = savedInstanceState.getInt("history_selection", -1);

            int currentSelection = savedInstanceState.getInt("current_selection", 0);
            int tabCount = savedInstanceState.getInt("tab_count", 0);
            for (int pos = 0; pos < tabCount; pos++) {
                // Saved tabs whose fragment cannot be found are left out, so the tabs after them
                // move down one position.
                FragmentTab tab = FragmentTab.restore(this, savedInstanceState, String.format(Locale.GERMAN, "tab_%d", pos));
                if (tab != null) {
                    tabs.add(tab);
                    tabLayout.addTab(tabLayout.newTab()
                            .setText(tab.getTitle())
                            .setTag(tab.getTag())
                    );
                }
            }

            selectTabAt(currentSelection);

        } else {
            tabLayoutHidden = false;
            autoTabMode = true;
            previousTab = -1;
        }

        tabLayout.setOnTabSelectedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("tab_layout_hidden", tabLayoutHidden);
        outState.putBoolean("auto_tab_mode", autoTabMode);
        outState.putInt("current_selection", tabLayout.getSelectedTabPosition());
        outState.putInt("history_selection", previousTab);
        outState.putInt("tab_count", tabs.size());
        outState.putInt("tab_mode", tabLayout.getTabMode());

        for (int pos = 0; pos < tabs.size(); pos++) {
            FragmentTab tab = tabs.get(pos);
            // Keys match those read in onCreate; the fixed locale keeps the tab_N keys identical
            // whatever the device locale.
            String titleKey = String.format(Locale.GERMAN, "tab_%d", pos);

            tab.save(outState, titleKey);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Relies on tabs sharing positions with the layout's tabs.
        FragmentTab selectedTab = tabs.get(tab.getPosition());
        // Creates and adds the fragment under the tab's tag when the tab has none yet; otherwise
        // reattaches the one detached earlier.
        if(selectedTab.getFragment() == null) {
            Fragment fragment = Fragment.instantiate(this, selectedTab.getFragmentClass().getName(), selectedTab.getArguments());
            transaction.add(R.id.realtabcontent, fragment, selectedTab.getTag());
            selectedTab.setFragment(fragment);
        } else {
            transaction.attach(selectedTab.getFragment());
        }

        transaction.commit();

        // Listeners are notified with the selected tab's tag once the commit is scheduled.
        for (TabSelectionListener listener : selectionListeners) {
            listener.onTabChanged(selectedTab.getTag());
        }

        DebugLog.error(this.getClass(), "CurrentSelection=" + tabLayout.getSelectedTabPosition() + " , HistorySelection=" + previousTab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // not interested in this
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentTab selectedTab = tabs.get(tab.getPosition());
        if(selectedTab.getFragment() != null) {
            transaction.detach(selectedTab.getFragment());
        }

        transaction.commit();

        // TabLayout reports the old tab as unselected before the new one is selected, so this
        // already names the tab left behind.
        previousTab = tab.getPosition();
    }

    @Override
    public void showActionBar() {
        // The tab layout follows the action bar's visibility unless setTabLayoutHidden hid it.
        super.showActionBar();

        if (!tabLayoutHidden) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideActionBar() {
        super.hideActionBar();

        if (!tabLayoutHidden) {
            tabLayout.setVisibility(View.GONE);
        }
    }
}
