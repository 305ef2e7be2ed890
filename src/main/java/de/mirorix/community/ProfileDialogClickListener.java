/*
 * Forwards a click to the EditProfileFragment found in the activity and asks it to choose a new
 * profile image for the activity's image view. That fragment must be present.
 */
package de.mirorix.community;

import android.view.View;

class ProfileDialogClickListener implements View.OnClickListener {
    final CommunityProfileActivity activity;

    ProfileDialogClickListener(CommunityProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((EditProfileFragment) this.activity.findFragmentByClass(EditProfileFragment.class)).chooseProfileImage(this.activity.profileImage);
    }
}
