/*
 * Builds a menu from a MenuTree passed in the fragment arguments and fills a linear layout with
 * it.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.views.MenuBuilder;

public class GroupedMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_grouped_menu, container, false);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.grouped_menu_linear_layout);

        // Without arguments or a menu_tree entry, the layout stays empty.
        if (getArguments() != null && getArguments().containsKey("menu_tree")) {
            final MenuTree menuTree = getArguments().getParcelable("menu_tree");
            // Each flag is optional: single_selection defaults to false and goes to setGrouped,
            // auto_finish_selection defaults to true and goes to setLaunchActivity, and
            // hide_single_root defaults to false and goes to setSingleItemPadded.
            final boolean showGroups = getArguments().getBoolean("single_selection", false);
            final boolean autoFinishSelection = getArguments().getBoolean("auto_finish_selection", true);
            final boolean hideSingleRoot = getArguments().getBoolean("hide_single_root", false);

            new MenuBuilder(getContext())
                    .setActivity(getActivity())
                    .setMenuTree(menuTree)
                    .setGrouped(showGroups)
                    .setSingleItemPadded(hideSingleRoot)
                    .setLaunchActivity(autoFinishSelection)
                    .populate(linearLayout);
        }

        return view;
    }
}
