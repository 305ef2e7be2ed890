/*
 * Binds a client to MediaPlayerService and forwards playback commands to it. Until
 * onServiceConnected delivers the service, every command is dropped and isPlaying and
 * isPlayerReady report false. On connection the stored source is loaded if the service has no
 * player yet, any foreground notification is removed, and the listeners given at construction are
 * registered. On disconnection they are removed again.
 */
package de.mirorix.media;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaPlayerConnection implements ServiceConnection {
  private List<PlaybackListener> listeners;
  private MediaPlayerService service;
  private Uri source;

  public MediaPlayerConnection(PlaybackListener... listeners) {
    this(null, listeners);
  }

  /**
   * A null source leaves any player the service already holds untouched; null entries in listeners
   * are kept but skipped on connect and disconnect.
   */
  public MediaPlayerConnection(Uri source, PlaybackListener... listeners) {
    this.source = source;
    this.listeners = new ArrayList<>();

    if (listeners != null && listeners.length > 0) {
      Collections.addAll(this.listeners, listeners);
    }
  }

  public boolean isPlaying() {
    return service != null && service.isPlaying();
  }

  public void play() {
    if (service != null) {
      service.play();
    }
  }

  public void pause() {
    if (service != null) {
      service.pause();
    }
  }

  public void seekTo(int pos) {
    if (service != null) {
      service.seekTo(pos);
    }
  }

  /**
   * The source is stored even while unbound, so it can be loaded once the service connects.
   */
  public void setSource(Uri source) {
    this.source = source;

    if (service != null) {
      service.setSource(this.source);
    }
  }

  public boolean isPlayerReady() {
    return service != null && service.hasMediaPlayer();
  }

  public void seekBy(int msec) { // positive for fwd, neg for rew
    if (service != null) {
      service.seekBy(msec);
    }
  }

  /**
   * Has no effect unless the service is currently playing.
   */
  public void startForegroundPlayback(String title, Intent target) {
    if (service != null && service.isPlaying()) {
      service.startForegroundPlayback(title, target);
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder localBinder) {
    this.service = ((PlayerBinder) localBinder).getService();

    if (!service.hasMediaPlayer() && source != null) {
      service.setSource(this.source);
    }

    service.stopForegroundNotification();

    for (PlaybackListener listener : listeners) {
      if (listener != null) {
        service.addListener(listener);
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    for (PlaybackListener listener : listeners) {
      if (listener != null) {
        service.removeListener(listener);
      }
    }
    this.service = null;
  }
}
