/*
 * Sends every click on the view it is attached to straight to the details tab activity's audio or
 * video playback.
 */
package de.mirorix.activities;

import android.view.View;

class DetailsTabClickListener implements View.OnClickListener {
    final DetailsTabActivity activity;

    DetailsTabClickListener(DetailsTabActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        this.activity.playAudioOrVideo();
    }
}
