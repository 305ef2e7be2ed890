/*
 * Forwards a click to the EditProfileFragment, asking it to choose a background image for the
 * header image and its edit label. That fragment must be present.
 */
package de.mirorix.community;

import android.view.View;

class ProfileDialogPairClickListener implements View.OnClickListener {
    final CommunityProfileActivity activity;

    ProfileDialogPairClickListener(CommunityProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((EditProfileFragment) this.activity.findFragmentByClass(EditProfileFragment.class)).chooseBackgroundImage(activity.headerImage, activity.headerEditLabel);
    }
}
