/*
 * Writes each seek bar progress value into the player's time label using formatTime. It then
 * forwards the progress and the fromUser flag to the player's progress listener, if one is set.
 * Touch start and stop are ignored.
 */
package de.mirorix.views;

import android.widget.SeekBar;

class MediaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MediaPlayerView player;

	MediaSeekBarListener(MediaPlayerView player) {
		this.player = player;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		player.progressText.setText(player.formatTime(progress));

		if (player.progressListener != null) {
			/* Propagate the event */
			player.progressListener.onProgressChanged(progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
