/*
 * Plays a video from a local file path given in the "VIDEO_URI" extra. The playback position moves
 * through progressMillis: it is read in onPause, saved in and restored from the instance state,
 * and sought to in onResume, which also restarts playback. Touches show the media controller.
 */
package de.mirorix.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import de.mirorix.alpregio.Emsland.R;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity {

    VideoView videoView;
    private MediaController mediaController;
    /**
     * Playback position in milliseconds. It is zero on first start and restored from
     * "progress_millis_key" after re-creation.
     */
    private int progressMillis;

    private MediaController.MediaPlayerControl createMediaControl() {
        return new VideoViewPlayerControl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview_activity);
        progressMillis = savedInstanceState != null
                ? savedInstanceState.getInt("progress_millis_key", 0) : 0;
        mediaController = new MediaController(this);
        MediaController.MediaPlayerControl videoViewControl = createMediaControl();
        mediaController.setMediaPlayer(videoViewControl);
        mediaController.setAnchorView(findViewById(R.id.wrapper));
        videoView = (VideoView) findViewById(R.id.videoview);
        String videoUriString = getIntent().getStringExtra("VIDEO_URI");
        if (videoUriString != null) {
            // The extra is treated as a file path and wrapped with Uri.fromFile, so it must name a
            // local file rather than hold a URI string. With no extra the view gets no source.
            Uri videoUri = Uri.fromFile(new File(videoUriString));
            videoView.setVideoURI(videoUri);
        }
    }

    @Override
    protected void onPause() {
        // Read before super.onPause, while the view still holds its position.
        progressMillis = videoView.getCurrentPosition();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume seeks to the stored position and starts playback, so a return from the
        // background continues where it stopped.
        videoView.seekTo(progressMillis);
        videoView.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("progress_millis_key", progressMillis);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mediaController.show();
        // Returning false leaves the event unconsumed after the controller is shown.
        return false;
    }

}
