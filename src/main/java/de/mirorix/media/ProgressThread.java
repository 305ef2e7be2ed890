/*
 * While running, polls a MediaPlayer about once a second and reports each changed position to the
 * listeners. start sets the running flag before the thread begins. stopRunning clears it, so the
 * loop ends after its current sleep. A null player also ends the loop.
 */
package de.mirorix.media;

import android.media.MediaPlayer;

import java.util.Vector;

public class ProgressThread extends Thread {

  private volatile boolean running = false;

  private MediaPlayer mediaPlayer;
  
  private int lastPosition;
  
  private Vector<PlaybackListener> listeners;

  public ProgressThread(MediaPlayer mediaPlayer, Vector<PlaybackListener> listeners) {
    this.mediaPlayer = mediaPlayer;
    this.listeners = listeners;
  }

  public boolean isRunning() {
    return running;
  }

  public void stopRunning() {
    running = false;
  }

  @Override
  public void run() {
    try {
      while (running) {
        if (mediaPlayer != null) {
          int position = mediaPlayer.getCurrentPosition();
          
          if (position != lastPosition) {
            lastPosition = position;
            
            // Iterates over a copy so listeners added or removed by the service meanwhile cannot
            // disturb the loop.
            for (PlaybackListener listener : new Vector<PlaybackListener>(listeners)) {
              if (listener != null) {
                listener.onPositionChanged(lastPosition);
              }
            }
          }
          
          sleep(1000);
        } else {
          running = false;
        }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void start() {
    running = true;
    super.start();
  }
}
