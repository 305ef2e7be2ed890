/*
 * Feeds the user's moves of the speed bar into BaseWayOptionsFragment.setSpeed.
 */
package de.mirorix.routing;

import android.widget.SeekBar;

class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BaseWayOptionsFragment owner;

    SpeedSeekBarListener(BaseWayOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes pass, because setSpeed redraws the bar through showSpeedRange, and
        // that programmatic setValue must not call setSpeed again.
        if (fromUser) {
            owner.setSpeed(owner.speedBar.getValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // not interested in these
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // not interested in these
    }
}
