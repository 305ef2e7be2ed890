/*
 * Opens the profile editor: it builds an EditProfileFragment with the activity's profile
 * arguments, pushes that fragment, and then switches the activity into edit mode.
 */
package de.mirorix.community;

import android.view.View;

class EditProfileClickListener implements View.OnClickListener {
    final CommunityProfileActivity activity;

    EditProfileClickListener(CommunityProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(this.activity.createProfileArguments());
        activity.pushFragment(fragment);
        activity.startEditMode();
    }
}
