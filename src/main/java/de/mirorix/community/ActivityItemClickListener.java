/*
 * Opens a multiple-selection screen over one qualification group of the profile editor and returns
 * the choice to EditProfileFragment.
 */
package de.mirorix.community;

import android.content.Intent;
import android.view.View;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.bundles.MenuTree;

class ActivityItemClickListener implements View.OnClickListener {
    final EditProfileFragment fragment;
    final MenuTree tree;

    ActivityItemClickListener(EditProfileFragment fragment, MenuTree tree) {
        this.fragment = fragment;
        this.tree = tree;
    }

    @Override
    public void onClick(View v) {
        Intent qualIntent = new Intent(fragment.getActivity(), GroupedMenuActivity.class);
        qualIntent.putExtra("menu_tree", tree);
        qualIntent.putExtra("single_selection", false);
        qualIntent.putExtra("auto_finish_selection", false);
        // Request code 4 makes EditProfileFragment.onActivityResult remove the ids from
        // collectItemIds(false), add those from collectItemIds(true) and rebuild the qualification
        // list.
        fragment.startActivityForResult(qualIntent, 4);
    }
}
