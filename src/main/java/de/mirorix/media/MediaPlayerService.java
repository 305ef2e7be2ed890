/*
 * Plays one audio source at a time for bound clients and for notification buttons, reporting each
 * state change to registered PlaybackListeners. setSource creates the MediaPlayer and a
 * ProgressThread that shares the listener list. play acquires audio focus and starts that thread,
 * and pause keeps the player. stop releases both the player and the focus, so setSource is needed
 * again before the next play. While playing, startForegroundPlayback shows a notification whose
 * buttons come back as start commands handled in onStartCommand.
 */
package de.mirorix.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.framework.NotificationHelper;
import de.mirorix.framework.PlaybackState;

import java.util.Vector;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
                                               MediaPlayer.OnCompletionListener {
  private AudioManager audioManager;
  private MediaPlayer mediaPlayer = null;
  private ProgressThread progressThread;
  /**
   * A Vector, because ProgressThread reads this same list from its own thread.
   */
  private Vector<PlaybackListener> listeners = new Vector<>();
  private final IBinder binder = new PlayerBinder(this);
  /**
   * Set once focus was granted for play, and cleared only when abandoning focus succeeds in stop.
   */
  private boolean audioFocusHeld;
  /**
   * Set when a focus loss interrupts playback, so the next focus gain restarts it.
   */
  private boolean resumeOnFocusGain;
  private String notificationTitle;
  private Intent notificationIntent;
  /**
   * True while startForeground is in effect, so onCompletion knows to refresh the notification.
   */
  private boolean inForeground;
  /**
   * Kept after stop releases the player, so a focus gain can reload the same source.
   */
  private Uri mediaUri;

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioFocusHeld = false;
    inForeground = false;
  }

  @Override
  public void onDestroy() {
    stop();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Intents without this extra, such as a plain start, are ignored.
    if (intent.hasExtra("intent_extra_notification_action")) {
      final PlaybackState action = (PlaybackState) intent.getSerializableExtra("intent_extra_notification_action");

      switch (action) {
        case PLAY:
          play();
          // Rebuilding the notification after play or pause swaps its button between pause and
          // play; the fixed id makes each call replace the same notification.
          startForeground(16514,
              buildNotification(notificationTitle, notificationIntent));
          break;
        case PAUSE:
          pause();
          startForeground(16514,
              buildNotification(notificationTitle, notificationIntent));
          break;
        case STOP:
          stopForegroundNotification();
          stop();
          break;
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onAudioFocusChange(int state) {
    switch(state) {
      case AudioManager.AUDIOFOCUS_GAIN:
        // After a full loss, stop released the player, so the last source is reloaded here.
        if (!hasMediaPlayer()) {
          setSource(mediaUri);
        }

        if (resumeOnFocusGain && !isPlaying()) {
          play();
        }
        resumeOnFocusGain = false;

        // Restores full volume after a ducking loss.
        mediaPlayer.setVolume(1.0f, 1.0f);
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        // stop releases the player and the focus; remembering whether it was playing lets the next
        // gain reload and resume.
        resumeOnFocusGain = isPlaying();
        stop();
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        if (isPlaying()) {
          resumeOnFocusGain = true;
          pause();
        }

        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        if (isPlaying()) {
          // Ducking lowers the volume to a tenth instead of pausing; the next gain restores it.
          mediaPlayer.setVolume(0.1f, 0.1f);
        }

        break;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // reset the playback position to the beginning of file
    mediaPlayer.seekTo(0);

    // Rebuilds the notification so its button shows play again now that playback has ended.
    if (inForeground) {
      startForeground(16514, buildNotification(notificationTitle, notificationIntent));
    }

    for (PlaybackListener listener : listeners) {
      if (listener != null) {
        listener.onCompletion();
      }
    }
  }

  protected void setSource(Uri source) {
    // Any current player is stopped and released first, so listeners see onPlaybackStopped before
    // the new duration.
    stop();
    mediaUri = source;
    // MediaPlayer.create returns null if the source cannot be prepared; then no player exists and
    // every command is a no-op until the next setSource.
    mediaPlayer = MediaPlayer.create(this, mediaUri);

    if (mediaPlayer != null) {
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
      // A new thread for each player, because a Thread can be started only once.
      progressThread = new ProgressThread(mediaPlayer, listeners);

      for (PlaybackListener listener : listeners) {
        if (listener != null) {
          listener.onDurationKnown(mediaPlayer.getDuration());
        }
      }
    }
  }

  protected boolean hasMediaPlayer() {
    return mediaPlayer != null;
  }

  protected void pause() {
    if (isPlaying()) {
      mediaPlayer.pause();

      for (PlaybackListener listener : listeners) {
        if (listener != null) {
          listener.onPlaybackPaused(mediaPlayer.getCurrentPosition());
        }
      }
    }
  }

  protected void play() {
    // Focus is requested only when it is not already held; if the request is denied, nothing
    // starts.
    if (hasMediaPlayer() && !isPlaying() && (audioFocusHeld || requestAudioFocus())) {
      audioFocusHeld = true;
      // The position is read before start so listeners learn where playback resumed, e.g. 30000
      // after a pause at 30 s.
      int playingPosition = mediaPlayer.getCurrentPosition();
      mediaPlayer.start();

      // After a pause the thread is still running, so it is started only on the first play of this
      // player.
      if (!progressThread.isRunning()) {
        progressThread.start();
      }

      for (PlaybackListener listener : listeners) {
        if (listener != null) {
          listener.onPlaybackStarted(playingPosition);
        }
      }
    }
  }

  private boolean requestAudioFocus() {
    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      return true;
    }

    return false;
  }

  private boolean abandonAudioFocus() {
    int result = audioManager.abandonAudioFocus(this);

    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      return true;
    }

    return false;
  }

  protected void stop() {
    if (hasMediaPlayer()) {
      // The position is captured first because the player cannot be queried after release.
      int pos = mediaPlayer.getCurrentPosition();
      progressThread.stopRunning();

      // If abandoning fails, the flag stays set and the next play skips the focus request.
      if (abandonAudioFocus()) {
        audioFocusHeld = false;
      }

      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;

      for (PlaybackListener listener : listeners) {
        if (listener != null) {
          listener.onPlaybackStopped(pos);
        }
      }
    }
  }

  protected boolean isPlaying() {
    return hasMediaPlayer() && mediaPlayer.isPlaying();
  }

  protected void addListener(PlaybackListener listener) {
    // Duplicates are ignored. A new listener is told the duration at once and, if playing, the
    // current position, so it can catch up.
    if (!listeners.contains(listener)) {
      listeners.add(listener);

      if (hasMediaPlayer()) {
        listener.onDurationKnown(mediaPlayer.getDuration());
      }

      if(isPlaying()) {
        listener.onPlaybackStarted(mediaPlayer.getCurrentPosition());
      }
    }
  }

  protected void removeListener(PlaybackListener listener) {
    listeners.remove(listener);
  }

  // positive for fwd, neg for rew; clamped at the start of the file
  protected void seekBy(int msec) {
    if (hasMediaPlayer()) {
      int position = mediaPlayer.getCurrentPosition() + msec;
      seekTo(position < 0 ? 0 : position);
    }
  }

  protected void seekTo(int pos) {
    if (hasMediaPlayer()) {
      // Clamped to the duration, e.g. seekTo(90000) on a 60000 ms file seeks to 60000; seekBy
      // clamps the low end, so seekBy(-5000) at 3000 ms goes to 0.
      int position = Math.min(pos, mediaPlayer.getDuration());
      mediaPlayer.seekTo(position);

      for (PlaybackListener listener : listeners) {
        if (listener != null) {
          listener.onPositionChanged(position);
        }
      }
    }
  }

  protected boolean startForegroundPlayback(String title, Intent intent) {
    // Returns false and changes nothing unless the player is playing.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      this.notificationTitle = title;
      this.notificationIntent = intent;
      // These flags make a tap on the notification bring back an existing instance of the target
      // activity instead of stacking a new one.
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      startForeground(16514, buildNotification(notificationTitle, notificationIntent));
      inForeground = true;
      return true;
    }

    return false;
  }

  protected void stopForegroundNotification() {
    stopForeground(true);
    inForeground = false;
  }

  private Notification buildNotification(String title, Intent intent) {
    // FLAG_UPDATE_CURRENT with the fixed request codes 0, 1 and 2 makes each rebuild update the
    // existing pending intents' extras, so the play/pause button sends the action matching the
    // state at build time.
    NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(getApplicationContext(),
        R.drawable.ic_notify_play_audio)
        .setContentTitle(getResources().getString(R.string.app_name))
        .setContentText(title)
        .setContentIntent(PendingIntent.getActivity(MediaPlayerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        .setWhen(0);

    // play/pause action button
    builder.addAction(isPlaying() ? R.drawable.ic_material_pause_black
                      : R.drawable.ic_material_play_arrow_black,
                      getString(isPlaying() ? R.string.Pause : R.string.Abspielen),
                      PendingIntent.getService(MediaPlayerService.this, 1,
                        new Intent(MediaPlayerService.this, MediaPlayerService.class)
                            .putExtra("intent_extra_notification_action",
                                isPlaying() ? PlaybackState.PAUSE : PlaybackState.PLAY),
                                    PendingIntent.FLAG_UPDATE_CURRENT));

    // stop action button
    builder.addAction(R.drawable.ic_material_stop_black,
                      getString(R.string.Stopp),
                      PendingIntent.getService(MediaPlayerService.this, 2,
                                new Intent(MediaPlayerService.this, MediaPlayerService.class)
                                    .putExtra("intent_extra_notification_action", PlaybackState.STOP),
                                PendingIntent.FLAG_UPDATE_CURRENT));

    return builder.build();
  }
}
