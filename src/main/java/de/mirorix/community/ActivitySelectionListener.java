/*
 * Reacts to a tap on the activity menu of the profile editor by opening a multiple-selection
 * screen built from the sports tree in the fragment arguments.
 */
package de.mirorix.community;

import android.content.Intent;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Emsland.R;
import de.mirorix.bundles.MenuTree;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.views.MenuTreeCallback;

import java.util.HashSet;

/**
 * Opens the selection of activities when the activity menu is used; the result is received
 * through onActivityResult() of the fragment.
 */
class ActivitySelectionListener implements MenuTreeCallback {
    final EditProfileFragment fragment;

    ActivitySelectionListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTreeSelected(MenuTree menuTree) {
        // Without a sports tree in the arguments the tap has no effect.
        TourActivityTree activityTree = fragment.getArguments().getParcelable("sports");
        if(activityTree != null) {
            Intent sportsIntent = new Intent(fragment.getActivity(), GroupedMenuActivity.class);
            // The profile's favoured sports are passed to buildMenu as a new HashSet copy.
            sportsIntent.putExtra("menu_tree",
                activityTree.buildMenu(fragment.getString(R.string.Aktivitaeten_waehlen),
                    new HashSet<String>(fragment.profile.getFavouredSports())));
            sportsIntent.putExtra("single_selection", false);
            sportsIntent.putExtra("auto_finish_selection", false);
            // Request code 3 makes onActivityResult replace the profile's sports with the returned
            // tree's keys and rebuild the list when replaceSports reports a change.
            fragment.startActivityForResult(sportsIntent, 3);
        }
    }
}
