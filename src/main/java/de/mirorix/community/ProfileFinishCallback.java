/*
 * Receives the intent built by the background job and finishes the profile activity. Its exit
 * transition is suppressed when finishWithAnimation is false, and then the new intent is started
 * without animation.
 */
package de.mirorix.community;

import android.content.Intent;

class ProfileFinishCallback implements com.drasator.common.ResultCallback<Intent> {
    final CommunityProfileActivity activity;
    final boolean finishWithAnimation;

    ProfileFinishCallback(CommunityProfileActivity activity, boolean finishWithAnimation) {
        this.activity = activity;
        this.finishWithAnimation = finishWithAnimation;
    }

    @Override
    public void onResult(Intent intent) {
        this.activity.finish();
        if(!this.finishWithAnimation) {
            // Called right after finish, so the closing animation is replaced by none.
            this.activity.overridePendingTransition(0, 0);
        }

        // Without the profile data there is no intent; createProfileIntent has shown a toast.
        if (intent != null) {
            // Intent.FLAG_ACTIVITY_NO_ANIMATION
            intent.addFlags(0x10000);
            this.activity.startActivity(intent);
        }
    }
}
