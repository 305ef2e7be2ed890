/*
 * Extends a tab description with the live fragment shown for it. The tab is saved and restored
 * across activity recreation through a nested Bundle that holds only its title and tag.
 */
package de.mirorix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentTab extends TabDescriptor {

    private Fragment fragment;

    /**
     * Rebuilds a tab around an existing fragment, taking the class and arguments from it; the
     * resId value becomes the tag.
     */
    private FragmentTab(String title, String resId, Fragment fragment) {
        super(title, resId, fragment.getClass(), fragment.getArguments());

        setFragment(fragment);
    }

    public FragmentTab(String title, String resId, Class<? extends Fragment> fragmentClass) {
        this(title, resId, fragmentClass, null);
    }

    public FragmentTab(String title, String resId, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        super(title, resId, fragmentClass, arguments);

        this.fragment = null;
    }

    /**
     * Returns null when the key is absent, when the title or tag is missing, or when the activity
     * no longer holds a fragment with that tag, so callers must skip nulls.
     */
    protected static FragmentTab restore(TabsActivity activity, Bundle savedInstanceState, String titleKey) {
        Bundle tabBundle = savedInstanceState.getBundle(titleKey);

        if (tabBundle != null) {
            String title = tabBundle.getString("title");
            String tag = tabBundle.getString("tag");
            if (title != null && tag != null) {
                Fragment fragment = activity.findFragmentByTag(tag);
                if (fragment != null) {
                    return new FragmentTab(title, tag, fragment);
                }
            }
        }
        return null;
    }

    /**
     * Stores only the title and tag; on restore, the class and arguments are taken from the
     * fragment found by that tag.
     */
    protected void save(Bundle savedInstanceState, String titleKey) {
        Bundle tabBundle = new Bundle();
        tabBundle.putString("title", getTitle());
        tabBundle.putString("tag", getTag());

        savedInstanceState.putBundle(titleKey, tabBundle);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
