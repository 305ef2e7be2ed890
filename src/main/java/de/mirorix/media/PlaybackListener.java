/*
 * Receives playback events from MediaPlayerService and ProgressThread; every int is a position or
 * duration in milliseconds.
 */
package de.mirorix.media;

public interface PlaybackListener {

  public void onPositionChanged(int newPos);

  public void onPlaybackStarted(int startPos);

  public void onPlaybackPaused(int pausePos);

  public void onPlaybackStopped(int stopPos);

  public void onCompletion();

  public void onDurationKnown(int duration);
}
