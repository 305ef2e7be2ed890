/*
 * Relays moves of the range seek bar to its fragment. Each change records the progress, updates
 * the range text and shared range, and invalidates the camera preview. Releasing the bar repeats
 * the update and the invalidate.
 */
package de.mirorix.augmentedreality;

import android.widget.SeekBar;

class VisibilitySeekListener implements
SeekBar.OnSeekBarChangeListener
{
    final VisibilityFragment fragment;

    VisibilitySeekListener(VisibilityFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        fragment.progress = progress;

        fragment.updateRangeText();

        fragment.preview.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        fragment.updateRangeText();

        fragment.preview.invalidate();
    }
}
