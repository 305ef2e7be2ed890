/*
 * Holds what is needed to show one tab: a title, a tag that identifies the tab, and the fragment
 * class with the arguments Bundle used to instantiate it. The fields are final, but the Bundle is
 * kept by reference.
 */
package de.mirorix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabDescriptor {

    private final String title;
    private final String tag;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;

    public TabDescriptor(String title, String tag, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        super();

        this.title = title;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public String getTag() {
        return tag;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
