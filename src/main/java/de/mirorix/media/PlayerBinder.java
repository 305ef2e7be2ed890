/*
 * Lets same-process clients such as MediaPlayerConnection reach the bound MediaPlayerService
 * directly.
 */
package de.mirorix.media;

import android.os.Binder;

public class PlayerBinder extends Binder {
  final MediaPlayerService service;
  public PlayerBinder(MediaPlayerService service) {
    this.service = service;
  }
  MediaPlayerService getService() {
    return service;
  }
}
