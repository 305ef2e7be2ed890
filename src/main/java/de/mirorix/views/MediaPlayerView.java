/*
 * A compound audio control that inflates a layout holding a seek bar, play, rewind and forward
 * buttons and two time labels, and mirrors playback events into them. The PlaybackListener
 * callbacks move the seek bar and swap the play button's image. setDuration sets the seek bar
 * maximum, and setProgress clamps every later position against it, so a duration should arrive
 * before positions. Button clicks go to listeners the caller installs, and seek bar changes go to
 * a MediaSeekBarListener that receives this view.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.media.PlaybackListener;

import java.text.DecimalFormat;

public class MediaPlayerView extends RelativeLayout implements PlaybackListener {

	private SeekBar seekBar;
	private Button playButton;
	private Button rewindButton;
	private Button forwardButton;
	TextView progressText;
	private TextView totalText;
	OnProgressChangedListener progressListener;
	private DecimalFormat timeFormat;

	public MediaPlayerView(Context context) {
		super(context);
		initViews(context);
	}

	public MediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public MediaPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mediaplayer, this, true);

		seekBar = (SeekBar) findViewById(R.id.audioPlayerSeekBar);
		playButton = (Button) findViewById(R.id.audioPlayerButtonPlay);
		forwardButton = (Button) findViewById(R.id.audioPlayerButtonFwd);
		rewindButton = (Button) findViewById(R.id.audioPlayerButtonBwd);
		progressText = (TextView) findViewById(R.id.audioPlayerProgressTextView);
		totalText = (TextView) findViewById(R.id.audioPlayerTotalTextView);
		// The seek bar listener gets this view itself, so it can reach the package-visible
		// progressText and progressListener fields.
		seekBar.setOnSeekBarChangeListener(new MediaSeekBarListener(this));
		// The "00" pattern pads each time field to at least two digits.
		timeFormat = new DecimalFormat("00");
	}

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, so 125000 ms gives "02:05".
	 * Minutes are not wrapped at 60, so 3700000 ms gives "61:40".
	 */
	final String formatTime(int msecs) {
		return timeFormat.format((msecs / 1000 / 60))
				.concat(":").concat(timeFormat.format((msecs / 1000 % 60)));
	}

	@Override
	public void onCompletion() {
		// Completion and stop both rewind the display to zero, while pause keeps the reported
		// position.
		setIsPlaying(false);
		setProgress(0);
	}

	@Override
	public void onDurationKnown(int duration) {
		setDuration(duration);
	}

	@Override
	public void onPlaybackStarted(int pos) {
		setProgress(pos);
		setIsPlaying(true);
	}

	@Override
	public void onPlaybackPaused(int pos) {
		setProgress(pos);
		setIsPlaying(false);
	}

	@Override
	public void onPlaybackStopped(int pos) {
		setIsPlaying(false);
		setProgress(0);
	}

	@Override
	public void onPositionChanged(int pos) {
		setProgress(pos);
	}

	public int getProgress() {
		return seekBar.getProgress();
	}

	public void setDuration(int duration) {
		// This maximum is the bound that setProgress clamps against.
		seekBar.setMax(duration);
		totalText.setText(formatTime(duration));
	}

	public void setIsPlaying(boolean isPlaying) {
		// While playing, the button shows the pause image; otherwise it shows the play image.
		playButton.setBackgroundResource(
				isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
	}

	public void setOnBwdButtonClickedListener(OnClickListener listener) {
		rewindButton.setOnClickListener(listener);
	}

	public void setOnFwdButtonClickedListener(OnClickListener listener) {
		forwardButton.setOnClickListener(listener);
	}

	public void setOnPlayButtonClickedListener(OnClickListener listener) {
		playButton.setOnClickListener(listener);
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.progressListener = listener;
	}

	public void setProgress(int progress) {
		// A position past the maximum is shown as the maximum, so with a max of 60000 a position
		// of 61000 displays 60000.
		seekBar.setProgress(progress > seekBar.getMax() ? seekBar.getMax()
				: progress);
	}
}
