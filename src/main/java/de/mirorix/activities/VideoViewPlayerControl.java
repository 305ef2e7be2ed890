/*
 * Connects a MediaController to the video activity's video view. It reports that pausing and
 * seeking in both directions are always allowed. Every other call goes to the activity's videoView
 * field, which is read again on each call.
 */
package de.mirorix.activities;

import android.widget.MediaController;

class VideoViewPlayerControl implements MediaController.MediaPlayerControl {
    final VideoViewActivity videoActivity;

    VideoViewPlayerControl(final VideoViewActivity mThis) {
        this.videoActivity = mThis;
    }

    @Override
    public boolean canPause() {
        // Fixed true values, so the controller always offers pause and both seek directions,
        // whatever the video source supports.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return videoActivity.videoView.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        return videoActivity.videoView.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return videoActivity.videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoActivity.videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoActivity.videoView.isPlaying();
    }

    @Override
    public void pause() {
        videoActivity.videoView.pause();
    }

    @Override
    public void seekTo(final int pos) {
        // The position is passed on unchanged, in the same units the video view uses.
        videoActivity.videoView.seekTo(pos);
    }

    @Override
    public void start() {
        videoActivity.videoView.start();
    }
}
