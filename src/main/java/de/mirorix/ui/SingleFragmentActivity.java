/*
 * Hosts one fragment at a time in the fragment_container view. replaceFragment empties the back
 * stack and installs a new root, while pushFragment stacks a fragment so that back or up returns
 * to the previous one. Both methods tag fragments with their class name and hide the keyboard
 * first.
 */
package de.mirorix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import de.mirorix.alpregio.Emsland.R;

public abstract class SingleFragmentActivity extends ToolbarActivity {

    private ViewGroup contentContainer;

    private void clearRoute() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void replaceFragment(Fragment newFragment) {
        hideKeyboard();
        clearRoute();

        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.fragment_container, newFragment, newFragment.getClass().getName())
                                   .commit();
    }

    /**
     * Does nothing when no fragment of the class is found; a fragment that is found gets pushed
     * onto the back stack.
     */
    protected <T extends Fragment> void showFragmentOfClass(Class<T> fragmentClass) {
        Fragment fragment = findFragmentByClass(fragmentClass);
        if (fragment != null) {
            pushFragment(fragment);
        }
    }

    public void pushFragment(Fragment newFragment) {
        hideKeyboard();

        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.fragment_container, newFragment, newFragment.getClass().getName())
                                   .addToBackStack(null)
                                   .commit();
    }

    /**
     * Needs contentContainer, so call it only after onCreate; the layout is inflated as children
     * of the container.
     */
    protected void setContentLayout(int layoutRes) {
        getLayoutInflater().inflate(layoutRes, contentContainer, true);

        // give the container the layout's id
        if (contentContainer.findViewById(R.id.fragment_container) != null) {
            contentContainer.setId(layoutRes);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentContainer = (ViewGroup) findViewById(R.id.fragment_container);
    }
}
