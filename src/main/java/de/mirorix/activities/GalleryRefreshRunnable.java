/*
 * Runnable that hides the gallery activity's info display when it runs.
 */
package de.mirorix.activities;

class GalleryRefreshRunnable implements Runnable {

  final GalleryActivity activity;

  GalleryRefreshRunnable(GalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.hideInfo();

  }
}
